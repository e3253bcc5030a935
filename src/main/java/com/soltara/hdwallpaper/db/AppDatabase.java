package com.soltara.hdwallpaper.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The favourites database; callers build it under the name "db-3dstatic".
 */
@Database(entities = FavoriteEntity.class, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract FavoriteDao favoriteDao();
}
