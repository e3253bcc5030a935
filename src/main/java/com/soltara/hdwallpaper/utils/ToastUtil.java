package com.soltara.hdwallpaper.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts drawn on a background drawable.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    /**
     * Shows the message on the background drawable. The toast is posted to the main looper, so
     * any thread may call this.
     */
    public static void show(final Context context, final int messageRes, final int backgroundRes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView text = new TextView(context);
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.setBackgroundResource(backgroundRes);
                text.setTextColor(Color.WHITE);
                text.setText(messageRes);
                Toast toast = new Toast(context);
                toast.setView(text);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
