package com.soltara.hdwallpaper.api;

import android.os.Handler;
import android.os.Looper;

import com.soltara.hdwallpaper.model.CategoryId;
import com.soltara.hdwallpaper.model.ItemPage;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The wallpaper API client, one instance per base URL (ApiSettings.baseUrl()). Callbacks run on
 * the main thread.
 */
public final class ImageRepository {
    private static ImageRepository instance;

    private final String baseUrl;
    private final Service service;

    /** The endpoints of the wallpaper API; pages are numbered from 1. */
    private interface Service {
        @GET("wallpapers/{id}")
        Call<ItemPage> getImageDetailList(@Path("id") int id, @Query("width") int width,
                                          @Query("height") int height);

        @GET("wallpapers")
        Call<ItemPage> getWallpapers(@Query("page") int page);

        @GET("categories/{id}/wallpapers")
        Call<ItemPage> getCategoryWallpapers(@Path("id") int categoryId, @Query("page") int page);

        @GET("categories")
        Call<List<CategoryId>> getCategories();
    }

    private ImageRepository(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler main = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    /** Returns the instance for the current base URL, rebuilt when the setting has changed. */
    public static synchronized ImageRepository getInstance() {
        String url = ApiSettings.baseUrl();
        if (instance == null || !instance.baseUrl.equals(url)) instance = new ImageRepository(url);
        return instance;
    }

    /**
     * The wallpaper with this id at width x height, or an empty page when the size is not
     * available.
     */
    public final Call<ItemPage> getImageDetailList(int width, int height, int id) {
        return service.getImageDetailList(id, width, height);
    }

    public final Call<ItemPage> getWallpapers(int page) {
        return service.getWallpapers(page);
    }

    public final Call<ItemPage> getCategoryWallpapers(int categoryId, int page) {
        return service.getCategoryWallpapers(categoryId, page);
    }

    public final Call<List<CategoryId>> getCategories() {
        return service.getCategories();
    }
}
