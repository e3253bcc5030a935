/*
 * Runs the network probe for an original-size download on a background thread, then on the main
 * thread either warns that there is no network, asks a non-premium user to confirm and watch a
 * rewarded ad, or starts the download at once for a premium user. It shares the fragment's
 * alertDialogBuilder as a guard: a dialog is built only while that field is null, and each dialog
 * button clears it again. Confirming stores ACTION_REWARD_CURRENT so the fragment's onRewarded
 * downloads the current page.
 */
package com.soltara.hdwallpaper.preview;

import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.onedream.wallpaper3d.background.live.R;

final class OriginCheckTask extends AsyncTask<Void, Void, Void> {
    boolean hasNetwork;
    final WallpaperPagerFragment fragment;

    OriginCheckTask(WallpaperPagerFragment f){
        fragment = f;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // hasInternet blocks on a socket connect, so it must stay in doInBackground; the flag is
        // read back in onPostExecute on the main thread.
        hasNetwork = WallpaperPagerFragment.hasInternet();
        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        AlertDialog alert = null;
        if (!hasNetwork) {
            ToastUtil.show(fragment.context, R.string.need_wifi,
                    R.drawable.bg_toast_warning);
            return;
        }
        if (!FavoriteStore.isPremium(fragment.context)) {
            // When a builder is already held, alert stays null and nothing is shown.
            if (fragment.alertDialogBuilder == null) {
                fragment.alertDialogBuilder = new AlertDialog.Builder(fragment.context);
                fragment.alertDialogBuilder
                        .setTitle(fragment.context.getResources().getString(R.string
                                .download_tittle))
                        .setMessage(fragment.context.getResources().getString(R.string
                                .download_image))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, this::confirmDownload)
                        .setNegativeButton(android.R.string.no, this::dismissDialog);
                alert = fragment.alertDialogBuilder.create();
                if (alert.getWindow() != null) {
                    alert.getWindow().getAttributes()
                            .windowAnimations = R.style.DialogTheme;
                }
            }
            if (alert != null && !alert.isShowing()) {
                alert.show();
            }
        } else {
            fragment.downloadCurrentItem();
        }
        super.onPostExecute(aVoid);
    }

    private void confirmDownload(DialogInterface dialog, int which) {
        // the reward unlocks the download of the current item in original size
        fragment.pendingAction = WallpaperPagerFragment.ACTION_REWARD_CURRENT;
        // Clearing the guard lets the next request build a new dialog; a failed show leaves the
        // user to confirm again once the ad has loaded.
        fragment.alertDialogBuilder = null;
        if (fragment.rewardedAd.isLoaded()) {
            fragment.rewardedAd.show();
        } else {
            ToastUtil.show(fragment.context, R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            fragment.loadRewardedAd();
        }
    }

    private void dismissDialog(DialogInterface dialog, int which) {
        // Clearing the guard is all the "no" button does.
        fragment.alertDialogBuilder = null;
    }
}
