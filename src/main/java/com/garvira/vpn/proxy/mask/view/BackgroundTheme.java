/*
 * Holds three gradient stops as ARGB float arrays, with each channel from 0 to 255. The
 * constructor reads the start, mid and end colour resources and turns each packed int into such an
 * array. It then copies those values over the default gradient arrays, so the gradients end up as
 * the resource colours.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;

import com.garvira.vpn.proxy.mask.R;

public class BackgroundTheme {
    private final Context context;

    private float[] gradientStart = {(float)256, (float)106, (float)192, (float)79};
    private float[] gradientMid = {(float)256, (float)106, (float)192, (float)79};
    private float[] gradientEnd = {(float)256, (float)0, (float)0, (float)0};
    private float[] startColor = new float[4];
    private float[] midColor = new float[4];
    private float[] endColor = new float[4];

    public BackgroundTheme(Context context) {
        this.context = context;
        init();
    }

    /**
     * With a null context or null resources, the colour arrays stay all zeros, and the copies
     * below then set every gradient channel to 0.
     */
    private void init() {
        if (context != null && context.getResources() != null) {
            startColor = toFloatArray(context.getResources().getColor(R.color.colorStart));
            toFloatArray(context.getResources().getColor(R.color.colorStartConnected));
            toFloatArray(context.getResources().getColor(R.color.colorStartDisconnected));

            midColor = toFloatArray(context.getResources().getColor(R.color.colorMid));
            toFloatArray(context.getResources().getColor(R.color.colorMidConnected));
            toFloatArray(context.getResources().getColor(R.color.colorMidDisconnected));

            endColor = toFloatArray(context.getResources().getColor(R.color.colorEnd));
            toFloatArray(context.getResources().getColor(R.color.colorEndConnected));
            toFloatArray(context.getResources().getColor(R.color.colorEndDisconnected));

        }
        copyColors(gradientStart, startColor);
        copyColors(gradientMid, midColor);
        copyColors(gradientEnd, endColor);
    }

    /**
     * Copies exactly four channels, so both arrays need at least four elements; a null on either
     * side skips the copy.
     */
    private void copyColors(float[] target, float[] source) {
        if (target != null && source != null) {
            System.arraycopy(source, 0, target, 0, 4);
        }
    }

    private float[] toFloatArray(int color) {
        // The shift keeps the sign bit and the 0xff mask drops it; for 0x80FF4000 the method
        // returns {128, 255, 64, 0}.
        float alpha = (float)((color >> 24) & 0xff);
        float red = (float)((color >> 16) & 0xff);
        float green = (float)((color >> 8) & 0xff);
        float blue = (float)((color) & 0xff);
        return new float[] {alpha, red, green, blue};
    }



    public void setListener(ThemeListener listener) {

    }

    public interface ThemeListener {

    }




}
