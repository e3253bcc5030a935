package com.soltara.hdwallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.ai;

import com.soltara.hdwallpaper.db.FavoriteEntity;
import com.bumptech.glide.b_2;
import com.bumptech.glide.g.g;
import com.bumptech.glide.g.h;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.b.q;
import com.github.chrisbanes.photoview.PhotoView;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

/**
 * Pager adapter over saved FavoriteEntity items, with one zoomable image page per entry. Each
 * page's root view is also its key.
 */
public final class ImagePagerAdapter extends androidx.viewpager.widget.a_2 {
    private List<FavoriteEntity> items;
    private Context context;
    private int startPosition;
    ImageClickListener listener;

    public interface ImageClickListener {
        void onImageClick();
    }

    public ImagePagerAdapter(Context context, List<FavoriteEntity> itemList, int start, ImageClickListener listener) {
        items = itemList;
        this.context = context;
        startPosition = start;
        this.listener = listener;
    }

    @Override
    public final int d() {
        return items.size();
    }

    @Override
    public final boolean a(View view, Object object) {
        return object == view;
    }

    /**
     * Inflated without a parent and added to container once. The returned view is what a(View,
     * Object) and a(ViewGroup, int, Object) later receive.
     */
    @Override
    public final Object a(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        PhotoView photoView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progress_circular);

        // imageUrl drives the main request. thumbUrl feeds the preview request, which is attached
        // below before the load starts.
        String url = getItem(position).imageUrl;
        String thumbnail = getItem(position).thumbUrl;

        h options = new h().a(j.a);
        k thumbnailRequest = b_2.b(context).b(thumbnail).a(h.b(100, 100));
        k requestBuilder = b_2.b(context).b(url)
                .a(new g() {
                    @Override
                    public final boolean a(@ai q e) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public final boolean a(Object resource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
        requestBuilder.c = thumbnailRequest;
        requestBuilder.a(options).a(photoView);

        container.addView(view);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onImageClick();
            }
        });

        return view;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private FavoriteEntity getItem(int position) {
        return items.get(position);
    }
}
