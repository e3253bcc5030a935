package com.soltara.hdwallpaper.model;

/**
 * An image saved in the app folder. resolution reads like "1080 x 1920"; size is in bytes and
 * lastModified in milliseconds.
 */
public final class DownloadedImage {
    public final String title;
    public final String resolution;
    public final long size;
    public final String path;
    public final long lastModified;

    public DownloadedImage(String title, String resolution, long size, String path, long lastModified) {
        this.title = title;
        this.resolution = resolution;
        this.size = size;
        this.path = path;
        this.lastModified = lastModified;
    }
}
