// Stand-in for play-services-ads (not served here): no ad network, so an ad loads at once and showing it rewards at once; nothing is drawn.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public final void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Marks the ad loaded and tells the listener. */
    public final void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * When loaded: uses the ad up, then tells the listener opened, started, completed, rewarded
     * and closed, in that order.
     */
    public final void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }

    public final void resume(Context context) {
    }

    public final void pause(Context context) {
    }

    /** Drops the loaded ad. */
    public final void destroy(Context context) {
        loaded = false;
    }
}
