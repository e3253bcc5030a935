package com.soltara.hdwallpaper.callback;

import com.soltara.hdwallpaper.api.ImageDownloader;

/**
 * Holds the app's downloader, set by the app at its start.
 */
public final class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    public ImageDownloader downloader;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }
}
