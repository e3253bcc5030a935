/*
 * Fills the grid with the API's categories. A tap fetches that category's first page and opens a
 * WallpaperPagerFragment on it. While the pager is open, onReachEnd fetches the following pages
 * and passes them to LiveWallpaperRegistry's listener when that listener is a PageLoadListener.
 * categoryId, page and pending are shared by these paths: page counts pages received, and pending
 * is the single page request in flight. Retrofit calls back on the main thread, so these fields
 * are only touched there.
 */
package com.soltara.hdwallpaper.preview;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.soltara.hdwallpaper.api.ImageRepository;
import com.soltara.hdwallpaper.callback.LiveWallpaperRegistry;
import com.soltara.hdwallpaper.callback.PageLoadListener;
import com.soltara.hdwallpaper.model.CategoryId;
import com.soltara.hdwallpaper.model.ItemPage;
import com.soltara.hdwallpaper.utils.ToastUtil;
import com.onedream.wallpaper3d.background.live.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API's categories. A tap opens the pager over that category's wallpapers, which loads the
 * category's next page when it nears its end.
 */
public final class CategoryFragment extends GridFragment implements WallpaperPagerFragment.PagerCallback {
    /**
     * Grid position i maps to categories[i] because load appends to both in the same order.
     */
    final List<CategoryId> categories = new ArrayList<>();
    private int categoryId;
    /**
     * Counts the pages received for the current category. Since the API numbers pages from 1, the
     * next request asks for page + 1.
     */
    private int page;
    /** The page request on its way, if any: one at a time, and a tapped category replaces it. */
    private Call<ItemPage> pending;

    @Override
    void load() {
        // Only a network failure shows a toast. An unsuccessful response or null body leaves the
        // grid unchanged.
        ImageRepository.getInstance().getCategories().enqueue(new Callback<List<CategoryId>>() {
            @Override
            public void onResponse(@NonNull Call<List<CategoryId>> call, @NonNull Response<List<CategoryId>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    categories.addAll(response.body());
                    for (CategoryId category : response.body()) {
                        // Categories have no thumbnail, so the image is null and the name becomes
                        // the label.
                        adapter.add(null, category.name);
                    }
                    showItems();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<CategoryId>> call, @NonNull Throwable t) {
                ToastUtil.show(context, R.string.need_wifi, R.drawable.bg_toast_warning);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new category resets page to 0, so the first request asks for page 1.
        categoryId = categories.get(position).id;
        page = 0;
        // open=true skips the pending check, so the new request replaces any one in flight. The
        // old call's callbacks then find call != pending and return.
        loadPage(true);
    }

    /**
     * The first page opens the pager; later pages go to the open pager (LiveWallpaperRegistry).
     */
    private void loadPage(boolean open) {
        // Only reach-end loads wait: while a request is in flight, further onReachEnd calls are
        // dropped.
        if (pending != null && !open) {
            return;
        }
        // For example, after two pages have arrived, page is 2 and this asks for page 3.
        pending = ImageRepository.getInstance().getCategoryWallpapers(categoryId, page + 1);
        pending.enqueue(new Callback<ItemPage>() {
            @Override
            public void onResponse(@NonNull Call<ItemPage> call, @NonNull Response<ItemPage> response) {
                // A response to a replaced request is ignored, so it neither advances page nor
                // opens a pager.
                if (call != pending) {
                    return;
                }
                // Cleared before handling the response so the next onReachEnd can start a request.
                // An unsuccessful response also clears it, without a toast.
                pending = null;
                if (response.isSuccessful() && response.body() != null) {
                    // page advances only on success, so after a failure the next load asks for the
                    // same page again.
                    page++;
                    if (open) {
                        // Opens the pager at index 0 with this fragment as its callback, so its
                        // onReachEnd comes back here.
                        push(WallpaperPagerFragment.newInstance(response.body().items, 0, CategoryFragment.this));
                    } else if (LiveWallpaperRegistry.getInstance().listener instanceof PageLoadListener) {
                        ((PageLoadListener) LiveWallpaperRegistry.getInstance().listener).onItemsLoaded(response.body().items);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ItemPage> call, @NonNull Throwable t) {
                // The same stale-call guard as in onResponse.
                if (call != pending) {
                    return;
                }
                pending = null;
                // page stays unchanged, so a later reach-end retries the same page.
                ToastUtil.show(context, R.string.need_wifi, R.drawable.bg_toast_warning);
            }
        });
    }

    @Override
    public void onReachEnd() {
        // Called by the pager as it nears its end; the result is appended to the pager, never
        // opened as a new one.
        loadPage(false);
    }

    /**
     * Page changes need no action here, since loading is driven by onReachEnd alone.
     */
    @Override
    public void onPageSelected(int newPageIndex) {
    }
}
