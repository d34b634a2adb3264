/*
 * Drives the sequencer end to end under Robolectric: preferences are written first, the main
 * screen is started through TestApp, rows are set by clicks or field writes, and Play runs until
 * the highlighted step or a shadowed SoundPool shows the expected effect. The RealTimeSleep shadow
 * makes the player's sleeps take real time, so TestApp.idleUntil polls the main looper while the
 * steps advance. The tracks and flags read here are static fields of MainActivity.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.RealTimeSleep.class)
public class PlayerTest {

    /**
     * Only Boolean and String values are handled, and commit writes synchronously, so the value is
     * in place before MainActivity starts and reads it.
     */
    private static void setting(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, (String) value).commit();
        }
    }

    /**
     * The current step is the row whose background is solid red, and the cast expects a
     * ColorDrawable background.
     */
    private static boolean highlighted(TrackRowView row) {
        return ((ColorDrawable) row.getBackground()).getColor() == Color.RED;
    }

    @Test
    public void playSoundsTheTickedRowsInTurnUntilStop() throws Exception {
        setting("tempo", "240");
        MainActivity activity = TestApp.start().get();
        PatternTrack kick = MainActivity.drumTracks.get(0);
        TestApp.click(kick.beats.get(0).enabledCheckBox);
        TrackRowView vocalRow = MainActivity.melodyTracks.get(0).beats.get(4);
        vocalRow.selectedNote = "E4";
        vocalRow.selectNote();
        activity.mainTrack.beats.get(0).selectedKey = "C";
        activity.mainTrack.beats.get(0).selectKey();
        TestApp.click(activity.mainTrack.panel.toggleButton);

        View play = activity.findViewById(R.id.playButton);
        TestApp.click(play);
        assertEquals("STOP", TestApp.text(activity, R.id.playButton));
        // The highlight must reach step 8 with step 7 cleared, then wrap to step 0 with step 15
        // cleared, so only the current row stays red.
        assertTrue(TestApp.idleUntil(() -> highlighted(kick.beats.get(8))));
        assertFalse(highlighted(kick.beats.get(7)));
        assertTrue(TestApp.idleUntil(() -> highlighted(kick.beats.get(0))));
        assertFalse("the last step is restored on the wrap", highlighted(kick.beats.get(15)));
        // Only the ticked first drum track's d35_0 may sound, not d38_0, and the vocal row's E4
        // must reach the vocal pool as e4_1, while the harmony pool must not have played c3_2.
        assertTrue(TestApp.idleUntil(() -> shadowOf(MainActivity.vocalSoundPool).wasResourcePlayed(R.raw.e4_1)));
        assertTrue(shadowOf(MainActivity.drumSoundPool).wasResourcePlayed(R.raw.d35_0));
        assertFalse(shadowOf(MainActivity.drumSoundPool).wasResourcePlayed(R.raw.d38_0));
        assertFalse("PIANO is OFF", shadowOf(MainActivity.harmonySoundPool).wasResourcePlayed(R.raw.c3_2));

        TestApp.click(play);
        assertEquals("PLAY", TestApp.text(activity, R.id.playButton));
        // The first sleep lets a step already under way finish; after the record is cleared, 400
        // more milliseconds with the looper drained must bring no new kick.
        Thread.sleep(200);
        shadowOf(MainActivity.drumSoundPool).clearPlayed();
        Thread.sleep(400);
        TestApp.idle();
        assertFalse(shadowOf(MainActivity.drumSoundPool).wasResourcePlayed(R.raw.d35_0));
    }

    @Test
    public void calibrationStoresTheTimingCorrection() throws Exception {
        // With calibrate true, Play runs a calibration that must clear calibrateMode, restore
        // PLAY, toast the result, save timingCorrection as the timingcorrection2 string and write
        // calibrate back as false.
        setting("calibrate", true);
        MainActivity activity = TestApp.start().get();
        TestApp.click(activity.findViewById(R.id.playButton));
        assertTrue(TestApp.idleUntil(() -> !MainActivity.calibrateMode));
        TestApp.idleUntil(() -> TestApp.text(activity, R.id.playButton).equals("PLAY"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Calibration finished. Timing correction set to "));
        assertEquals("PLAY", TestApp.text(activity, R.id.playButton));
        assertEquals(String.valueOf(MainActivity.timingCorrection),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("timingcorrection2", null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("calibrate", true));
    }

    @Test
    public void autoModeComposesAgainWhilePlaying() throws Exception {
        setting("tempo", "240");
        setting("automode", true);
        MainActivity activity = TestApp.start().get();
        int huntCount = MainActivity.melodyHuntCount;
        // melodyHuntCount is static and would carry into later tests, so the finally block
        // restores it whatever the assertions do.
        MainActivity.melodyHuntCount = 1;
        try {
            TestApp.click(activity.findViewById(R.id.playButton));
            assertTrue(TestApp.idleUntil(() -> activity.melodyTrack.hasAnyNotes()));
            assertTrue(MainActivity.drumTracks.get(0).beatString.contains("1")
                    || MainActivity.drumTracks.get(3).beatString.contains("1"));
            TestApp.click(activity.findViewById(R.id.playButton));
        } finally {
            MainActivity.melodyHuntCount = huntCount;
        }
    }
}
