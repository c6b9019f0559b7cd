/*
 * Robolectric tests of the splash page. It loads the catalog and its settings, then hands on to
 * the language page or, once a language is stored, to the grid. It waits for a slow fetch and
 * still hands on after a failed one. While offline it offers a retry, and it leaves no pending
 * ticks once the activity is destroyed.
 */
package com.dordalix.cool1001games.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.dordalix.cool1001games.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void serveCatalog() throws Exception {
        AppHost.serveCatalog();
    }

    @Test
    public void launchLoadsCatalogThenShowsLanguagePageOrGridOnceOneIsStored() {
        MainActivity activity = AppHost.launch();
        // No language is stored yet, so the splash hands on to the language page, 3.
        assertEquals(3, AppHost.page(activity));
        assertEquals(2, activity.getRecommendedGames().size());
        assertEquals("promo", activity.getRecommendedGames().get(1).getType());
        assertEquals(5, activity.getAllGames().size());
        assertEquals("Snake Run", activity.getAllGames().get(1).getName());
        // Ad flags, the promo interval and the promo URL all come from the served data.json.
        assertTrue(activity.getIntersititalGridAds());
        assertFalse(activity.getIntersititalPrerollAds());
        assertTrue(activity.getIntersititalGameAds());
        assertTrue(activity.getRewardedVideoAds());
        assertEquals(90, activity.getPromoInterval());
        assertTrue(activity.getPromoUrl().endsWith("/promo.html"));

        activity.setLanguage(4, "es");
        // With a language stored, a new launch lands on the grid.
        assertEquals(1, AppHost.page(AppHost.launch()));
    }

    @Test
    public void splashWaitsForTheFetchAndAFailedFetchStillHandsOn() throws Exception {
        // The socket accepts the connection but never answers, so the fetch hangs; the 10 s accept
        // timeout keeps a request that never comes from blocking the test.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        silent.setSoTimeout(10_000);
        System.setProperty("cool1001games.dataURL", "http://127.0.0.1:" + silent.getLocalPort() + "/data.json");
        MainActivity activity = AppHost.create();
        Socket request = silent.accept();
        // A minute of looper time with no answer must not end the splash, so it waits for the
        // fetch rather than a fixed delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, AppHost.page(activity));

        // Closing the connection makes the fetch fail; the splash must still hand on, with an
        // empty catalog.
        request.close();
        silent.close();
        AppHost.runUntil(() -> AppHost.page(activity) != 0);
        assertEquals(3, AppHost.page(activity));
        assertTrue(activity.getAllGames().isEmpty());
    }

    @Test
    public void offlineShowsDialogAndRetryOnceOnlineGoesOn() {
        AppHost.setOnline(false);
        MainActivity activity = AppHost.create();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet connection unavailable", shadowOf(dialog).getTitle().toString());

        AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Retry while still offline shows a new dialog rather than the old one.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AppHost.setOnline(true);
        ProgressBar bar = activity.findViewById(R.id.loader_bar);
        // Progress is read before the online retry, to check that the loader moves on.
        int progress = bar.getProgress();
        AppHost.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(bar.getProgress() > progress);
        AppHost.runUntil(() -> AppHost.page(activity) != 0);
        assertEquals(5, activity.getAllGames().size());
    }

    @Test
    public void leavingDuringTheSplashEndsItsPendingTicks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Torn down at once; a minute of looper time later the pager must still be on the splash,
        // so no tick scheduled before destroy moved it.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, AppHost.page(controller.get()));
    }
}
