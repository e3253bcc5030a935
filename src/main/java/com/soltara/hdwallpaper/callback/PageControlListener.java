package com.soltara.hdwallpaper.callback;

/**
 * Told when the downloaded files change.
 */
public interface PageControlListener {
    void onDownloadsChanged();
}
