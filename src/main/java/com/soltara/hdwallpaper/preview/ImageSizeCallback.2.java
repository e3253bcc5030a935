package com.soltara.hdwallpaper.preview;

import android.view.View;

import androidx.annotation.NonNull;

import com.soltara.hdwallpaper.model.ItemPage;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores one size lookup in the fragment field chosen by sizeIndex and sets the matching sheet
 * button's border.
 */
final class ImageSizeCallback implements Callback<ItemPage> {
    final WallpaperPagerFragment fragment;

    /**
     * Same numbering as the fragment's ACTION_UHD to ACTION_IOS_938 constants, 0 to 7.
     */
    final int sizeIndex;
    final View view;
    final int viewId;

    ImageSizeCallback(WallpaperPagerFragment f,
                      int size, View v, int id){
        fragment = f;
        sizeIndex = size;
        view = v;
        viewId = id;
    }

    @Override
    public final void onResponse(@NonNull Call<ItemPage> call, @NonNull Response<ItemPage> r) {
        if (r.isSuccessful()) {
            assert r.body() != null;
            List<WallpaperItem> items = r.body().items;
            // Only the first returned item is used. An index outside 0 to 7 stores nothing but
            // still sets the border.
            if (!items.isEmpty() && items.get(0) != null) {
                switch (sizeIndex) {
                    case 0:
                        fragment.uhdAndroidItem = items.get(0);
                        break;
                    case 1:
                        fragment.qhdAndroidItem = items.get(0);
                        break;
                    case 2:
                        fragment.fhdAndroidItem = items.get(0);
                        break;
                    case 3:
                        fragment.hdAndroidItem = items.get(0);
                        break;
                    case 4:
                        fragment.ios1350Item = items.get(0);
                        break;
                    case 5:
                        fragment.ios2780Item = items.get(0);
                        break;
                    case 6:
                        fragment.ios1280Item = items.get(0);
                        break;
                    case 7:
                        fragment.ios938Item = items.get(0);
                        break;
                }
                // back_border when an item came back; back_border_gray when the list was empty or
                // the response unsuccessful.
                view.findViewById(viewId).setBackground(fragment.p().
                        getResources().getDrawable(R.drawable.back_border));
            } else {
                view.findViewById(viewId).setBackground(fragment.p().
                        getResources().getDrawable(R.drawable.back_border_gray));
            }
        } else {
            view.findViewById(viewId).setBackground(fragment.p().
                    getResources().getDrawable(R.drawable.back_border_gray));
        }
    }

    /**
     * A network failure leaves both the field and the button background unchanged.
     */
    @Override
    public final void onFailure(@NonNull Call<ItemPage> call, @NonNull Throwable t) {}
}
