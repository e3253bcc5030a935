package com.soltara.hdwallpaper.model;

/**
 * A wallpaper of the API, read by Gson. isAd is never in the JSON: the app sets it on items it
 * adds as ad pages.
 */
public final class WallpaperItem {
    public int id;
    public String title;
    public boolean isAd;
    public Media media;

    public static final class Media {
        public Image image;
        public Image thumbnail;
        public Image original;
    }

    public static final class Image {
        public String url;
        public Size size;
    }

    public static final class Size {
        public Integer width;
        public Integer height;
    }
}
