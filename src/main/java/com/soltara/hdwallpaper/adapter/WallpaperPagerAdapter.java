package com.soltara.hdwallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.ai;

import com.bsoft.core.AdManager2;
import com.soltara.hdwallpaper.model.WallpaperItem;
import com.bumptech.glide.b_2;
import com.bumptech.glide.g.g;
import com.bumptech.glide.g.h;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.b.q;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.i;
import com.onedream.wallpaper3d.background.live.R;

import java.util.List;

/**
 * Pager adapter over WallpaperItem entries. An item flagged isAd gets an ad page; every other item
 * gets a zoomable image page. Each page's root view also serves as its key object.
 */
public final class WallpaperPagerAdapter extends androidx.viewpager.widget.a_2 {
    private List<WallpaperItem> items;
    private Context context;
    private int startPosition;
    PageActionListener listener;

    /**
     * The page click handlers call listener directly, so it has to be set before any page is
     * built.
     */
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
    public final int d() {
        return items.size();
    }

    /**
     * The key returned by a(ViewGroup, int) is the page view itself, so a reference comparison is
     * enough.
     */
    @Override
    public final boolean a(View view, Object object) {
        return object == view;
    }

    /**
     * Builds the page for position, adds it to container and returns that view as its key. Layouts
     * are inflated with no parent and added by hand, so each page is attached exactly once.
     */
    @Override
    public final Object a(ViewGroup container, int position) {
        if (getItem(position).isAd) {
            View view = LayoutInflater.from(context).inflate(R.layout.pager_item_ads, null);
            UnifiedNativeAdView adView = view.findViewById(R.id.ad_view);
            // Every ad page shows the first cached native ad. With none cached, the ad layout
            // stays as inflated and unpopulated.
            if (!AdManager2.getInstance().nativeAds.isEmpty()) {
                i unifiedNativeAd = AdManager2.getInstance().nativeAds.get(0);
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

        View view = LayoutInflater.from(context).inflate(R.layout.pager_item, null);
        PhotoView photoView = view.findViewById(R.id.image);
        ProgressBar progressBar = view.findViewById(R.id.progress_circular);

        // The full-size URL drives the main request, and the thumb URL feeds the preview request
        // below.
        String url = getItem(position).info.urls.full;
        String thumbnail = getItem(position).info.thumb.url;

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
        // thumbnailRequest has to be attached before the request is started on photoView on the
        // next line.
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

    /**
     * Fills adView from nativeAd. Asset views are registered first because the getters below read
     * them back. setNativeAd runs last, after every asset is filled.
     */
    private static void populateAdView(i nativeAd,
                                       UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // Set the native ad's MediaView as the primary asset in the AdView.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.a());

        ((Button) adView.getCallToActionView()).setText(nativeAd.e());

        com.google.android.gms.ads.formats.a_2.b_2 icon = nativeAd.d();
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // With no g() value, the star view is removed and f() alone decides the advertiser view.
        // With a value, the stars show and the advertiser view keeps its layout visibility.
        if (nativeAd.g() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.f() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.f());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.g().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * object is the view returned from a(ViewGroup, int), so removing it undoes that addView.
     */
    @Override
    public final void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private WallpaperItem getItem(int position) {
        return items.get(position);
    }
}
