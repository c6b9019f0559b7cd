// Stand-in for Google Mobile Ads' InterstitialAd: no ad server is here, so blank ads fill loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A load fills once the main looper runs; show() uses it up and reports onAdClosed at once. */
public class InterstitialAd {
    private AdListener listener = new AdListener() { };
    private AdRequest lastRequest;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdClosed();
        }
    }

    /** Test hook: the request last passed to loadAd. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
