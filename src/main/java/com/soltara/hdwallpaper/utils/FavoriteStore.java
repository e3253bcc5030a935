package com.soltara.hdwallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App flags in one SharedPreferences file, "hdwallpaper": favourites keyed by the image url, the
 * purchase flags "premium" and "ad_free" (read only: nothing in the app sets them), whether the
 * live wallpaper is set, and the path of its video.
 */
public final class FavoriteStore {
    private static final String PREFS = "hdwallpaper";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_AD_FREE = "ad_free";
    private static final String KEY_WALLPAPER_SET = "wallpaper_set";
    private static final String KEY_VIDEO_PATH = "video_path";

    private FavoriteStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isFavorite(Context context, String url) {
        return prefs(context).getBoolean(url, false);
    }

    public static void setFavorite(Context context, String url, boolean favorite) {
        prefs(context).edit().putBoolean(url, favorite).apply();
    }

    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean(KEY_PREMIUM, false);
    }

    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean(KEY_AD_FREE, false);
    }

    /**
     * True once VideoLiveWallpaperService has recorded that its wallpaper is set.
     */
    public static boolean isWallpaperSet(Context context) {
        return prefs(context).getBoolean(KEY_WALLPAPER_SET, false);
    }

    public static void setWallpaperSet(Context context, boolean set) {
        prefs(context).edit().putBoolean(KEY_WALLPAPER_SET, set).apply();
    }

    /**
     * The video VideoLiveWallpaperService plays.
     */
    public static void saveVideoPath(Context context, String path) {
        prefs(context).edit().putString(KEY_VIDEO_PATH, path).apply();
    }

    public static String getVideoPath(Context context) {
        return prefs(context).getString(KEY_VIDEO_PATH, null);
    }
}
