package com.soltara.hdwallpaper.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A favourite wallpaper: its id, image and thumbnail urls, and the original size as text.
 */
@Entity(tableName = "favorites")
public class FavoriteEntity {
    @PrimaryKey
    public int id;
    public String url;
    public String thumbUrl;
    public String width;
    public String height;

    public FavoriteEntity(int id, String url, String thumbUrl, String width, String height) {
        this.id = id;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
    }
}
