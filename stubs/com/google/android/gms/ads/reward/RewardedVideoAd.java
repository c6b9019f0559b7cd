// Stand-in for Google Mobile Ads' RewardedVideoAd: no ad server is here, so blank ads fill loads.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** A load fills once the main looper runs; show() uses it up and reports it all at once. */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private AdRequest lastRequest;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && listener != null) {
            loaded = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewarded(new RewardItem() { });
            listener.onRewardedVideoAdClosed();
        } else {
            loaded = false;
        }
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    /** Test hook: the request last passed to loadAd. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
