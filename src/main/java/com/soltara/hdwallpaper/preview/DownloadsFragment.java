/*
 * Lists the downloaded images in a grid and opens a preview on tap, passing itself as the listener
 * so the preview's callbacks rebuild the list. load refills images and the adapter in the same
 * order, so a grid position indexes images directly.
 */
package com.soltara.hdwallpaper.preview;

import android.view.View;
import android.widget.AdapterView;

import com.soltara.hdwallpaper.model.DownloadedImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded images. A tap opens the preview, and the list reloads when that preview deletes
 * its image or closes.
 */
public final class DownloadsFragment extends GridFragment implements PreviewFragment.ImageSelectionListener {
    /**
     * Entry i is the image shown at grid position i; load rebuilds it from disk each time.
     */
    final List<DownloadedImage> images = new ArrayList<>();

    @Override
    void load() {
        images.clear();
        adapter.clear();
        images.addAll(PhotoViewerFragment.loadLocalWallpapers(context));
        for (DownloadedImage image : images) {
            adapter.add(image.path, image.title);
        }
        showItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        push(PreviewFragment.newInstance(images.get(position), this));
    }

    @Override
    public void onItemChosen(DownloadedImage wallpaperItem) {
        load();
    }

    @Override
    public void onFragmentClosed() {
        load();
    }
}
