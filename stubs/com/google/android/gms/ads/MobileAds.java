// Stand-in for Google Mobile Ads' MobileAds: no ad server is here, so setup does nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public final class MobileAds {
    // One per Application; weak keys let old test Applications go.
    private static final Map<Context, RewardedVideoAd> REWARDED = new WeakHashMap<>();

    public static void initialize(Context context, String appId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return REWARDED.computeIfAbsent(context.getApplicationContext(),
                c -> new RewardedVideoAd());
    }
}
