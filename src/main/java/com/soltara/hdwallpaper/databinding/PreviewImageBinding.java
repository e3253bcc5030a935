/*
 * Looks up each view of the downloaded-image preview layout once by id and keeps it in a public
 * final field: the image, loading view, bars and the buttons for back, more, lock and home screen,
 * delete and open-with. A field is null if the layout lacks that id.
 */
package com.soltara.hdwallpaper.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.onedream.wallpaper3d.background.live.R;

/**
 * The views of fragment_preview_dowload_image_layout, bound by id.
 */
public final class PreviewImageBinding extends ViewDataBinding {
    /**
     * The only field typed as ImageView, so an image loader can draw into it without a cast.
     */
    public final ImageView imageContent;
    public final View loadingView;
    public final View topBar;
    public final View bottomBar;
    public final View backButton;
    public final View moreButton;
    public final View lockHomeScreenButton;
    public final View lockScreen;
    public final View homeScreen;
    public final View deleteBtn;
    public final View openWithBtn;

    /**
     * root must be the inflated layout; it is also handed to ViewDataBinding.
     */
    public PreviewImageBinding(View root) {
        super(root);
        imageContent = root.findViewById(R.id.image_content);
        loadingView = root.findViewById(R.id.loading_view);
        topBar = root.findViewById(R.id.top_bar);
        bottomBar = root.findViewById(R.id.bottom_bar);
        backButton = root.findViewById(R.id.back_button);
        moreButton = root.findViewById(R.id.more_button);
        lockHomeScreenButton = root.findViewById(R.id.lock_home_screen_button);
        lockScreen = root.findViewById(R.id.lock_screen);
        homeScreen = root.findViewById(R.id.home_screen);
        // The delete_btn id is the same one DetailDownloadBinding binds.
        deleteBtn = root.findViewById(R.id.delete_btn);
        openWithBtn = root.findViewById(R.id.open_with_btn);
    }
}
