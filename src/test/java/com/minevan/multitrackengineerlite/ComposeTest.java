/*
 * Robolectric tests of the two compose buttons. Each test starts MainActivity through TestApp and,
 * where it needs a drum mode, key, scale or composer, commits that preference first. It then
 * clicks a compose button and inspects the static drum and melody tracks. Drum checks count the
 * ticked tracks on each grid row against fixed limits. Melody checks parse each row's note or
 * chord and compare it with the notes of the chosen key. Several tests compose more than once, so
 * each rule must hold on every run, not just the first.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /**
     * Reads the checkbox of one step row of a track; rows 0 to 15 make up the 16-step grid.
     */
    private static boolean checked(PatternTrack track, int row) {
        return track.beats.get(row).enabledCheckBox.isChecked();
    }

    @Test
    public void composeDrumsTicksDrumRowsWithinEachColumnsLimits() {
        MainActivity activity = TestApp.start().get();
        for (int run = 0; run < 5; run++) {
            TestApp.click(activity.findViewById(R.id.drumComposeButton));
            assertEquals("Drums are composed.", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(R.id.drumComposeButton).isEnabled());
            int ticked = 0;
            for (int row = 0; row < 16; row++) {
                // For one grid row, sums over every ticked drum track: the accent and accent type
                // values, and how many crash, hat-family and tom-family instruments play together.
                int accents = 0, kinds = 0, cymbals = 0, hats = 0, toms = 0;
                for (PatternTrack track : MainActivity.drumTracks) {
                    if (checked(track, row)) {
                        ticked++;
                        accents += track.accent;
                        kinds += track.accentType;
                        cymbals += track.instrument.equals("crash") ? 1 : 0;
                        hats += track.instrument.matches("ride|openhats|closedhats") ? 1 : 0;
                        toms += track.instrument.matches("tom1|tom2|floortom") ? 1 : 0;
                    }
                }
                // One step may carry at most two accent points, two accent-type points and one
                // each of crash, hat and tom; a row with both ride and closed hats ticked fails.
                assertTrue(accents <= 2 && kinds <= 2 && cymbals <= 1 && hats <= 1 && toms <= 1);
            }
            // At least one drum must be ticked somewhere in the 16 rows, so an empty pattern
            // fails.
            assertTrue(ticked > 0);
        }
    }

    @Test
    public void fillsGoToTheSelectedDrumTracksOnly() {
        // Drum mode FILL is committed before the activity starts; only tracks whose panel checkbox
        // is selected should then receive composed beats.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("drummode", "FILL").commit();
        MainActivity activity = TestApp.start().get();
        PatternTrack snare = MainActivity.drumTracks.get(1);
        // Step 5 of drum track 2 is ticked by hand while that track stays unselected, so compose
        // must leave its string exactly as it was.
        TestApp.click(MainActivity.drumTracks.get(2).beats.get(5).enabledCheckBox);
        TestApp.click(snare.panel.checkBox);
        TestApp.click(activity.findViewById(R.id.drumComposeButton));
        assertTrue(snare.beatString.contains("1"));
        assertEquals("kept, not composed", "0 0 0 0 0 1 0 0 0 0 0 0 0 0 0 0", MainActivity.drumTracks.get(2).beatString);
        // Track 0 is neither selected nor edited, so it must stay empty.
        assertFalse(MainActivity.drumTracks.get(0).beatString.contains("1"));
    }

    @Test
    public void composeMelodyWritesChordsAndNotesOfTheKeyInEachRange() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key", "D").putString("scale", "Minor").commit();
        MainActivity activity = TestApp.start().get();
        TestApp.click(activity.findViewById(R.id.melodyComposeButton));
        assertEquals("Melody is composed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.melodyComposeButton).isEnabled());

        // D natural minor spelt with sharps, as the app's note names are: A# is the sixth degree.
        List<String> dMinor = Arrays.asList("D", "E", "F", "G", "A", "A#", "C");
        assertEquals("Dm", activity.melodyTrack.beats.get(0).selectedKey);
        assertEquals("Dm", activity.mainTrack.beats.get(0).selectedKey);
        for (TrackRowView row : activity.mainTrack.beats) {
            // Key cells hold "-" for no chord or a chord name; removing every "m" turns "Dm" into
            // the root "D" for the scale check.
            assertTrue(row.selectedKey, row.selectedKey.equals("-") || dMinor.contains(row.selectedKey.replace("m", "")));
        }
        int notes = 0;
        for (PatternTrack track : MainActivity.melodyTracks) {
            for (TrackRowView row : track.beats) {
                // A leading "*" marks a chord entry in a note row; only its root is checked
                // against the key.
                if (row.selectedNote.startsWith("*")) {
                    assertTrue(row.selectedNote, dMinor.contains(new Chord(row.selectedNote.substring(1)).rootName));
                    continue;
                }
                Note note = new Note(row.selectedNote);
                // Rows whose parsed pitch is negative are skipped; every other note must be in the
                // key and inside the track's minNote to maxNote range.
                if (note.getPitch() >= 0) {
                    notes++;
                    assertTrue(row.selectedNote, dMinor.contains(note.pitchClass));
                    assertTrue(row.selectedNote, note.getPitch() >= track.minNote && note.getPitch() <= track.maxNote);
                }
            }
        }
        // At least one real note must come out, so a melody of only skipped rows and chords fails.
        assertTrue(notes > 0);
    }

    @Test
    public void chordsFollowTheKeyOfAScaleWithoutAParentMode() {
        // The six D major triads plus "-": with scale Harmonics on key D, both composer types must
        // keep every chord in this list.
        List<String> dMajor = Arrays.asList("-", "D", "Em", "F#m", "G", "A", "Bm");
        for (String composer : new String[] {"ADVANCED", "EXPERT"}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("key", "D").putString("scale", "Harmonics").putString("composertype", composer).commit();
            MainActivity activity = TestApp.start().get();
            // Three runs per composer, each overwriting the previous melody, must all pass the
            // check.
            for (int run = 0; run < 3; run++) {
                TestApp.click(activity.findViewById(R.id.melodyComposeButton));
                for (TrackRowView row : activity.melodyTrack.beats) {
                    assertTrue(composer + " " + row.selectedKey, dMajor.contains(row.selectedKey));
                }
            }
        }
    }
}
