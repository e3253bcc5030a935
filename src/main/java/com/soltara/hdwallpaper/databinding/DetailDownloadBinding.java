/*
 * Looks up each view of the detail layout once by id and keeps it in a public final field. The
 * screen then reaches its video player, top and bottom bars, loading view and four buttons
 * directly. A field is null if the inflated layout has no view with that id.
 */
package com.soltara.hdwallpaper.databinding;

import android.view.View;
import android.widget.VideoView;

import androidx.databinding.ViewDataBinding;

import com.onedream.wallpaper3d.background.live.R;

/**
 * The views of activity_details_download_wallpaper_layout, bound by id.
 */
public final class DetailDownloadBinding extends ViewDataBinding {
    /**
     * The only field typed as VideoView; the others stay plain Views, so callers cast them if they
     * need more.
     */
    public final VideoView videoView;
    public final View rootLayout;
    public final View topBar;
    public final View bottomBar;
    public final View loadingView;
    public final View backButton;
    public final View deleteButton;
    public final View moreButton;
    public final View setWallButton;

    /**
     * root must be the inflated layout; it is also handed to ViewDataBinding.
     */
    public DetailDownloadBinding(View root) {
        super(root);
        videoView = root.findViewById(R.id.video_view);
        rootLayout = root.findViewById(R.id.root_layout);
        topBar = root.findViewById(R.id.top_bar);
        bottomBar = root.findViewById(R.id.bottom_bar);
        loadingView = root.findViewById(R.id.loading_view);
        backButton = root.findViewById(R.id.back_button);
        // The delete_btn id is bound under the name deleteButton.
        deleteButton = root.findViewById(R.id.delete_btn);
        moreButton = root.findViewById(R.id.more_button);
        setWallButton = root.findViewById(R.id.set_wall);
    }
}
