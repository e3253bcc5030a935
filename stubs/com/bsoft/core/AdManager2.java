// Stand-in for com.bsoft.core's native ad cache (not served here): no ad network, so no native ad is ever cached.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public final class AdManager2 {

    private static final AdManager2 INSTANCE = new AdManager2();

    /** The cached native ads; stays empty. */
    public final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    private AdManager2() {
    }

    public static AdManager2 getInstance() {
        return INSTANCE;
    }
}
