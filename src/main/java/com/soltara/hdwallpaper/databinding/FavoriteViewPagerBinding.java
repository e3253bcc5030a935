/*
 * Looks up each view of the favourites pager layout once by id and keeps it in a public final
 * field: the pager, its top and bottom bars, back button, favourite icon and three buttons. A
 * field is null if the layout lacks that id.
 */
package com.soltara.hdwallpaper.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.onedream.wallpaper3d.background.live.R;

/**
 * The views of fragment_photo_favorite_viewpager_layout, bound by id.
 */
public final class FavoriteViewPagerBinding extends ViewDataBinding {
    public final ViewPager viewPager;
    public final View topBar;
    public final View bottomBar;
    public final View backButton;
    /**
     * The only field typed as ImageView, so its icon can be changed without a cast.
     */
    public final ImageView imageFavorite;
    public final View androidBtn;
    public final View iosBtn;
    public final View originBtn;

    /**
     * root must be the inflated layout; it is also handed to ViewDataBinding.
     */
    public FavoriteViewPagerBinding(View root) {
        super(root);
        viewPager = root.findViewById(R.id.view_pager);
        // This layout uses top_bar and bottom_bar, while PhotoPagerBinding's layout uses
        // top_layout and bottom_layout.
        topBar = root.findViewById(R.id.top_bar);
        bottomBar = root.findViewById(R.id.bottom_bar);
        backButton = root.findViewById(R.id.back_button);
        imageFavorite = root.findViewById(R.id.image_favorite);
        androidBtn = root.findViewById(R.id.android_btn);
        iosBtn = root.findViewById(R.id.ios_btn);
        originBtn = root.findViewById(R.id.origin_btn);
    }
}
