/*
 * Room generates the SQL for the favorites table: read every row, upsert by id, and delete.
 */
package com.soltara.hdwallpaper.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavoriteDao {
    /**
     * There is no ORDER BY, so row order is unspecified; with no favourites the list is empty.
     */
    @Query("SELECT * FROM favorites")
    List<FavoriteEntity> getAll();

    /**
     * A row with the same id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavoriteEntity favorite);

    /**
     * Room matches the row by its primary key id alone. Other fields are ignored, and an id with
     * no row changes nothing.
     */
    @Delete
    void delete(FavoriteEntity favorite);
}
