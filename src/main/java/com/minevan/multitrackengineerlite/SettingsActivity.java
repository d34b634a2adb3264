/*
 * Shows the settings screen: each create puts a new SettingsFragment in place of the activity's
 * whole content view through one committed fragment transaction.
 */
package com.minevan.multitrackengineerlite;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings screen: hosts SettingsFragment. Back on the main screen, MainActivity reads the
 * values again.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
