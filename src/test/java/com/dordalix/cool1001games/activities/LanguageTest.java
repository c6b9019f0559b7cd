/*
 * Robolectric test of the language page. A tapped flag alone shows its check mark, OK or back
 * stores the choice as a code and an id and returns to the grid, and on a later launch OK with no
 * tap keeps the stored choice.
 */
package com.dordalix.cool1001games.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dordalix.cool1001games.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void serveCatalog() throws Exception {
        AppHost.serveCatalog();
    }

    @Test
    public void tappedFlagIsCheckedOkStoresItAndBackStoresToo() {
        MainActivity activity = AppHost.launch();
        // A kept consent choice keeps the consent form away from grid visits.
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        RecyclerView flags = activity.findViewById(R.id.flags);
        // Flag positions are language ids: 2 is de and 4 is es, as the stored values below show.
        AppHost.tap(flags, 2);
        assertEquals(View.VISIBLE, flags.getChildAt(2).findViewById(R.id.check).getVisibility());
        // Only the tapped flag's check is shown; the others stay GONE.
        assertEquals(View.GONE, flags.getChildAt(0).findViewById(R.id.check).getVisibility());

        activity.findViewById(R.id.okbtn).performClick();
        AppHost.idle();
        assertEquals("de", activity.getLanguage());
        assertEquals(2, activity.getLanguageSelectedID());
        assertEquals(1, AppHost.page(activity));

        activity.setViewPager(3);
        AppHost.idle();
        AppHost.tap(flags, 4);
        // Back on this page stores the tapped flag just as OK does, and returns to the grid
        // without the exit prompt.
        AppHost.pressBack(activity);
        assertEquals("es", activity.getLanguage());
        assertEquals(1, AppHost.page(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // On a later launch, OK with no flag tapped keeps the stored choice.
        MainActivity later = AppHost.launch();
        // The launch lands on the grid because a language is stored, so the language page is
        // opened by hand.
        later.setViewPager(3);
        AppHost.idle();
        later.findViewById(R.id.okbtn).performClick();
        assertEquals("es", later.getLanguage());
        assertEquals(4, later.getLanguageSelectedID());
    }
}
