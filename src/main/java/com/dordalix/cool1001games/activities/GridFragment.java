/*
 * Builds the game catalog page each time it becomes visible: a recommended grid of two columns and
 * a full grid of three, both reading their games from the hosting MainActivity. Tapping a game
 * stores its name, image and language-suffixed URL on the activity. It then either switches the
 * pager to the play page or opens a promo link in another app. The page also wires the privacy,
 * language-flag and rating controls, may show the rating dialog on its own, and starts the
 * ad-consent check, whose fallback paths set the activity's non-personalized ads flag.
 */
package com.dordalix.cool1001games.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialogTimer;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dordalix.cool1001games.R;
import com.dordalix.cool1001games.adapters.GridAdapter;
import com.dordalix.cool1001games.models.GameModel;
import com.dordalix.cool1001games.rateme.MyRateMeDialog;

import java.net.MalformedURLException;
import java.net.URL;

public class GridFragment extends Fragment {

    /**
     * Set in onCreateView, so setUserVisibleHint and every listener below depend on the view
     * having been created first.
     */
    private MainActivity mActivity;
    /**
     * Kept as a field because the form's own load callback must reach the built form to show it.
     */
    private ConsentForm form;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid, container, false);

        mActivity = (MainActivity) getActivity();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // All wiring is redone each time the page becomes visible, replacing earlier adapters and
        // listeners with new ones bound to the activity's current lists.
        if (isVisibleToUser) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            RecyclerView gameList = getView().findViewById(R.id.recommended_games);
            gameList.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
            gameList.setLayoutManager(layoutManager);
            GridAdapter gridadapter = new GridAdapter(mActivity.getRecommendedGames());
            gridadapter.setOnItemClickListener(position -> {
                // The game is looked up again in the activity's list at tap time, so that list
                // must still hold the index the adapter reported.
                GameModel gm = mActivity.getRecommendedGames().get(position);
                mActivity.setGameName(gm.getName());
                mActivity.setGameImageUrl(gm.getImage());
                // The stored play URL is the game address with the language code appended, e.g.
                // "g/" and "pt" give "g/pt".
                mActivity.setGameUrl(gm.getGame()+mActivity.getLanguage());
                // A "game" goes to pager page 2, the play page, and a "promo" opens its bare
                // address, without the language suffix, in another app. Any other type only
                // updates the stored fields above.
                if (gm.getType().equals("game"))
                    mActivity.setViewPager(2);
                else if (gm.getType().equals("promo")) {
                    // If no installed app can handle the link, the exception is swallowed and the
                    // tap does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gm.getGame()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {}
                }
            });
            gameList.setAdapter(gridadapter);

            // Same handling as the recommended grid, but over the full list in three columns.
            gameList = getView().findViewById(R.id.all_games);
            gameList.setHasFixedSize(true);
            layoutManager = new GridLayoutManager(mActivity, 3);
            gameList.setLayoutManager(layoutManager);
            gridadapter = new GridAdapter(mActivity.getAllGames());
            gridadapter.setOnItemClickListener(position -> {
                GameModel gm = mActivity.getAllGames().get(position);
                mActivity.setGameName(gm.getName());
                mActivity.setGameImageUrl(gm.getImage());
                mActivity.setGameUrl(gm.getGame()+mActivity.getLanguage());
                if (gm.getType().equals("game"))
                    mActivity.setViewPager(2);
                else if (gm.getType().equals("promo")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gm.getGame()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {}
                }
            });
            gameList.setAdapter(gridadapter);

            Button privacy = getView().findViewById(R.id.btn_privacy);
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsentInformation consentInformation = ConsentInformation.getInstance(mActivity);
                    // Users in the EEA, or whose location the consent library can't determine, get
                    // the consent form, which carries the privacy URL. Everyone else is sent
                    // straight to the privacy page.
                    if (consentInformation.isRequestLocationInEeaOrUnknown())
                        showForm();
                    else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getPrivacyURL()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {}
                    }
                }
            });

            ImageView flag = getView().findViewById(R.id.flag);
            // The stored language ID indexes LanguageFragment's flag table, so it must stay within
            // 0 to 8.
            flag.setImageResource(LanguageFragment.flags[mActivity.getLanguageSelectedID()]);
            flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 3 is the language picker.
                    mActivity.setViewPager(3);
                }
            });

            ImageView rate = getView().findViewById(R.id.rate);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showCustomRateMeDialog();
                    } catch (Exception ignored) {}
                }
            });
            // Checked on every transition to visible; the timer library decides from its own
            // stored state whether the prompt is due.
            if (RateMeDialogTimer.shouldShowRateDialog(mActivity, 1, 2)) {
                try {
                    showCustomRateMeDialog();
                } catch (Exception ignored) {}
            }

            // Runs on every visit, so the consent request, and possibly the form, can recur each
            // time the page is shown.
            showConsentInformation();
        }
    }

    /**
     * Builds the library rating dialog and shows it through the activity's framework fragment
     * manager. Any exception while building or showing is dropped, so a failure simply shows
     * nothing.
     */
    private void showCustomRateMeDialog() {
        try {
            new MyRateMeDialog.Builder(mActivity.getPackageName(), getString(R.string.app_name))
                    .showAppIcon(R.mipmap.ic_launcher)
                    .setShowShareButton(true)
                    .setOnRatingListener(new OnRatingListener() {
                        @Override
                        public void onRating(RatingAction action, float rating) {
                            // Closing with the cross calls the timer's opt-out setter with false;
                            // all other actions are left to the library.
                            if (action.equals(RatingAction.DISMISSED_WITH_CROSS))
                                RateMeDialogTimer.setOptOut(mActivity, false);
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        // Writes nothing, so a parcel made from this listener holds none of its
                        // data.
                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    })
                    .build()
                    .show(mActivity.getFragmentManager(), "custom-rate-dialog");
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the consent library to refresh the status for the activity's publisher ID; the result
     * arrives later through the listener.
     */
    private void showConsentInformation() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(mActivity);
        String[] publisherIds = {mActivity.getAdmobPubID()};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The form is shown only while consent is still UNKNOWN and the user may be in the
                // EEA. A known status, or a location outside the EEA, leaves things as they are.
                if (consentStatus == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(mActivity).isRequestLocationInEeaOrUnknown()) {
                    showForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // When the refresh fails but the same conditions hold, ads fall back to
                // non-personalized through the activity flag, which the activity's ad loaders
                // read.
                if (ConsentInformation.getInstance(mActivity).getConsentStatus().equals(ConsentStatus.UNKNOWN) && ConsentInformation.getInstance(mActivity).isRequestLocationInEeaOrUnknown()) {
                    mActivity.setShowNonPersonalizedAds(true);
                }
            }
        });
    }

    private void showForm() {
        // A malformed privacy address is only logged, and the form is then built with a null URL.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(mActivity.getPrivacyURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Loading is asynchronous: form.load() at the end starts it and onConsentFormLoaded shows
        // it, so the field is assigned before any callback can need it.
        form = new ConsentForm.Builder(mActivity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        try {
                            form.show();
                        } catch (Exception ignored) {
                            // If showing fails, the same non-personalized fallback as a failed
                            // status refresh applies.
                            if (ConsentInformation.getInstance(mActivity).getConsentStatus().equals(ConsentStatus.UNKNOWN) && ConsentInformation.getInstance(mActivity).isRequestLocationInEeaOrUnknown())
                                mActivity.setShowNonPersonalizedAds(true);
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    // The chosen status is not read here; the activity's ad loaders query
                    // ConsentInformation directly.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form error applies the same non-personalized fallback.
                        if (ConsentInformation.getInstance(mActivity).getConsentStatus().equals(ConsentStatus.UNKNOWN) && ConsentInformation.getInstance(mActivity).isRequestLocationInEeaOrUnknown())
                            mActivity.setShowNonPersonalizedAds(true);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

}
