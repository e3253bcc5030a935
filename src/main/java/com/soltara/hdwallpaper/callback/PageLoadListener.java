package com.soltara.hdwallpaper.callback;

import com.soltara.hdwallpaper.model.WallpaperItem;

import java.util.List;

/**
 * Receives the next page of wallpapers for an open pager.
 */
public interface PageLoadListener {
    void onItemsLoaded(List<WallpaperItem> items);

    void onReloadRequested();
}
