// Stand-in for play-services-ads (not served here): the reward handed to onRewarded; callers read nothing from it.
package com.google.android.gms.ads.reward;

public final class RewardItem {
}
