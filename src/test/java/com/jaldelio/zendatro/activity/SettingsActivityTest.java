/*
 * Robolectric test that opens SettingsActivity, picks preference rows by position and checks the
 * values written to the default shared preferences. Row 0 opens a language list and row 1 sets
 * Wi-Fi-only sync.
 */
package com.jaldelio.zendatro.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaldelio.zendatro.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the chosen values do is tested where they are read: MainActivityTest and SyncTest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {

    /**
     * Clicks the preference at the given position on the preference screen as a list tap, then
     * settles so any dialog it opens exists before it is read.
     */
    private void choose(SettingsActivity settings, int preference) {
        settings.getPreferenceScreen().onItemClick(settings.getListView(), null, preference, 0);
        settle();
    }

    @Test
    public void choosingALanguageAndWifiOnlySyncSetsTheirPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());

        choose(settings, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals("ne", preferences.getString("locale", null));
        choose(settings, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        assertEquals("en", preferences.getString("locale", null));

        // The read uses false as its default, so true proves that tapping row 1 wrote the value.
        choose(settings, 1);
        assertTrue(preferences.getBoolean("syncWifiKey", false));
    }
}
