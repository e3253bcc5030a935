/*
 * Shows a video's details by reusing MoreActionDialog.inflateDetails. It passes no resolution, so
 * that line is hidden, and converts the timestamp to milliseconds.
 */
package com.soltara.hdwallpaper.dialog.avloading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soltara.hdwallpaper.model.VideoData;
import com.onedream.wallpaper3d.background.live.R;

/**
 * Shows a downloaded video's name, size and date, with a close button.
 */
public class LoadingDialog extends DialogFragment {
    /**
     * Set only by newInstance and kept as a field, not in arguments, so it exists only on the
     * instance newInstance built.
     */
    private VideoData video;

    public static LoadingDialog newInstance(VideoData video) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.video = video;
        dialog.setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert); // as wide as the alert dialogs
        return dialog;
    }

    /**
     * The 1000L keeps the multiplication in long; for example, 1,500 s becomes 1,500,000 ms. The
     * null resolution hides the resolution line.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // dateAdded is in seconds.
        return MoreActionDialog.inflateDetails(this, inflater, container, video.title, null,
                video.size, video.dateAdded * 1000L);
    }
}
