/*
 * Shows the Room favourites table as thumbnails captioned with their width x height, and opens the
 * favourites pager on tap with itself as listener. The pager reports a removal by position: the
 * row is deleted, its url flag is cleared in FavoriteStore, and the grid is rebuilt from the
 * table.
 */
package com.soltara.hdwallpaper.preview;

import android.view.View;
import android.widget.AdapterView;

import androidx.room.Room;

import com.soltara.hdwallpaper.db.AppDatabase;
import com.soltara.hdwallpaper.db.FavoriteDao;
import com.soltara.hdwallpaper.db.FavoriteEntity;
import com.soltara.hdwallpaper.utils.FavoriteStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites kept in Room. A tap opens the favourites pager; removing one there deletes its
 * row and its FavoriteStore flag.
 */
public final class FavoritesFragment extends GridFragment implements PhotoViewerFragment.FavoriteListener {
    final List<FavoriteEntity> favorites = new ArrayList<>();
    private FavoriteDao favoriteDao;

    @Override
    void load() {
        // Built once on the first load and reused; allowMainThreadQueries lets getAll and delete
        // run synchronously inside load and onFavoriteRemoved.
        if (favoriteDao == null) {
            favoriteDao = Room.databaseBuilder(context, AppDatabase.class, "db-3dstatic")
                    .allowMainThreadQueries().build().favoriteDao();
        }
        favorites.clear();
        adapter.clear();
        favorites.addAll(favoriteDao.getAll());
        for (FavoriteEntity favorite : favorites) {
            adapter.add(favorite.thumbUrl, favorite.width + " x " + favorite.height);
        }
        showItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        push(PhotoViewerFragment.newInstance(favorites, position, this));
    }

    @Override
    public void onFavoriteRemoved(int position) {
        // position indexes favorites, which load fills in the same order as the adapter; the entry
        // is read before load clears the list.
        FavoriteEntity favorite = favorites.get(position);
        favoriteDao.delete(favorite);
        FavoriteStore.setFavorite(context, favorite.url, false);
        load();
    }

    @Override
    public void onDetailRequested(int position) {
    }
}
