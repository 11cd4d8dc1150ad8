package com.jaldelio.zendatro.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jaldelio.zendatro.R;

/**
 * Edits the preferences the app reads: "locale" ("en" or "ne") and "syncWifiKey".
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in R.xml.preferences must match the keys the app reads.
        addPreferencesFromResource(R.xml.preferences);
    }
}
