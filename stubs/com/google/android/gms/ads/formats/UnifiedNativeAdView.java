// Stand-in for play-services-ads (not served here): a frame that holds a native ad's asset views; no ad network, nothing is tracked.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View callToActionView;
    private View iconView;
    private View starRatingView;
    private View advertiserView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The media view stays as laid out; the stand-in has no media to put in it. */
    public final void setMediaView(MediaView mediaView) {
    }

    public final void setHeadlineView(View view) {
        headlineView = view;
    }

    public final View getHeadlineView() {
        return headlineView;
    }

    public final void setCallToActionView(View view) {
        callToActionView = view;
    }

    public final View getCallToActionView() {
        return callToActionView;
    }

    public final void setIconView(View view) {
        iconView = view;
    }

    public final View getIconView() {
        return iconView;
    }

    public final void setStarRatingView(View view) {
        starRatingView = view;
    }

    public final View getStarRatingView() {
        return starRatingView;
    }

    public final void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public final View getAdvertiserView() {
        return advertiserView;
    }

    /** Nothing to register: there is no ad network to report impressions or clicks to. */
    public final void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
