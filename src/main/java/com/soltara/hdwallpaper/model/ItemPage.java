package com.soltara.hdwallpaper.model;

import java.util.List;

/**
 * One page of wallpapers as the API returns it: {"items":[...]}.
 */
public final class ItemPage {
    public List<WallpaperItem> items;
}
