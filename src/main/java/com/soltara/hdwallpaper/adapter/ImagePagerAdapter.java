/*
 * Shows a list of FavoriteEntity items as ViewPager pages, each a zoomable PhotoView. Glide loads
 * each image from the item's url, with a 100×100 thumbnail from thumbUrl shown until the full
 * image arrives. The progress bar on a page is hidden when the main load either succeeds or fails.
 * Taps on the image go to the ImageClickListener.
 */
package com.soltara.hdwallpaper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.soltara.hdwallpaper.db.FavoriteEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {
    /**
     * Kept as passed in and not copied, so getCount follows the list's current size.
     */
    private List<FavoriteEntity> items;
    private Context context;
    private int startPosition;
    /**
     * Must be non-null: it is called without a check on every image tap.
     */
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
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }

    /**
     * Inflated without a parent and added to container once. The returned view is what
     * isViewFromObject and destroyItem later receive.
     */
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        PhotoView photoView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progress_circular);

        // url drives the main request. thumbUrl feeds the preview request, which is attached
        // below before the load starts.
        String url = getItem(position).url;
        String thumbnail = getItem(position).thumbUrl;

        // DiskCacheStrategy.ALL caches both the source data and the decoded result on disk.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // overrideOf(100, 100) decodes the thumbnail at 100×100 pixels, so the preview stays
        // cheap.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(thumbnail).apply(RequestOptions.overrideOf(100, 100));
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load also hides the spinner. Returning false lets Glide carry
                        // on and pass the failure to the target as usual.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable on the PhotoView itself; the
                        // listener only hides the spinner.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
        requestBuilder.thumbnail(thumbnailRequest);
        requestBuilder.apply(options).into(photoView);

        // Added once here; destroyItem removes the same view.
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
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Reads the list directly, so a position outside 0 to size - 1 throws
     * IndexOutOfBoundsException.
     */
    private FavoriteEntity getItem(int position) {
        return items.get(position);
    }
}
