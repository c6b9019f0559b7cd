/*
 * Robolectric tests of the grid page of MainActivity against the served catalog. They cover its
 * two lists, what a tap on a game or a promo starts, the privacy button and consent form, how the
 * consent choice sets the npa extra on ad requests, the flag button, the rate prompt and the exit
 * prompt. Pages are ViewPager indexes, as the assertions use them: 0 splash, 1 grid, 2 play, 3
 * language.
 */
package com.dordalix.cool1001games.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidsx.rateme.RateMeDialogTimer;
import com.dordalix.cool1001games.R;
import com.dordalix.cool1001games.rateme.MyRateMeDialog;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Before
    public void serveCatalog() throws Exception {
        // Runs before every test; the server starts once per JVM, but the data URL property is set
        // again each time.
        AppHost.serveCatalog();
    }

    /** Launches and shows the grid with the given language stored. */
    private MainActivity grid(int id, String language) {
        MainActivity activity = AppHost.launch();
        // The language is stored before the grid is shown so that the grid reads it;
        // setViewPager(1) goes there without the language page's OK.
        activity.setLanguage(id, language);
        activity.setViewPager(1);
        AppHost.idle();
        return activity;
    }

    @Test
    public void gridShowsBothCatalogLists() {
        MainActivity activity = AppHost.launchToGrid();
        assertEquals(1, AppHost.page(activity));
        RecyclerView recommended = activity.findViewById(R.id.recommended_games);
        RecyclerView all = activity.findViewById(R.id.all_games);
        // Counts come from the served data.json: two recommended and five in all.
        assertEquals(2, recommended.getAdapter().getItemCount());
        assertEquals(5, all.getAdapter().getItemCount());
        TextView name = all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.game_cell_name);
        assertEquals("Snake Run", name.getText().toString());
    }

    @Test
    public void tappingGameOpensPlayPageWithLanguageAndPromoOpensRawLink() {
        MainActivity activity = grid(2, "de");
        // Recommended position 1 is a promo (SplashTest checks its type), so its raw link opens in
        // another app and the pager stays on the grid.
        AppHost.tap(activity.findViewById(R.id.recommended_games), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getRecommendedGames().get(1).getGame(), intent.getDataString());
        assertEquals(1, AppHost.page(activity));

        // A game entry moves to the play page, and its URL gets the stored code appended, here de.
        AppHost.tap(activity.findViewById(R.id.all_games), 2);
        assertEquals(2, AppHost.page(activity));
        assertEquals(activity.getAllGames().get(2).getGame() + "de", activity.getGameUrl());
    }

    @Test
    public void privacyOpensConsentFormWhileLocationUnknownElsePrivacyUrl() {
        MainActivity activity = AppHost.launch();
        ConsentInformation consent = ConsentInformation.getInstance(activity);
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        activity.setViewPager(1);
        AppHost.idle();
        // A consent choice is already kept, so entering the grid shows no consent form.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // While the location counts as in the EEA or unknown, the button shows the consent form,
        // whose message must contain the privacy URL.
        activity.findViewById(R.id.btn_privacy).performClick();
        AppHost.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(activity.getPrivacyURL()));

        // Outside the EEA the same button opens the privacy URL directly.
        consent.setRequestLocationInEeaOrUnknown(false);
        activity.findViewById(R.id.btn_privacy).performClick();
        assertEquals(activity.getPrivacyURL(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void consentFormOnGridVisitKeepsChoiceWhichDecidesNpa() {
        MainActivity activity = AppHost.launchToGrid();
        // On a first grid visit no choice is stored yet, so the first interstitial request carries
        // npa set to 1 while the form is open.
        assertEquals("1", activity.getInterstitialAd().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // The positive button keeps personalized ads; after that, new requests carry no AdMob
        // extras bundle at all.
        AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        activity.loadInterstitialAd();
        activity.loadRewardedVideoAd();
        assertNull(activity.getInterstitialAd().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertNull(activity.getRewardedVideoAd().getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void failedConsentUpdateWithUnknownStatusFallsBackToNonPersonalizedAds() {
        MainActivity activity = AppHost.launch();
        // Offline, the consent update fails while the status is still unknown, and the activity
        // must then fall back to non-personalized ads.
        AppHost.setOnline(false);
        activity.setViewPager(1);
        AppHost.idle();
        assertTrue(activity.getShowNonPersonalizedAds());
    }

    @Test
    public void flagShowsStoredLanguageAndOpensLanguagePage() {
        MainActivity activity = grid(2, "de");
        ImageView flag = activity.findViewById(R.id.flag);
        // Language id 2 with code de must show the matching lang_de mipmap.
        assertEquals(R.mipmap.lang_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        flag.performClick();
        assertEquals(3, AppHost.page(activity));
    }

    @Test
    public void rateButtonCrossReachesTimerAndPromptComesOnceTimerAllows() {
        MainActivity activity = AppHost.launch();
        // Opt-out is set, so entering the grid shows no prompt; the cross must later clear it
        // again.
        RateMeDialogTimer.setOptOut(activity, true);
        activity.setViewPager(1);
        AppHost.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("custom-rate-dialog"));

        activity.findViewById(R.id.rate).performClick();
        AppHost.idle();
        MyRateMeDialog dialog = (MyRateMeDialog) activity.getFragmentManager().findFragmentByTag("custom-rate-dialog");
        dialog.getDialog().findViewById(R.id.rate_close).performClick();
        AppHost.idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("custom-rate-dialog"));
        SharedPreferences timer = activity.getSharedPreferences(RateMeDialogTimer.PREFS_NAME, Context.MODE_PRIVATE);
        // The default of true makes a missing key fail too, so only a stored false passes.
        assertFalse(timer.getBoolean(RateMeDialogTimer.KEY_OPT_OUT, true));

        // With two launches counted and a first launch 2 × 86 400 000 ms ago, which is two days,
        // leaving the grid and coming back must show the prompt on its own.
        timer.edit().putInt(RateMeDialogTimer.KEY_LAUNCH_TIMES, 2)
                .putLong(RateMeDialogTimer.KEY_FIRST_LAUNCH, System.currentTimeMillis() - 2 * 86_400_000L).commit();
        activity.setViewPager(3);
        activity.setViewPager(1);
        AppHost.idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("custom-rate-dialog").isAdded());
    }

    @Test
    public void backOnGridAsksAndYesFinishes() {
        MainActivity activity = AppHost.launchToGrid();
        AppHost.pressBack(activity);
        assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Back on the grid asks first, and here the negative button is the one that exits.
        AppHost.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
