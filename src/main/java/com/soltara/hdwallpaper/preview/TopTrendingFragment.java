package com.soltara.hdwallpaper.preview;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.soltara.hdwallpaper.api.ImageRepository;
import com.soltara.hdwallpaper.callback.LiveWallpaperRegistry;
import com.soltara.hdwallpaper.callback.PageLoadListener;
import com.soltara.hdwallpaper.model.ItemPage;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.soltara.hdwallpaper.utils.FavoriteStore;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.onedream.wallpaper3d.background.live.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API's wallpapers, page by page. Unless the user is ad-free, an ad item follows every
 * AD_INTERVAL wallpapers, so the pager shows an ad page there.
 */
public final class TopTrendingFragment extends GridFragment implements WallpaperPagerFragment.PagerCallback {
    static final int AD_INTERVAL = 6;
    final List<WallpaperItem> items = new ArrayList<>();
    private int page;
    private int wallpaperCount;
    /** The page request on its way, if any: one at a time, so no page is added twice. */
    private Call<ItemPage> pending;

    @Override
    void load() {
        loadPage(false);
    }

    /**
     * Loads the next page; toPager also hands it to the open pager (LiveWallpaperRegistry).
     */
    private void loadPage(boolean toPager) {
        if (pending != null) {
            return;
        }
        pending = ImageRepository.getInstance().getWallpapers(page + 1);
        pending.enqueue(new Callback<ItemPage>() {
            @Override
            public void onResponse(@NonNull Call<ItemPage> call, @NonNull Response<ItemPage> response) {
                pending = null;
                if (response.isSuccessful() && response.body() != null) {
                    page++;
                    List<WallpaperItem> added = addPage(response.body().items);
                    if (toPager && LiveWallpaperRegistry.getInstance().listener instanceof PageLoadListener) {
                        ((PageLoadListener) LiveWallpaperRegistry.getInstance().listener).onItemsLoaded(added);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemPage> call, @NonNull Throwable t) {
                pending = null;
                ToastUtil.show(context, R.string.need_wifi, R.drawable.bg_toast_warning);
            }
        });
    }

    private List<WallpaperItem> addPage(List<WallpaperItem> wallpapers) {
        List<WallpaperItem> added = new ArrayList<>();
        for (WallpaperItem item : wallpapers) {
            if (wallpaperCount > 0 && wallpaperCount % AD_INTERVAL == 0 && !FavoriteStore.isAdFree(context)) {
                WallpaperItem ad = new WallpaperItem();
                ad.isAd = true;
                added.add(ad);
                adapter.add(null, getString(R.string.advertisement));
            }
            added.add(item);
            adapter.add(item.media.thumbnail.url, item.title);
            wallpaperCount++;
        }
        items.addAll(added);
        showItems();
        return added;
    }

    /**
     * Ad items only show in the pager, where they are reached by swiping.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!items.get(position).isAd) {
            push(WallpaperPagerFragment.newInstance(items, position, this));
        }
    }

    @Override
    public void onReachEnd() {
        loadPage(true);
    }

    @Override
    public void onPageSelected(int newPageIndex) {
        grid.setSelection(newPageIndex);
    }
}
