package com.soltara.hdwallpaper.dialog.avloading;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog shown while a sheet or a wallpaper is being prepared.
 */
public final class LoadingDialog2 {
    private LoadingDialog2() {
    }

    /**
     * Returns a new indeterminate, not cancelable ProgressDialog with the message; the caller
     * shows it.
     */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
