/*
 * Checks MainActivity's native sound path by capturing System.out, where each native call prints a
 * line. The test then searches the captured text for the load, play and gain lines of known slots.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The native path, run with the native player's stand-in (stubs/) on the library path; the
 * stand-in prints a line for each call.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {

    /**
     * The original stream, put back after each test so the capture does not leak into other tests.
     */
    private final PrintStream out = System.out;

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    @Test
    public void soundsLoadPlayAndTakeTheirVolumeThroughTheNativePlayer() throws Exception {
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        TestApp.start();
        // With the native player working, sounds are already loaded when start returns.
        assertFalse(MainActivity.nativePlayerFailed);
        assertTrue(MainActivity.soundsLoaded);
        int kick = MainActivity.drumSoundIds.get("d35");
        // Slots are looked up by sample name, and gain is printed with two decimals.
        assertTrue(said.toString().contains("native load slot " + kick + " gain 1.00"));

        TestApp.click(MainActivity.drumTracks.get(0).panel.label);
        assertTrue(said.toString().contains("native play slot " + kick + " gain 1.00: stream "));

        Robolectric.buildActivity(SettingsActivity.class).setup();
        // A kick volume of 30 must reach the native player as gain 0.30 on the kick slot without
        // restarting MainActivity; vocal volume 50 does the same for the vocal C5 slot.
        PreferenceManager.getDefaultSharedPreferences(MainActivity.drumTracks.get(0).activity).edit().putString("kickvolume", "30").commit();
        assertTrue(said.toString().contains("native gain slot " + kick + " 0.30"));
        int vocalC5 = MainActivity.vocalSoundIds.get("C5");
        PreferenceManager.getDefaultSharedPreferences(MainActivity.drumTracks.get(0).activity).edit().putString("vocalvolume", "50").commit();
        assertTrue(said.toString().contains("native gain slot " + vocalC5 + " 0.50"));
    }
}
