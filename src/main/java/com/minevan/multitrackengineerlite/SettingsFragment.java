/*
 * Shows the app's preference screen and applies volume changes to the native player while the
 * screen is active. The change listener is registered in onResume and removed in onPause, so only
 * changes made while resumed are delivered. Each volume change is scaled by a matching global gain
 * percent held in MainActivity and pushed with setGain to every sound id in the matching static
 * map, or, for drum tracks, to the single sound id of one track.
 */
package com.minevan.multitrackengineerlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment implements android.content.SharedPreferences.OnSharedPreferenceChangeListener{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while inflating the preferences is swallowed, so onCreate never throws and
        // the screen may simply show nothing.
        try {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.settings);
        } catch (Exception e) {

        }
    }
    @Override
    public void onPause() {
        // Removed before super.onPause so no callback reaches this fragment while it is paused; it
        // pairs with the registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only after super.onResume, so changes stored while paused are not replayed
        // here.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        try {


            // Exact keys are tested before the endsWith("volume") fallback, so these four never
            // reach the drum branch. A stored value that is not an integer makes parseInt throw
            // into the outer catch, and no gain changes.
            if (key.equals("pianovolume")) {
                // Stored percent times a global percent, both divided by 100. For example, "50"
                // with harmonyGainPercent at 80 gives 0.5 × 0.8 = 0.4.
                float vol = (Integer.parseInt(sharedPreferences.getString(key,"50")) / 100.00f) * (MainActivity.harmonyGainPercent / 100.00f);
                for (int soundID : MainActivity.harmonySoundIds.values()) {
                    // The per-sound try lets one failing setGain skip only that sound, not the
                    // rest of the map.
                    try {
                        MainActivity.playerJni.setGain(soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else
            if (key.equals("vocalvolume")) {
                float vol = (Integer.parseInt(sharedPreferences.getString(key,"100")) / 100.00f) * (MainActivity.vocalGainPercent / 100.00f);
                for (int soundID : MainActivity.vocalSoundIds.values()) {
                    try {
                        MainActivity.playerJni.setGain(soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else if (key.equals("guitarvolume")) {
                float vol = (Integer.parseInt(sharedPreferences.getString(key,"80")) / 100.00f) * (MainActivity.guitarGainPercent / 100.00f);
                for (int soundID : MainActivity.guitarSoundIds.values()) {
                    try {
                        MainActivity.playerJni.setGain(soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else if (key.equals("bassvolume")) {
                float vol = (Integer.parseInt(sharedPreferences.getString(key,"100")) / 100.00f) * (MainActivity.bassGainPercent / 100.00f);
                for (int soundID : MainActivity.bassSoundIds.values()) {
                    try {
                        MainActivity.playerJni.setGain( soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else      if (key.endsWith("volume") ) {
                // Any other key ending in "volume" is treated as a drum track and scaled by the
                // drum gain percent.
                float vol = (Integer.parseInt(sharedPreferences.getString(key,"100")) / 100.00f) * (MainActivity.drumGainPercent / 100.00f);
                // Only the first track whose volume key matches is updated
                for (PatternTrack instrument : MainActivity.instrumentTracks) {
                    if (key.equals(instrument.instrument + "volume")) {
                        // The track keeps the raw stored percent, while the player receives the
                        // scaled value vol.
                        instrument.volume = Integer.parseInt(sharedPreferences.getString(key, "100"));
                        int soundID = MainActivity.drumSoundIds.get(instrument.drumNote);
                        MainActivity.playerJni.setGain( soundID, vol);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

    }



}
