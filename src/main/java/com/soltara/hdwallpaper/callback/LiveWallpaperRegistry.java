package com.soltara.hdwallpaper.callback;

/**
 * Holds the wallpaper pager registered last, told when a preview deletes an image.
 */
public final class LiveWallpaperRegistry {
    private static final LiveWallpaperRegistry INSTANCE = new LiveWallpaperRegistry();
    public PageControlListener listener;

    private LiveWallpaperRegistry() {
    }

    public static LiveWallpaperRegistry getInstance() {
        return INSTANCE;
    }
}
