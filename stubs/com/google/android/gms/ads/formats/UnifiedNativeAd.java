// Stand-in for play-services-ads (not served here): the assets of a native ad; no ad network makes one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    /** The star rating, or null when the ad has none. */
    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
