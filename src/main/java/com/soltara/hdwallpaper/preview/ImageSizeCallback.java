package com.soltara.hdwallpaper.preview;

import android.view.View;

import androidx.annotation.NonNull;

import c.e;
import c.s;

import com.soltara.hdwallpaper.model.ItemPage;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

/**
 * Stores the first wallpaper from a size lookup into the fragment field chosen by index. It also
 * sets the button's border to show whether that size is available.
 */
final class ImageSizeCallback implements e<ItemPage> {
    final int index;
    final PhotoViewerFragment fragment;
    final View view;
    final int buttonId;

    ImageSizeCallback(PhotoViewerFragment fragment, int index, View view, int buttonId) {
        this.fragment = fragment;
        this.index = index;
        this.view = view;
        this.buttonId = buttonId;
    }

    /**
     * A failed call leaves both the button and the field unchanged.
     */
    @Override
    public final void a(@NonNull Throwable throwable) {
    }

    @Override
    public final void a(@NonNull s<ItemPage> response) {
        if (response.a.a()) {
            assert response.b != null;
            List<WallpaperItem> wallpaperItems = response.b.items;
            // Only the first item is used. Index values 0 to 7 must stay in line with the ACTION_*
            // constants in PhotoViewerFragment; any other value stores nothing but still sets the
            // normal border.
            if (!wallpaperItems.isEmpty() && wallpaperItems.get(0) != null) {
                switch (index) {
                    case 0:
                        fragment.uhdImage = wallpaperItems.get(0);
                        break;
                    case 1:
                        fragment.qhdImage = wallpaperItems.get(0);
                        break;
                    case 2:
                        fragment.fullHdImage = wallpaperItems.get(0);
                        break;
                    case 3:
                        fragment.hdImage = wallpaperItems.get(0);
                        break;
                    case 4:
                        fragment.iosLargeImage = wallpaperItems.get(0);
                        break;
                    case 5:
                        fragment.iosSquareImage = wallpaperItems.get(0);
                        break;
                    case 6:
                        fragment.iosMidImage = wallpaperItems.get(0);
                        break;
                    case 7:
                        fragment.iosTallImage = wallpaperItems.get(0);
                        break;
                }
                view.findViewById(buttonId).setBackground(fragment.p().getResources().getDrawable(R.drawable.back_border));
            } else {
                // An empty page, or a null first item, greys the button and leaves the field as it
                // was.
                view.findViewById(buttonId).setBackground(fragment.p().getResources().getDrawable(R.drawable.back_border_gray));
            }
        } else {
            view.findViewById(buttonId).setBackground(fragment.p().getResources().getDrawable(R.drawable.back_border_gray));
        }
    }
}
