/*
 * Receives the answer to one size lookup, keeps the first item in the fragment that asked, and
 * marks the matching button in a bottom sheet. PhotoViewerFragment.fetchSize builds one callback
 * per size and passes it the action index, the inflated sheet view and the button id. Each
 * callback writes to one of eight size fields. It sets back_border when an item came back and
 * back_border_gray when none did. The lookups for one sheet are queued separately, so their fields
 * fill in whatever order the responses arrive.
 */
package com.soltara.hdwallpaper.preview;

import android.view.View;

import androidx.annotation.NonNull;

import com.soltara.hdwallpaper.model.ItemPage;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores one size lookup in the fragment field chosen by sizeIndex and sets the matching sheet
 * button's border. Serves both WallpaperPagerFragment and PhotoViewerFragment; exactly one of
 * fragment and photoFragment is set.
 */
final class ImageSizeCallback implements Callback<ItemPage> {
    final WallpaperPagerFragment fragment;
    /**
     * onResponse checks this field for null to choose the target, so the pager fragment is used
     * only when this one is null.
     */
    final PhotoViewerFragment photoFragment;

    /**
     * For the pager fragment, 0 to 3 fill the four Android fields and 4 to 7 fill the four iOS
     * fields. Any other value stores nothing but still gives the button back_border.
     */
    final int sizeIndex;
    /**
     * Root of the inflated sheet layout. The button is looked up inside it by viewId only when the
     * response arrives.
     */
    final View view;
    final int viewId;

    ImageSizeCallback(WallpaperPagerFragment fragment,
                      int index, View view, int buttonId){
        this.fragment = fragment;
        photoFragment = null;
        sizeIndex = index;
        this.view = view;
        viewId = buttonId;
    }

    ImageSizeCallback(PhotoViewerFragment fragment, int index, View view, int buttonId) {
        this.fragment = null;
        this.photoFragment = fragment;
        this.sizeIndex = index;
        this.view = view;
        this.viewId = buttonId;
    }

    @Override
    public final void onResponse(@NonNull Call<ItemPage> call, @NonNull Response<ItemPage> r) {
        // An error status is treated like an empty result and turns the button gray.
        if (r.isSuccessful()) {
            assert r.body() != null;
            List<WallpaperItem> items = r.body().items;
            // Only the first item is used. An empty list or a null first item means the size is
            // not offered, so the field keeps its old value. PhotoViewerFragment's sheet tasks
            // clear these fields to null before starting the lookups.
            if (!items.isEmpty() && items.get(0) != null) {
                if (photoFragment != null) {
                    storeFavoriteSize(photoFragment, sizeIndex, items);
                } else switch (sizeIndex) {
                    case 0:
                        fragment.uhdAndroidItem = items.get(0);
                        break;
                    case 1:
                        fragment.qhdAndroidItem = items.get(0);
                        break;
                    case 2:
                        fragment.fhdAndroidItem = items.get(0);
                        break;
                    case 3:
                        fragment.hdAndroidItem = items.get(0);
                        break;
                    case 4:
                        fragment.ios1350Item = items.get(0);
                        break;
                    case 5:
                        fragment.ios2780Item = items.get(0);
                        break;
                    case 6:
                        fragment.ios1280Item = items.get(0);
                        break;
                    case 7:
                        fragment.ios938Item = items.get(0);
                        break;
                }
                // back_border marks the size as available. When a size button is tapped, it reads
                // the field stored above, not this background.
                view.findViewById(viewId).setBackground(view.
                        getResources().getDrawable(R.drawable.back_border));
            } else {
                view.findViewById(viewId).setBackground(view.
                        getResources().getDrawable(R.drawable.back_border_gray));
            }
        } else {
            view.findViewById(viewId).setBackground(view.
                    getResources().getDrawable(R.drawable.back_border_gray));
        }
    }

    /**
     * A failed call stores nothing and leaves the button's background as it was.
     */
    @Override
    public final void onFailure(@NonNull Call<ItemPage> call, @NonNull Throwable t) {}

    /**
     * Index values 0 to 7 must stay in line with the ACTION_* constants in PhotoViewerFragment;
     * any other value stores nothing.
     */
    private static void storeFavoriteSize(PhotoViewerFragment fragment, int index, List<WallpaperItem> wallpaperItems) {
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
            // Index 5 (ACTION_IOS_SQUARE_LARGE) fills iosSquareImage and index 6
            // (ACTION_IOS_SQUARE) fills iosMidImage, so for these two the constant names and field
            // names do not line up.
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
    }
}
