/*
 * Bridge exposed to the game page as "android". Its methods are called off the UI thread, so each
 * passes its work to the UI thread before touching PlayFragment.
 */
package com.dordalix.cool1001games.activities;

import android.os.Handler;
import android.webkit.JavascriptInterface;

class WebViewInterface {

    private MainActivity mActivity;
    private PlayFragment mPlayFragment;

    WebViewInterface(MainActivity activity, PlayFragment playFragment) {
        this.mActivity = activity;
        this.mPlayFragment = playFragment;
    }

    @JavascriptInterface
    public void startGame() {
        mActivity.runOnUiThread(() -> new Handler().postDelayed(() -> mPlayFragment.startGame(), 600));
    }

    @JavascriptInterface
    public void showAd(final String placement, final Boolean includesVideo) {
        mActivity.runOnUiThread(() -> {
            // Preroll and in-game placements get an interstitial only when game interstitials are
            // on; every other placement asks for a rewarded video.
            if (placement.contains("preroll") || placement.contains("ingame")) {
                if (mActivity.getIntersititalGameAds()) {
                    mPlayFragment.showInterstitialAd();
                }
            } else {
                mPlayFragment.showRewardedAd();
            }
        });

    }
}
