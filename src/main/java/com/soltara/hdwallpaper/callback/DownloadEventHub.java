package com.soltara.hdwallpaper.callback;

/**
 * Passes download events to the one listener set last.
 */
public final class DownloadEventHub {
    private static final DownloadEventHub INSTANCE = new DownloadEventHub();
    public PageControlListener listener;

    private DownloadEventHub() {
    }

    public static DownloadEventHub getInstance() {
        return INSTANCE;
    }
}
