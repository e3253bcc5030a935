// Stand-in for play-services-ads (not served here): holds the image type of a native ad's assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** An image asset of a native ad, such as its icon. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
