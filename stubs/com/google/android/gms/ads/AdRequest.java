// Stand-in for play-services-ads (not served here): an ad request carries nothing, there is no ad network.
package com.google.android.gms.ads;

/** The request handed to RewardedVideoAd.loadAd. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
