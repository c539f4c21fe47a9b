/*
 * Shows a duration as separate hour, minute and second text fields: setText splits milliseconds
 * with formatTime and writes each zero-padded part to its own view.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.vpn.proxy.mask.R;

public class TimeView extends LinearLayout {

    private Context context;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;

    public TimeView(Context context, AttributeSet attrs) {
        // The two-argument constructor passes -1 as defStyleAttr to the three-argument one.
        this(context, attrs, -1);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initView();
    }

    private void initView() {
        // Inflated without a parent and then added, so the root gets default LinearLayout
        // parameters instead of its own layout attributes.
        View view = View.inflate(context, R.layout.view_time, null);
        addView(view);

        hoursView = view.findViewById(R.id.tv_time_hours);
        minutesView = view.findViewById(R.id.tv_time_mins);
        secondsView = view.findViewById(R.id.tv_time_sec);
    }

    public void setText(long duration) {
        String[] time = formatTime((int) duration);
        hoursView.setText(time[0]);
        minutesView.setText(time[1]);
        secondsView.setText(time[2]);
    }

    /**
     * The input is in milliseconds; e.g. 3725000 gives "01","02","05".
     */
    public static String[] formatTime(int millis) {
        // Each unit is whole-number division of what the larger units leave; for example 45296000
        // ms gives 12 h, 34 min and 56 s.
        int hour = millis/(60*60*1000);
        int minute = (millis-(hour*60*60*1000))/(60*1000);
        int second = ( millis-(hour*60*60*1000)-(minute*60*1000) )/1000;
        if(second >= 60){
            int remainder = second % 60;
            int carry = second /60;
            minute += carry;
            second = remainder;
        }

        if(minute >= 60){
            int remainder = minute %60;
            int carry = minute / 60;
            hour += carry;
            minute = remainder;
        }
        String sh = String.valueOf(hour);
        String sm = String.valueOf(minute);
        String ss = String.valueOf(second);
        // Values under 10 get one leading zero; hours of 100 or more keep all their digits, so
        // 360000000 ms gives "100", "00", "00".
        if(hour < 10){
            sh = "0" + sh;
        }
        if(minute < 10){
            sm = "0" + sm;
        }
        if(second < 10){
            ss = "0" + ss;
        }
        return new String[]{sh,sm,ss};
    }
}
