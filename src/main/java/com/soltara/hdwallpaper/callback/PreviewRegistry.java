package com.soltara.hdwallpaper.callback;

/**
 * Holds the favourites pager registered last, told when a preview deletes an image.
 */
public final class PreviewRegistry {
    private static final PreviewRegistry INSTANCE = new PreviewRegistry();
    public PageControlListener listener;

    private PreviewRegistry() {
    }

    public static PreviewRegistry getInstance() {
        return INSTANCE;
    }
}
