/*
 * Hands a loaded list of wallpapers to whoever implements it.
 */
package com.soltara.hdwallpaper.callback;

import com.soltara.hdwallpaper.model.WallpaperItem;

import java.util.List;

public interface PagerCallback {
    void onWallpapersLoaded(List<WallpaperItem> list);
}
