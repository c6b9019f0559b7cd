/*
 * Shows a progress bar while the game lists and ad settings are fetched, then hands over to the
 * next pager page. onCreateView queues the JSON request and starts updateLoader, which reschedules
 * itself after every tick. The Volley listeners fill MainActivity's lists and settings and then
 * set dataLoaded, and the bar can reach 100 only once that flag is set. Connectivity is checked
 * before each tick; an offline check opens a blocking dialog whose Retry resumes the chain. At 100
 * the splash views are hidden, ads are set up and pager page 1 or 3 is shown.
 */
package com.dordalix.cool1001games.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.androidsx.rateme.RateMeDialogTimer;
import com.dordalix.cool1001games.R;
import com.dordalix.cool1001games.models.GameModel;

import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment {

    private MainActivity mActivity;
    private ProgressBar loader_bar;
    private ImageView loader_bg;
    private boolean initLoaded = false;
    private boolean dataLoaded = false;
    /**
     * Set once a request is queued, so Retry fetches only when an offline start never did.
     */
    private boolean dataRequested = false;
    /**
     * Random progress that grows each tick; finishing also needs it to reach at least 35.
     */
    private int retryProgress = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_splash, container, false);

        mActivity = (MainActivity) getActivity();

        loader_bar = view.findViewById(R.id.loader_bar);
        loader_bg = view.findViewById(R.id.loader_bg);

        // Raises the base progress to 25; random steps are added only while the base is at least
        // 25.
        initLoaded = true;
        updateLoader();

        if (isOnline()) {
            updateLoader();
            parseJSON();
        } else {
            noConnectionDialog();
        }

        return view;
    }

    private void parseJSON() {
        dataRequested = true;
        RequestQueue queue = Volley.newRequestQueue(mActivity);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                mActivity.getDataURL(),
                null,
                createMyReqSuccessListener(),
                createMyReqErrorListener()
        );

        request.setShouldCache(false);
        // A 10 second timeout with one retry under Volley's DefaultRetryPolicy; once those fail,
        // the error listener still sets dataLoaded.
        request.setRetryPolicy(new DefaultRetryPolicy(10_000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    private Response.Listener<JSONObject> createMyReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each entry needs type, name, image and game strings. A missing one throws
                    // JSONException, which keeps the games parsed before it and skips every key
                    // read after it.
                    if (response.has("recommended_games")) {
                        JSONArray jsonArray = response.getJSONArray("recommended_games");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject gameObj = jsonArray.getJSONObject(i);

                            String type = gameObj.getString("type");
                            String name = gameObj.getString("name");
                            String image = gameObj.getString("image");
                            String game = gameObj.getString("game");

                            mActivity.getRecommendedGames().add(new GameModel(type, name, image, game));
                        }
                    }

                    if (response.has("games")) {
                        JSONArray jsonArray = response.getJSONArray("games");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject gameObj = jsonArray.getJSONObject(i);

                            String type = gameObj.getString("type");
                            String name = gameObj.getString("name");
                            String image = gameObj.getString("image");
                            String game = gameObj.getString("game");

                            mActivity.getAllGames().add(new GameModel(type, name, image, game));
                        }
                    }

                    // Every setting is optional; an absent key leaves MainActivity's current value
                    // in place.
                    if (response.has("intersitital_grid_ads")) {
                        mActivity.setIntersititalGridAds(response.getBoolean("intersitital_grid_ads"));
                    }

                    if (response.has("intersitital_preroll_ads")) {
                        mActivity.setIntersititalPrerollAds(response.getBoolean("intersitital_preroll_ads"));
                    }

                    if (response.has("intersitital_game_ads")) {
                        mActivity.setIntersititalGameAds(response.getBoolean("intersitital_game_ads"));
                    }

                    if (response.has("rewarded_video_ads")) {
                        mActivity.setRewardedVideoAds(response.getBoolean("rewarded_video_ads"));
                    }

                    if (response.has("promo_grid_ads")) {
                        mActivity.setPromoGridAds(response.getBoolean("promo_grid_ads"));
                    }

                    if (response.has("promo_preroll_ads")) {
                        mActivity.setPromoPrerollAds(response.getBoolean("promo_preroll_ads"));
                    }

                    if (response.has("promo_interval")) {
                        mActivity.setPromoInterval(response.getInt("promo_interval"));
                    }

                    if (response.has("promo_can_close")) {
                        mActivity.setPromoCanClose(response.getBoolean("promo_can_close"));
                    }

                    if (response.has("promo_img")) {
                        mActivity.setPromoImg(response.getString("promo_img"));
                    }

                    if (response.has("promo_url")) {
                        mActivity.setPromoUrl(response.getString("promo_url"));
                    }

                    dataLoaded = true;
                } catch (JSONException e) {
                    dataLoaded = true;
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        // A failed request also counts as loaded, so the splash moves on instead of waiting for
        // data.
        return error -> dataLoaded = true;
    }

    /**
     * Base x is 25 after init, plus 15 once data is in, and while x + retryProgress is under 90
     * each tick adds 2 to 5. Without data the bar stops rising once 25 + retryProgress reaches 90;
     * at most it shows 94. Example: data arrives with retryProgress at 20, so x is 40, the step
     * makes it 23 and the bar shows 63. Ticks continue until retryProgress reaches 35, and then
     * the bar jumps to 100.
     */
    private void updateLoader() {
        if (loader_bar.getProgress() >= 100) return;
        int x;
        Random rand = new Random();
        if (initLoaded) x = 25 ;else x = 0;
        if (dataLoaded) x += 15;
        if (x + retryProgress < 90 && x >= 25) {
            retryProgress += rand.nextInt(4) + 2;
        }
        int dx = x + retryProgress;
        // Needs both the data and at least 35 of random progress; adding 100 - dx just sets dx to
        // 100.
        if (dataLoaded && retryProgress >= 35) {
            dx += 100 - dx;
        }
        loader_bar.setProgress(dx);
        if (dx == 100) {
            // A short pause so the full bar is drawn before the page switch.
            new Handler().postDelayed(this::LoadNextFragment,100);
        } else {
            // The next tick comes after 800 to 1499 ms.
            int delay = new Random().nextInt(700) + 800;
            new Handler().postDelayed(() -> {
                // A tick that comes after the fragment left its activity ends the chain.
                if (getActivity() == null) return;
                if (isOnline()) {
                    updateLoader();
                } else {
                    noConnectionDialog();
                }
            }, delay);
        }
    }

    private void LoadNextFragment() {
        loader_bg.setVisibility(View.GONE);
        loader_bar.setVisibility(View.GONE);
        mActivity.setupAds();
        RateMeDialogTimer.onStart(mActivity);
        // Pager page 1 once a language has been chosen, page 3 otherwise.
        if (mActivity.getLanguageSelected()) {
            mActivity.setViewPager(1);
        } else {
            mActivity.setViewPager(3);
        }
    }

    /**
     * No active network counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    private void noConnectionDialog() {
        // No dialog is shown while the activity is finishing; requireNonNull throws if the
        // fragment has no activity.
        if (!Objects.requireNonNull(getActivity()).isFinishing()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle("Internet connection unavailable");
            adb.setMessage("To play our games, please connect your device to the Internet and try again.");
            // Not cancelable, so Retry is the only way out. Retrying while still offline reopens
            // the dialog, and retrying once online restarts the update chain, fetching the config
            // first if an offline start never did.
            adb.setCancelable(false);
            adb.setPositiveButton("Retry", (dialog, which) -> {
                if (isOnline()) {
                    dialog.cancel();
                    if (!dataRequested) parseJSON();
                    updateLoader();
                } else {
                    dialog.cancel();
                    noConnectionDialog();
                }
            });
            adb.show();
        }
    }
}
