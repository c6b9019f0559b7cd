/*
 * Robolectric tests of the play page: opening a game from the grid, the JavaScript bridge named
 * android that the game page calls, and quitting back to the grid. Ad results reach the page as
 * onAdResponse calls evaluated in its WebView, so the tests compare the last evaluated script with
 * the two expected calls.
 */
package com.dordalix.cool1001games.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalix.cool1001games.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * The call the page receives after an ad was shown; NO_AD is the call for when none was.
     */
    private static final String SHOWN = "onAdResponse('',false,true,false,100)";
    private static final String NO_AD = "onAdResponse('',true,false,false,0)";

    private MainActivity activity;

    @Before
    public void serveCatalog() throws Exception {
        AppHost.serveCatalog();
        // Every test starts on the grid with no language tapped, which gives the code en.
        activity = AppHost.launchToGrid();
    }

    /** Taps the first game of the grid and returns the WebView that the play page added. */
    private WebView play() {
        AppHost.tap(activity.findViewById(R.id.all_games), 0);
        RelativeLayout holder = activity.findViewById(R.id.webview);
        // The play page adds its WebView as the holder's last child, and a quit must leave the
        // holder empty again.
        return (WebView) holder.getChildAt(holder.getChildCount() - 1);
    }

    private static String lastScript(WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void playPageShowsGameAndLoadsItWithBridge() {
        WebView web = play();
        assertEquals(2, AppHost.page(activity));
        assertEquals("Block Drop", ((TextView) activity.findViewById(R.id.game_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader).getVisibility());
        // The game URL with the code en appended, since no other language was chosen.
        assertEquals(activity.getAllGames().get(0).getGame() + "en", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        ImageView image = activity.findViewById(R.id.game_image);
        // Waits in real time for Picasso to load the game image from the served catalog.
        AppHost.runUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void bridgeStartsGameAndSendsPlacementsWhereFlagsSay() {
        WebView web = play();
        WebViewInterface bridge = (WebViewInterface) shadowOf(web).getJavascriptInterface("android");
        InterstitialAd interstitial = activity.getInterstitialAd();
        RewardedVideoAd rewarded = activity.getRewardedVideoAd();
        // Preroll interstitials are turned on, so startGame shows one before the loader is hidden.
        activity.setIntersititalPrerollAds(true);
        bridge.startGame();
        AppHost.runUntil(() -> activity.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertTrue(lastScript(web).contains(SHOWN));

        bridge.showAd("ingame", false);
        // With game ads on, an ingame request uses up the loaded interstitial.
        assertFalse(interstitial.isLoaded());
        bridge.showAd("preroll", false);
        // Right after that no interstitial is ready, so a preroll gets the no-ad reply; the idle
        // lets a new one load.
        assertTrue(lastScript(web).contains(NO_AD));
        AppHost.idle();

        activity.setIntersititalGameAds(false);
        bridge.showAd("preroll", false);
        // With game ads off, a preroll leaves the loaded interstitial unused.
        assertTrue(interstitial.isLoaded());

        assertTrue(rewarded.isLoaded());
        bridge.showAd("reward", true);
        // A reward request uses up the loaded rewarded video, and the last reply must then match
        // NO_AD.
        assertFalse(rewarded.isLoaded());
        assertTrue(lastScript(web).contains(NO_AD));
    }

    @Test
    public void quitShowsInterstitialBeforeGridWhenGridAdsOnElseGridAtOnce() {
        WebView web = play();
        // Back on the play page asks to quit, and its negative button confirms.
        AppHost.pressBack(activity);
        assertEquals("Quit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, AppHost.page(activity));
        // With grid ads on, an interstitial is shown on the way back and reported to the page as
        // SHOWN.
        assertTrue(lastScript(web).contains(SHOWN));

        activity.setIntersititalGridAds(false);
        web = play();
        AppHost.pressBack(activity);
        AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, AppHost.page(activity));
        // With grid ads off no script runs on this WebView, and the holder must be emptied on
        // quit.
        assertNull(lastScript(web));
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.webview)).getChildCount());
    }
}
