/*
 * Checks reachability off the main thread, then starts saving the shown favorite in its original
 * size. doInBackground probes a socket through PhotoViewerFragment.isOnline. onPostExecute warns
 * when the probe fails, sends a premium user straight to downloadCurrentFavorite, and asks anyone
 * else to watch a rewarded video first. The confirm dialog uses the fragment's shared
 * dialogBuilder, and both of its buttons clear it.
 */
package com.soltara.hdwallpaper.preview;

import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.onedream.wallpaper3d.background.live.R;

final class OriginDownloadTask extends AsyncTask<Void, Void, Void> {
    final PhotoViewerFragment fragment;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
     */
    boolean connected;

    OriginDownloadTask(PhotoViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        connected = PhotoViewerFragment.isOnline();
        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        if (!connected) {
            ToastUtil.show(fragment.context,
                    R.string.need_wifi,
                    R.drawable.bg_toast_warning);
        } else {
            if (!FavoriteStore.isPremium(fragment.context)) {
                AlertDialog dialog = null;
                // If dialogBuilder is already held by another pending dialog of the fragment,
                // dialog stays null and this tap shows nothing.
                if (fragment.dialogBuilder == null) {
                    fragment.dialogBuilder = new AlertDialog.Builder(fragment.context);
                    fragment.dialogBuilder.setTitle(fragment.context.getResources().getString(R.string.download_tittle))
                            .setMessage(
                                    fragment.context
                                            .getResources()
                                            .getString(R.string.download_image))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, this::onDownloadConfirm)
                            .setNegativeButton(android.R.string.no, this::onDownloadCancel);
                    dialog = fragment.dialogBuilder.create();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    }
                }
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                fragment.downloadCurrentFavorite();
            }
        }
        super.onPostExecute(aVoid);
    }

    private void onDownloadConfirm(DialogInterface dialog, int which) {
        // onRewarded reads this value and downloads the favorite that is shown when the reward
        // arrives.
        fragment.pendingAction = PhotoViewerFragment.ACTION_REWARD_CURRENT;
        fragment.dialogBuilder = null;
        if (fragment.rewardedAd.isLoaded()) {
            fragment.rewardedAd.show();
        } else {
            ToastUtil.show(fragment.context,
                    R.string.load_ads_fail,
                    R.drawable.bg_toast_warning);
            // Nothing downloads now. pendingAction stays set, so the next reward earned from this
            // fragment's ad downloads the current favorite unless another confirm changes
            // pendingAction first.
            fragment.loadRewardedAd();
        }
    }

    private void onDownloadCancel(DialogInterface dialog, int which) {
        // Only frees the shared builder, so later taps can build a dialog again.
        fragment.dialogBuilder = null;
    }
}
