package com.garvira.vpn.proxy.mask.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvira.vpn.proxy.mask.base.BaseApplication;

import java.lang.ref.SoftReference;

/**
 * Shows a long toast on the main thread for a String or a string resource id, using the
 * application context. A single static Toast is reused, so a new message replaces the text of the
 * one on screen.
 */
public class ToastUtils {

    private static Toast toast = null;
    /**
     * Bound to the main looper, so showToast can be called from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Object message) {

        showToastOnMain(BaseApplication.getInstance(), message, Toast.LENGTH_LONG);

    }

    private static void showToastOnMain(final Context context, final Object message,
                                        final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SoftReference<Context> contextSoftReference = new SoftReference<>(context);
                String text = "";
                // Any other message type, or a resource id that is not found, leaves the text
                // empty.
                if (message instanceof String) {
                    text = message.toString();
                } else if (message instanceof Integer) {
                    try {
                        text = context.getResources().getString((int) message);
                    } catch (Resources.NotFoundException ex) {
                        ex.printStackTrace();
                    }
                }

                // Reuses the first Toast by swapping its text and duration. Only the first call
                // creates it, from that call's context.
                if (toast != null) {
                    toast.setText(text);
                    toast.setDuration(duration);
                } else {
                    toast = Toast.makeText(contextSoftReference.get(), text, duration);
                }

                // With empty text, the toast is still created or updated but never shown.
                if (!TextUtils.isEmpty(text)) {
                    toast.show();
                }

            }
        });
    }

}
