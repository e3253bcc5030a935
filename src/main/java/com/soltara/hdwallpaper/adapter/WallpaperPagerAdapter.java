/*
 * Feeds a ViewPager with WallpaperItem pages of two kinds. Items flagged isAd show a native ad
 * layout with a back button, filled from the first native ad in the shared ad manager's list when
 * there is one. All other items show a zoomable image loaded by Glide from media.image.url, with a
 * 100×100 thumbnail from media.thumbnail.url and a progress bar that is hidden when the load ends.
 * Image taps and ad back taps go to PageActionListener. Each page's key is its own view, which
 * destroyItem removes.
 */
package com.soltara.hdwallpaper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bsoft.core.AdManager2;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

public final class WallpaperPagerAdapter extends PagerAdapter {
    private List<WallpaperItem> items;
    private Context context;
    private int startPosition;
    /**
     * Must be non-null: both click handlers call it without a check.
     */
    PageActionListener listener;

    public interface PageActionListener {
        void onImageClick();

        void onBackClick();
    }

    public WallpaperPagerAdapter(Context context, List<WallpaperItem> itemList, int start, PageActionListener listener) {
        items = itemList;
        this.context = context;
        startPosition = start;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * The key returned by instantiateItem is the page view itself, so a reference comparison is
     * enough.
     */
    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }

    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Ad pages return early with their own layout; no image is loaded for them.
        if (getItem(position).isAd) {
            View view = LayoutInflater.from(context).inflate(R.layout.pager_item_ads, null);
            UnifiedNativeAdView adView = view.findViewById(R.id.ad_view);
            // With no loaded native ads, the ad page keeps its layout defaults and only the back
            // button works.
            if (!AdManager2.getInstance().nativeAds.isEmpty()) {
                // Always index 0, so every ad page binds the same ad while the head of the list
                // does not change.
                UnifiedNativeAd unifiedNativeAd = AdManager2.getInstance().nativeAds.get(0);
                populateAdView(unifiedNativeAd, adView);
            }
            view.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    listener.onBackClick();
                }
            });
            container.addView(view);
            return view;
        }

        // For image items, media, its image and its thumbnail must be non-null, since their url
        // fields are read without checks.
        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        PhotoView photoView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progress_circular);

        String url = getItem(position).media.image.url;
        String thumbnail = getItem(position).media.thumbnail.url;

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // The thumbnail is decoded at 100×100 and shown until the full image replaces it.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(thumbnail).apply(RequestOptions.overrideOf(100, 100));
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Either outcome hides the spinner. Returning false leaves Glide's own
                        // handling of the target in place.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
        requestBuilder.thumbnail(thumbnailRequest);
        requestBuilder.apply(options).into(photoView);

        // The page is added to the container before the click listener is set, and the same view
        // is returned as the page key.
        container.addView(view);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onImageClick();
            }
        });

        return view;
    }

    /**
     * Assigns each asset view to the ad view, fills in the headline, call to action, icon, rating
     * or advertiser, and finally binds the ad. Calling setNativeAd last means the asset views are
     * already registered when the ad is attached.
     */
    private static void populateAdView(UnifiedNativeAd nativeAd,
                                       UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // Set the native ad's MediaView as the primary asset in the AdView.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // The media is center-cropped, so it fills its view without distortion.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon makes the icon view INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // With no star rating, the star view is removed and the advertiser alone decides its view.
        // With a value, the stars show and the advertiser view keeps its layout visibility.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Binding comes after every asset view is set and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * object is the view returned from instantiateItem, so removing it undoes that addView.
     */
    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Reads the list directly, so a position outside 0 to size - 1 throws
     * IndexOutOfBoundsException.
     */
    private WallpaperItem getItem(int position) {
        return items.get(position);
    }
}
