package com.minevan.multitrackengineerlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import java.util.Collection;

/**
 * Applies volume preferences to sounds that are already loaded, while this screen is visible.
 */
public class SettingsFragment extends PreferenceFragment implements android.content.SharedPreferences.OnSharedPreferenceChangeListener{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.settings);
        } catch (Exception e) {

        }
    }
    /**
     * Unregisters before the fragment pauses, so changes made elsewhere are not pushed through
     * this listener.
     */
    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Registers only once the fragment has resumed, pairing with the removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        try {


            // The four fixed keys must be tested before the generic endsWith("volume") branch, or
            // they would be treated as per-instrument keys. A stored value that is not an integer
            // aborts the whole update through the outer catch.
            if (key.equals("pianovolume")) {
                // Stored percent times a global percent, both divided by 100. For example, "50"
                // with harmonyGainPercent at 80 gives 0.5 × 0.8 = 0.4.
                float vol = ((float) Integer.parseInt(sharedPreferences.getString(key,"50"))/100.00f) * (float) ((float) MainActivity.harmonyGainPercent / (float) 100.00f);
                for (int soundID : (Collection<Integer>) MainActivity.soundIdMapB.values()) {
                    // Each sound has its own try, so one failing setGain does not stop the rest
                    // from updating.
                    try {
                        MainActivity.playerJni.setGain(soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else
            if (key.equals("vocalvolume")) {
                float vol = ((float) Integer.parseInt(sharedPreferences.getString(key,"100"))/100.00f) * (float) ((float) MainActivity.vocalGainPercent / (float) 100.00f);
                for (int soundID : (Collection<Integer>) MainActivity.soundIdMapE.values()) {
                    try {
                        MainActivity.playerJni.setGain(soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else if (key.equals("guitarvolume")) {
                float vol = ((float) Integer.parseInt(sharedPreferences.getString(key,"80"))/100.00f) * (float) ((float) MainActivity.guitarGainPercent / (float) 100.00f);
                for (int soundID : (Collection<Integer>) MainActivity.soundIdMapC.values()) {
                    try {
                        MainActivity.playerJni.setGain(soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else if (key.equals("bassvolume")) {
                float vol = ((float) Integer.parseInt(sharedPreferences.getString(key,"100"))/100.00f) * (float) ((float) MainActivity.bassGainPercent / (float) 100.00f);
                for (int soundID : (Collection<Integer>) MainActivity.soundIdMapD.values()) {
                    try {
                        MainActivity.playerJni.setGain( soundID, vol);
                    } catch (Exception e) {

                    }
                }
            } else      if (key.endsWith("volume") ) {
                float vol = ((float) Integer.parseInt(sharedPreferences.getString(key,"100"))/100.00f) * (float) ((float) MainActivity.drumGainPercent / (float) 100.00f);
                // Only the first track whose volume key matches is updated
                for (PatternTrack instrument : (Iterable<PatternTrack>) MainActivity.instrumentTracks) {
                    if (key.equals(instrument.instrument + "volume")) {
                        instrument.volume = Integer.parseInt(sharedPreferences.getString(key, "100"));
                        // If the drum note has no sound ID, unboxing null throws after
                        // instrument.volume has already been changed, so the track value and the
                        // gain can differ.
                        int soundID = (Integer) MainActivity.soundIdMapA.get(instrument.drumNote);
                        MainActivity.playerJni.setGain( soundID, vol);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

    }



}
