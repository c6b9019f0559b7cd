/*
 * Hosts the app's four pages in a pager the user can't swipe: splash at 0, game grid at 1, play at
 * 2, language at 3. Fragments switch pages through setViewPager and share state kept here: the
 * game lists, the chosen game's name, URL and image, ad and promo settings, and the
 * non-personalized ads flag. The language choice is persisted in private SharedPreferences named
 * after the package. setupAds must run before the ad getters return anything or the load methods
 * can work. Each load picks a personalized or non-personalized request from the stored consent
 * status.
 */
package com.dordalix.cool1001games.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.dordalix.cool1001games.R;
import com.dordalix.cool1001games.adapters.FragmentAdapter;
import com.dordalix.cool1001games.adapters.LockableViewPager;
import com.dordalix.cool1001games.models.GameModel;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    // The system property points the catalog fetch elsewhere, such as a server on this machine.
    private String dataURL = System.getProperty("cool1001games.dataURL", "https://catalog.example/data.json");
    /**
     * Opened directly, or handed to the consent form, by GridFragment.
     */
    private String privacyURL = "https://legal.example/privacy";
    /**
     * Sent with the consent status refresh in GridFragment.
     */
    private String admobPubID = "YOUR_ADMOB_PUBLISHER_ID";
    private String admobAppID = "YOUR_ADMOB_APP_ID";
    private String admobInterstitialAdID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private String admobRewardedAdID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

    private LockableViewPager mViewPager;
    private FragmentAdapter adapter;

    private GridFragment gridFragment;
    private PlayFragment playFragment;
    private LanguageFragment languageFragment;
    private SplashFragment splashFragment;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    private ArrayList<GameModel> allGames;
    private ArrayList<GameModel> recommendedGames;

    private Boolean intersititalGridAds = false;
    private Boolean intersititalPrerollAds = false;
    private Boolean intersititalGameAds = false;
    private Boolean rewardedVideoAds = false;
    private Boolean promoGridAds = false;
    private Boolean promoPrerollAds = false;
    private int promoInterval = 120;
    private Boolean promoCanClose = true;
    private String promoImg = "";
    private String promoUrl = "";
    private boolean showNonPersonalizedAds = false;

    private String gameName = "";
    private String gameURL = "";
    private String gameImageURL = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPager = findViewById(R.id.containter);
        mViewPager.setSwipeable(false);
        // With four pages, a limit of 4 keeps every page's fragment in place once created, so
        // pages keep their views while others are shown.
        mViewPager.setOffscreenPageLimit(4);

        playFragment = new PlayFragment();
        languageFragment = new LanguageFragment();
        gridFragment = new GridFragment();
        splashFragment = new SplashFragment();
        adapter = new FragmentAdapter(getSupportFragmentManager());
        // These indices are the page numbers other classes pass to setViewPager.
        adapter.addFragment(0, splashFragment);
        adapter.addFragment(1, gridFragment);
        adapter.addFragment(2, playFragment);
        adapter.addFragment(3, languageFragment);
        mViewPager.setAdapter(adapter);
    }

    public void setViewPager(int i) {
        mViewPager.setCurrentItem(i);
    }

    public String getAdmobPubID() {
        return admobPubID;
    }

    public InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return mRewardedVideoAd;
    }

    public String getPrivacyURL() {
        return privacyURL;
    }

    public void setShowNonPersonalizedAds(Boolean show) {
        showNonPersonalizedAds = show;
    }

    public boolean getShowNonPersonalizedAds() {
        return showNonPersonalizedAds;
    }

    /**
     * Returns "en" until setLanguage has run; GridFragment appends this code to game URLs.
     */
    public String getLanguage() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString("SelectedLanguage", "en");
    }

    public boolean getLanguageSelected() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("LanguageSelected", false);
    }

    /**
     * Defaults to 0, the English index in LanguageFragment's flag table.
     */
    public int getLanguageSelectedID() {
        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return settings.getInt("SelectedLanguageID", 0);
    }

    /**
     * Each apply() saves the editor's pending edits so far. After the third, all three keys hold
     * the new choice, and LanguageSelected stays true from then on.
     */
    public void setLanguage(int id, String lang) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SelectedLanguage", lang).apply();
        editor.putInt("SelectedLanguageID", id).apply();
        editor.putBoolean("LanguageSelected", true).apply();
    }

    public String getDataURL() {
        return dataURL;
    }

    /**
     * Created on first use and never replaced, so this never returns null and every caller shares,
     * and may fill, the same list.
     */
    public ArrayList<GameModel> getAllGames() {
        if (allGames == null) {
            allGames = new ArrayList<>();
        }
        return allGames;
    }

    public ArrayList<GameModel> getRecommendedGames() {
        if (recommendedGames == null) {
            recommendedGames = new ArrayList<>();
        }
        return recommendedGames;
    }

    /**
     * These setters take Boolean but the getters unbox, so storing null makes the matching getter
     * throw NullPointerException.
     */
    public void setIntersititalGridAds(Boolean ads) {
        intersititalGridAds = ads;
    }
    public boolean getIntersititalGridAds() {
        return intersititalGridAds;
    }

    public void setIntersititalPrerollAds(Boolean ads) {
        intersititalPrerollAds = ads;
    }
    public boolean getIntersititalPrerollAds() {
        return intersititalPrerollAds;
    }

    public void setIntersititalGameAds(Boolean ads) {
        intersititalGameAds = ads;
    }
    public boolean getIntersititalGameAds() {
        return intersititalGameAds;
    }

    public void setRewardedVideoAds(Boolean ads) {
        rewardedVideoAds = ads;
    }
    public boolean getRewardedVideoAds() {
        return rewardedVideoAds;
    }

    public void setPromoGridAds(Boolean promo) {
        promoGridAds = promo;
    }
    public boolean getPromoGridAds() {
        return promoGridAds;
    }

    public void setPromoPrerollAds(Boolean promo) {
        promoPrerollAds = promo;
    }
    public boolean getPromoPrerollAds() {
        return promoPrerollAds;
    }

    public void setPromoInterval(int interval) {
        promoInterval = interval;
    }
    public int getPromoInterval() {
        return promoInterval;
    }

    public void setPromoCanClose(Boolean canClose) {
        promoCanClose = canClose;
    }
    public boolean getPromoCanClose() {
        return promoCanClose;
    }

    public void setPromoImg(String img) {
        promoImg = img;
    }
    public String getPromoImg() {
        return promoImg;
    }

    public void setPromoUrl(String url) {
        promoUrl = url;
    }
    public String getPromoUrl() {
        return promoUrl;
    }

    public void setGameName(String name) {
        gameName = name;
    }
    public String getGameName() {
        return gameName;
    }

    public void setGameUrl(String url) {
        gameURL = url;
    }
    public String getGameUrl() {
        return gameURL;
    }

    public void setGameImageUrl(String url) {
        gameImageURL = url;
    }
    public String getGameImageUrl() {
        return gameImageURL;
    }

    /**
     * Until this runs, mInterstitialAd and mRewardedVideoAd are null, so the getters and both load
     * methods depend on it being called first.
     */
    public void setupAds() {
        MobileAds.initialize(this, admobAppID);

        //Interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admobInterstitialAdID);
        loadInterstitialAd();

        //RewardedVideoAd
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();
    }

    public void loadInterstitialAd() {
        // Personalized only when consent is stored as PERSONALIZED and the non-personalized flag
        // is clear. UNKNOWN, NON_PERSONALIZED or a set flag all send "npa" requests. E.g.
        // PERSONALIZED with the flag set after a failed consent refresh still loads
        // non-personalized ads.
        if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.PERSONALIZED) && !showNonPersonalizedAds) {
            requestNewPersonalizedInterstitialAd();
        } else {
            requestNewNonPersonalizedInterstitialAd();
        }
    }

    private void requestNewPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void requestNewNonPersonalizedInterstitialAd() {
        // "npa" = "1" asks AdMob for non-personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void loadRewardedVideoAd() {
        // Same choice as for interstitials, applied to the rewarded video unit.
        if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.PERSONALIZED) && !showNonPersonalizedAds) {
            requestNewPersonalizedRewardedAd();
        } else {
            requestNewNonPersonalizedRewardedAd();
        }
    }

    private void requestNewPersonalizedRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedVideoAd.loadAd(admobRewardedAdID, adRequest);
    }

    private void requestNewNonPersonalizedRewardedAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mRewardedVideoAd.loadAd(admobRewardedAdID, adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until setupAds has run, so resuming before then skips the rewarded ad.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // goBack asks before leaving, so the super call, which would finish at once, is not made.
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling back on its down event and returning true without calling super keeps the
        // default back handling from also running, so goBack runs once per press.
        if (event.getAction()==KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    goBack();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each check reads the current page after the previous step. Leaving page 3 stores the
     * language and returns to the grid, page 1, as the language page's OK button does.
     */
    private void goBack() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // On the splash or grid page, a dialog asks before finishing. "No" is the positive button
        // and only dismisses.
        if (mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 1) {
            alertDialogBuilder.setTitle("Exit");
            alertDialogBuilder.setMessage("Are you sure you want to exit?");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("No", (dialog, which) -> dialog.dismiss());
            alertDialogBuilder.setNegativeButton("Yes", (dialog, which) -> finish());
            alertDialogBuilder.show();
        }
        if (mViewPager.getCurrentItem() == 3) {
            languageFragment.saveLanguage();
            setViewPager(1);
        }
        if (mViewPager.getCurrentItem() == 2) {
            alertDialogBuilder.setTitle("Quit");
            alertDialogBuilder.setMessage("Are you sure you want to quit the game?");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("No", (dialog, which) -> dialog.dismiss());
            // "Yes" hands off to the play page to quit the game. Because the dialog is not
            // cancelable, the user must pick one of the two buttons.
            alertDialogBuilder.setNegativeButton("Yes", (dialog, which) -> playFragment.quitGame());
            alertDialogBuilder.show();
        }
    }

}
