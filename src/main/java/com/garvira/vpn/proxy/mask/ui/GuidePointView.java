/*
 * Page indicator for a ViewPager: four dot images are added to a container and a separate cursor
 * image slides over them as pages scroll. It must be registered as the pager's page change
 * listener; only onPageScrolled moves the cursor, and the other two callbacks do nothing. It
 * extends this package's FrameLayout, so touches no child takes are consumed here.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.garvira.vpn.proxy.mask.R;
import com.garvira.vpn.proxy.mask.utils.DensityUtils;

public class GuidePointView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private LinearLayout dotContainer;
    private ImageView cursor;
    private Context context;

    public GuidePointView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidePointView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The distance from one dot to the next, read from the laid-out dots on each scroll.
     */
    private int pageWidth;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Left edge of dot 1 minus dot 0, which equals one dot width plus the 12dp gap added in
        // addDots; it is measured here because positions are only known after layout.
        pageWidth = dotContainer.getChildAt(1).getLeft() - dotContainer.getChildAt(0).getLeft();
        int startLeft = pageWidth * position;
        int offsetLeft = (int) (pageWidth * positionOffset);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();

        // Example: with pageWidth 44 px, position 1 and offset 0.5, the cursor's left margin
        // becomes 44 + 22 = 66 px. The cast above requires the cursor's parent in the inflated
        // layout to be a RelativeLayout.
        layoutParams.leftMargin = startLeft + offsetLeft;

        cursor.setLayoutParams(layoutParams);
    }

    private void initView() {
        View view = View.inflate(context, R.layout.view_guide_point, this);
        cursor = findViewById(R.id.iv_guide_point);
        dotContainer = findViewById(R.id.ll_guide_point_container);

        addDots();
    }

    private void addDots() {
        // Exactly four dots are added; onPageScrolled needs at least two children in the
        // container.
        for (int i = 0; i < 4; i++) {
            ImageView dotView = new ImageView(context);
            dotView.setImageResource(R.mipmap.progress_dot_enabled);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only dots after the first get the 12dp left margin, so the gap sits between dots,
            // not before the first.
            if (i > 0)
                layoutParams.leftMargin = DensityUtils.dpToPx(12.0F);

            dotView.setLayoutParams(layoutParams);

            dotContainer.addView(dotView);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
