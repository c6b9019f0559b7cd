// Stand-in for Google Mobile Ads' RewardItem: only received, so empty.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
