/*
 * Hosts a game page in a WebView and runs interstitial and rewarded ads around it. Each time the
 * fragment becomes visible it builds a new WebView, exposes a WebViewInterface to the page as
 * "android", and loads the game URL from MainActivity. The page then calls back through that
 * bridge to start play or to request ads, and ad outcomes go back to it as onAdResponse calls
 * built by callJavaScript. The quit flag ties quitGame, the interstitial close handler and
 * goToGrid together, so leaving waits for any shown interstitial to close before the WebView is
 * torn down and pager page 1 is shown.
 */
package com.dordalix.cool1001games.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dordalix.cool1001games.R;
import com.squareup.picasso.Picasso;

public class PlayFragment extends Fragment implements RewardedVideoAdListener {

    private MainActivity mActivity;
    private RelativeLayout loader;
    private WebView mWebView;
    private boolean quit = false;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_play, container, false);

        mActivity = (MainActivity) getActivity();

        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every switch to visible, so each visit resets quit and rebinds whichever ads
        // MainActivity holds now. It needs onCreateView to have run first, since it uses both
        // mActivity and getView().
        if (isVisibleToUser) {
            quit = false;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mInterstitialAd = mActivity.getInterstitialAd();
            mRewardedVideoAd = mActivity.getRewardedVideoAd();
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loader = getView().findViewById(R.id.loader);

            TextView gameNameTv = getView().findViewById(R.id.game_name);
            gameNameTv.setText(mActivity.getGameName());
            ImageView gameImg = getView().findViewById(R.id.game_image);
            Picasso.get().load(mActivity.getGameImageUrl()).fit().centerInside().into(gameImg);

            // A fresh WebView is made on each visit; goToGrid removes and destroys the previous
            // one, so the webview container holds a single game.
            mWebView = new WebView(mActivity);
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setDatabaseEnabled(true);
            mWebView.addJavascriptInterface(new WebViewInterface(mActivity, this), "android");
            RelativeLayout gameWebLayout = getView().findViewById(R.id.webview);
            gameWebLayout.addView(mWebView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.loadUrl(mActivity.getGameUrl());
        }
    }

    /**
     * Reached from the page's startGame bridge call: it hides the loading overlay and shows an
     * interstitial first when getIntersititalPrerollAds is on.
     */
    public void startGame() {
        loader.setVisibility(View.GONE);
        if (mActivity.getIntersititalPrerollAds()) {
            showInterstitialAd();
        }
    }

    public void quitGame() {
        // Only the first quit request after a visit acts; later ones return here until
        // setUserVisibleHint clears the flag.
        if (quit) return;
        quit = true;
        // With grid interstitials on, leaving is handed to showInterstitialAd, which calls
        // goToGrid after the ad closes, or at once when none is loaded.
        if (mActivity.getIntersititalGridAds()) {
            showInterstitialAd();
        } else {
            goToGrid();
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void goToGrid() {
        if (mWebView != null) {
            // Taken out of the layout first, so the next visit's WebView is the only one there.
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        mActivity.setViewPager(1);
    }

    /**
     * The page hears back either way: a closed ad sends onAdResponse('',false,true,false,100), and
     * no loaded ad sends onAdResponse('',true,false,false,0). A new interstitial is requested
     * after each close.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    callJavaScript(mWebView, "onAdResponse", "", false, true, false, 100);
                    mActivity.loadInterstitialAd();
                    //if game is exiting, go to grid after interstitial ad is closed
                    if (quit) {
                        goToGrid();
                    }
                }
            });
            mInterstitialAd.show();
        } else {
            callJavaScript(mWebView, "onAdResponse", "", true, false, false, 0);
            //if game is exiting, go to grid right away since no ad is shown
            if (quit) {
                goToGrid();
            }
        }
    }

    /**
     * Without a loaded video the page gets the same no-ad response at once; otherwise the outcome
     * arrives later through onRewarded and onRewardedVideoAdClosed.
     */
    public void showRewardedAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            callJavaScript(mWebView, "onAdResponse", "", true, false, false, 0);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Sent on every close, so a rewarded viewing reaches the page twice, first the onRewarded
        // response and then this one; a fresh video is then requested.
        callJavaScript(mWebView, "onAdResponse", "", true, false, false, 0);
        mActivity.loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        callJavaScript(mWebView, "onAdResponse", "", false, true, false, 100);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Wraps the call in try/catch so a page error is logged to its console. Strings are
     * single-quoted with inner quotes escaped, other values are written unquoted via toString, and
     * a null param throws NullPointerException. Example: ("onAdResponse", "", true, false, false,
     * 0) builds
     * javascript:try{onAdResponse('',true,false,false,0)}catch(error){console.error(error.message);}.
     */
    private void callJavaScript(WebView webView, String methodName, Object... params) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:try{");
        stringBuilder.append(methodName);
        stringBuilder.append("(");
        String separator = "";
        for (Object param : params) {
            stringBuilder.append(separator);
            separator = ",";
            if (param instanceof String) stringBuilder.append("'");
            stringBuilder.append(param.toString().replace("'", "\\'"));
            if (param instanceof String) stringBuilder.append("'");
        }
        stringBuilder.append(")}catch(error){console.error(error.message);}");
        webView.evaluateJavascript(stringBuilder.toString(), null);
    }
}
