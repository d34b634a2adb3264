/*
 * Robolectric tests of MainActivity's grid and startup. TestApp.open or start builds the activity.
 * Tests then click checkboxes and panels or set spinner selections, and run the looper with
 * TestApp.idle so listeners update the track strings. Startup tests follow sound loading from the
 * "Loading sounds..." label to the loaded state. Setting tests commit preferences and use pause
 * and resume to make the activity read them again. The last test destroys one activity and starts
 * another to check that the grid and switches come back.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEveryTrackAndLoadsTheSoundPools() {
        MainActivity activity = TestApp.open().get();
        // Fifteen tracks, each with one label and one row container; the last row holds 16 step
        // cells.
        assertEquals(15, activity.labelContainer.getChildCount());
        assertEquals(15, activity.rowContainer.getChildCount());
        assertEquals(16, ((ViewGroup) activity.rowContainer.getChildAt(14)).getChildCount());
        assertEquals("CRASH", MainActivity.drumTracks.get(8).panel.label.getText().toString());
        // The native player is expected to have failed here, so the load state is driven by
        // TestApp.reportSoundsLoaded.
        assertTrue(MainActivity.nativePlayerFailed);
        assertEquals("Loading sounds...", TestApp.text(activity, R.id.versionLabel));
        assertFalse(MainActivity.soundsLoaded);

        TestApp.reportSoundsLoaded();
        assertTrue(MainActivity.soundsLoaded);
        assertEquals("All sounds loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals("\u00A9 Example Audio Works", TestApp.text(activity, R.id.versionLabel));
    }

    @Test
    public void eachBankWaitsForItsLastSample() {
        // On a fresh activity, reporting any single one of these samples alone must leave
        // soundsLoaded false and the label unchanged.
        for (int last : new int[] {R.raw.b4_1, R.raw.b3_2, R.raw.b1_3, R.raw.b2_4, R.raw.d81_0}) {
            MainActivity activity = TestApp.open().get();
            TestApp.reportSoundsLoaded(last);
            assertFalse(MainActivity.soundsLoaded);
            assertEquals("Loading sounds...", TestApp.text(activity, R.id.versionLabel));
        }
    }

    @Test
    public void editingRowsChangesTheTrackStrings() {
        MainActivity activity = TestApp.start().get();
        PatternTrack kick = MainActivity.drumTracks.get(0);
        TestApp.click(kick.beats.get(0).enabledCheckBox);
        TestApp.click(kick.beats.get(4).enabledCheckBox);
        // beatString lists all 16 steps separated by spaces, 1 for ticked and 0 for empty.
        assertEquals("1 0 0 0 1 0 0 0 0 0 0 0 0 0 0 0", kick.beatString);

        PatternTrack vocal = MainActivity.melodyTracks.get(0);
        TrackRowView row = vocal.beats.get(2);
        row.noteSpinner.setSelection(row.noteOptions.indexOf("E4"));
        // Selection listeners run on the looper, so it must idle before the string shows the new
        // note.
        TestApp.idle();
        // Empty melody steps show as "-".
        assertEquals("- - E4 - - - - - - - - - - - - -", vocal.melodyString);
        // Notes outside C major or the vocal range are not offered.
        assertFalse(row.noteOptions.contains("C#4"));
        assertFalse(row.noteOptions.contains("C3"));

        // The index comes from the vocal row's keyNames list, so the key spinner must offer the
        // same list in the same order.
        activity.mainTrack.beats.get(1).keySpinner.setSelection(row.keyNames.indexOf("Am"));
        TestApp.idle();
        assertEquals("- Am - - - - - - - - - - - - - -", activity.mainTrack.stepString);

        // Rows are shaded by beat: a quarter note of white, then one of grey.
        assertEquals("#FFFFFFFF", kick.beats.get(3).rowColor);
        assertEquals("#FFEEEEEE", kick.beats.get(4).rowColor);
    }

    @Test
    public void rowsOfferTheNotesAndChordsOfTheChosenScale() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key", "C").putString("scale", "Phrygian").commit();
        ActivityController<MainActivity> main = TestApp.start();
        TrackRowView vocal = MainActivity.melodyTracks.get(0).beats.get(0);
        // C Phrygian has a flat third, spelt D#, so E4 must be missing.
        assertTrue(vocal.noteOptions.contains("D#4"));
        assertFalse(vocal.noteOptions.contains("E4"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key", "A").putString("scale", "Minor Penthatonic").commit();
        // Pausing and resuming makes the activity rebuild its options from the new key and scale.
        main.pause().resume();
        TrackRowView guitar = MainActivity.melodyTracks.get(1).beats.get(0);
        assertEquals(Arrays.asList("Am", "C", "Dm", "Em", "F", "G"), guitar.chordNames);
        // After compose, the first melody step must hold Am.
        TestApp.click(main.get().findViewById(R.id.melodyComposeButton));
        assertEquals("Am", main.get().melodyTrack.beats.get(0).selectedKey);
    }

    @Test
    public void spinnersOpenOnATapButNotOnADragOrALongPress() {
        TestApp.start();
        Spinner spinner = MainActivity.melodyTracks.get(0).beats.get(0).noteSpinner;
        // A 20 px horizontal move between down and up counts as a drag and must not open the
        // popup.
        touch(spinner, 10, 30);
        assertFalse(spinner.isPopupShowing());
        // The long press is consumed, returning true, yet still opens nothing.
        assertTrue(spinner.performLongClick());
        assertFalse(spinner.isPopupShowing());
        // A 2 px move counts as a tap and opens the popup.
        touch(spinner, 10, 12);
        assertTrue(spinner.isPopupShowing());
    }

    /**
     * Sends a down and an up event with the same time stamp at y = 10, then idles so any popup
     * opening is processed.
     */
    private static void touch(Spinner spinner, float downX, float upX) {
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, upX, 10, 0));
        TestApp.idle();
    }

    @Test
    public void theTrackPanelPlaysSwitchesAndSelects() {
        TestApp.start();
        PatternTrack snare = MainActivity.drumTracks.get(1);
        TestApp.click(snare.panel.label);
        // Tapping the label plays the snare's sample through drumSoundPool.
        assertTrue(shadowOf(MainActivity.drumSoundPool).wasResourcePlayed(R.raw.d38_0));

        // The toggle flips panel.on and its text, and a second click turns it back on.
        TestApp.click(snare.panel.toggleButton);
        assertFalse(snare.panel.on);
        assertEquals("OFF", snare.panel.toggleButton.getText().toString());
        TestApp.click(snare.panel.toggleButton);
        assertTrue(snare.panel.on);

        TestApp.click(snare.panel.checkBox);
        assertTrue(snare.panel.checked);
    }

    @Test
    public void theGridIsKeptForTheNextStart() {
        // Edits a drum step, a note on melody track 3, the first chord and one track switch, then
        // destroys the activity before starting a new one.
        ActivityController<MainActivity> first = TestApp.start();
        PatternTrack kick = MainActivity.drumTracks.get(0);
        TestApp.click(kick.beats.get(2).enabledCheckBox);
        TrackRowView note = MainActivity.melodyTracks.get(3).beats.get(1);
        note.noteSpinner.setSelection(note.noteOptions.indexOf("G2"));
        first.get().melodyTrack.beats.get(0).keySpinner.setSelection(note.keyNames.indexOf("F"));
        TestApp.click(MainActivity.drumTracks.get(1).panel.toggleButton);
        first.pause().stop().destroy();

        TestApp.start();
        assertTrue(MainActivity.drumTracks.get(0).beats.get(2).enabledCheckBox.isChecked());
        assertFalse(MainActivity.drumTracks.get(0).beats.get(3).enabledCheckBox.isChecked());
        assertEquals("G2", TestApp.shown(MainActivity.melodyTracks.get(3).beats.get(1)));
        // The chord set on melodyTrack row 0 is expected back on instrumentTracks index 0.
        assertEquals("F", TestApp.shown(MainActivity.instrumentTracks.get(0).beats.get(0)));
        assertFalse(MainActivity.drumTracks.get(1).panel.on);
        // Only the switched track stays off; the kick keeps its default on state.
        assertTrue(MainActivity.drumTracks.get(0).panel.on);
    }
}
