// Stand-in for com.bsoft.core's ad manager (not served here): there is no interstitial ad network.
package com.bsoft.core;

public final class AdManager {

    private AdManager() {
    }

    /** Would show an interstitial ad; with no ad network nothing happens. */
    public static void show() {
    }
}
