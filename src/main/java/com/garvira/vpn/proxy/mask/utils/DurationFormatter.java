/*
 * Formats a millisecond duration as zero-padded HH:mm:ss. Hours are not capped, so the hour field
 * can grow past two digits.
 */
package com.garvira.vpn.proxy.mask.utils;

public class DurationFormatter {

    public DurationFormatter(){}

    public static String formatDuration(long duration){
        long s = 1000;
        long m = s * 60;
        long h = m * 60;

        // Splits by whole hours, then minutes, then seconds from the remainder. Example: 3723000
        // ms gives 1, 2, 3, printed as "01:02:03".
        long hour = duration / h;
        long minute = (duration - hour * h) / m;
        long second = (duration - hour * h - minute * m) / s;

        if (second >= 60) {
            second = second % 60;
            minute += second / 60;
        }

        if (minute >= 60) {
            minute = minute % 60;
            hour += minute / 60;
        }

        String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        String secondStr = second < 10 ? "0" + second : String.valueOf(second);

        StringBuilder builder = new StringBuilder();
        builder.append(hourStr).append(":").append(minuteStr).append(":").append(secondStr);
        return builder.toString();
    }
}
