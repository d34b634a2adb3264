/*
 * Builds and manages one row of a pattern track panel. inflateLayout picks a layout by panel type,
 * numbers the row, and wires a checkbox plus, depending on the panel, a note or key spinner. Those
 * controls store their choice in the row's fields and report it to the owning PatternTrack.
 * loadSelection turns a "root-scale" selection into the note spinner's items: it filters the
 * resource list of notes with octaves through buildScaleNotes and the track's pitch range, and for
 * a guitar track adds chord entries from buildChordNames. restoreNote and restoreKey copy a row's
 * value from a MelodyGenerator and reselect the matching spinner item, falling back to "-" when
 * nothing matches. updateRowColor shades rows by beat group and keeps the colour so applyRowColor
 * can restore it after setErrorBackground; many steps catch and drop their exceptions, so a
 * failure ends that step and leaves fields and spinners as they were.
 */
package com.minevan.multitrackengineerlite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

// One row of a track panel (drums, melody, harmony or system).
public class TrackRowView extends LinearLayout {


    /**
     * Only defers to LinearLayout; the row's children are inflated and bound in inflateLayout,
     * which the constructor calls.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Owning track: receives the collect and update callbacks and supplies the instrument name and
     * the minNote..maxNote pitch range read by loadSelection. The constructor sets it before
     * inflating, so every listener installed there can reach it.
     */
    PatternTrack listener;
    TextView numberLabel;
    CheckBox enabledCheckBox;
    /**
     * noteSpinner is set only for melody rows and keySpinner only for harmony and system rows in
     * inflateLayout; chordSpinner may be null, which selectNote and attachTouchGuard tolerate.
     */
    Spinner noteSpinner, keySpinner, chordSpinner;

    /**
     * "-" is the no-selection value; selectNote and selectKey write it back when the stored text
     * is not among the spinner items.
     */
    String selectedNote = "-";
    String selectedScale = "-";
    String selectedMode = "-";
    String selectedRoot = "-";
    String selectedChordType = "-";
    String selectedTonic = "-";
    String selectedKey = "-";


    /**
     * scaleNames starts as the full resource list of note names with octaves and, after
     * loadSelection on a guitar track, also carries the chord entries. noteOptions is the filtered
     * list the note spinner shows, beginning with "-" and "P" after loadSelection. keyNames
     * mirrors the key resource and stays null until loadSelection runs.
     */
    ArrayList scaleNames;
    ArrayList noteOptions;
    ArrayList keyNames;
    ArrayList<String> chordNames;
    boolean enabled = false;
    int rowIndex = 0;

    /**
     * Position of selectedNote in scaleNames, set by selectNote; it keeps its previous value when
     * the note is not in that list.
     */
    int scaleIndex = 0;
    boolean showHints = false;
    boolean showLabels = false;
    boolean playing = false;
    int beatCount = 1;
    int measureCount = 1;
    int weight = 0;
    int accent = 0;
    int strength = 0;
    int subStrength = 0;
    String selectedInterval = "-";
    int selectedVoicing = 0;
    String selectedBass = "-";
    ArrayList pendingNotes = new ArrayList();
    int duration = 1;

    String panelType;
    Context context;
    boolean visible = true;
    String tuningNotes = "E3,A3,B3,D4,E4,G4,A4,B4,D5,E5,F#5,G5,B5,E6";

    /**
     * Where the last ACTION_DOWN landed, shared by the touch guards of every spinner in this row.
     */
    float touchDownX = 0.0F;
    float touchDownY = 0.0F;

    /**
     * Colour string picked by updateRowColor, kept so applyRowColor can repaint the row after
     * setErrorBackground turned it red; it must stay parseable by Color.parseColor.
     */
    String rowColor = "#FFFFFFFF";

    // Take the key of this row from the stored pattern
    void restoreKey(MelodyGenerator pattern) {
        // applyChord(rowIndex).symbol gives the stored chord text for this row; if that throws,
        // the whole restore is skipped and the row keeps its current key.
        try {
            selectedKey = pattern.applyChord(rowIndex).symbol;
            // selectKey runs before collectHarmonyString so that a symbol missing from keyNames is
            // first reset to "-" and the track collects the corrected value.
            selectKey();
            listener.collectHarmonyString();
        } catch (Exception ex) {
        }
    }

    // Take the note of this row from the stored pattern
    void restoreNote(MelodyGenerator pattern) {
        // If resampleNote throws, selectedNote is untouched; a failure in collectMelodyString is
        // dropped after the row has already been updated.
        try {
            // Same order as restoreKey: selectNote may reset an unknown note to "-" before the melody
            // string is collected.
            selectedNote = pattern.resampleNote(rowIndex);
            selectNote();
            listener.collectMelodyString();
        } catch (Exception ex) {
        }
    }

    // ------------------------------------------------------------------
    // Build the list of scale notes for a key + scale (major, minor...).
    // Returns the note names separated by spaces, e.g. "C D E F ...".
    // ------------------------------------------------------------------
    String buildScaleNotes(String root, String scaleName) {
        // Two octaves of sharp-only names, 24 entries, so a root in the first octave plus a
        // position up to 12 stays inside the array; flat names are not in it.
        String notes = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B";
        String[] noteArray = notes.split(" ");
        // Holds 1-based semitone positions counted from the root: 1 is the root itself, 12 is
        // eleven semitones above it.
        ArrayList scaleNotesNumbers = new ArrayList();
        String result = "";

        // Each branch fills the position pattern for one scale name; an unmatched name leaves the
        // list empty and the method returns an empty string.
        if (scaleName.equals("Major")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Minor")) {
            // Example: positions 1,3,4,6,8,9,11 from A (index 9) land on slots
            // 9,11,12,13,15,16,18, giving "A B C D E F G".
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Major Penthatonic")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
        } else if (scaleName.equals("Minor Penthatonic")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Acoustic")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Blues")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Chromatic")) {
            // All twelve positions, so the result runs from the root up to the semitone below the
            // next root.
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Dorian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Phrygian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Lydian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Mixolydian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Locrian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Harmonics")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
        } else if (scaleName.equals("Bebop Major")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Bebop Dominant")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Gypsy")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Persian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Istrian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
        } else if (scaleName.equals("Melodic Minor")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Melodic Minor Asc")) {
            // Differs from Melodic Minor only in its fifth entry, 8 instead of 9.
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Neapolitan Minor")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Neapolitan Major")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Iwato")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Insen")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("In")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
        } else if (scaleName.equals("Hirajoshi")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
        } else if (scaleName.equals("Yo")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Hungarian minor")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Flamenco")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Algerian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Enigmatic")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("Half diminished")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Tritone")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Prometheus")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Ukrainian Dorian")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("MajorJ")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(5);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
            scaleNotesNumbers.add(11);
            scaleNotesNumbers.add(12);
        } else if (scaleName.equals("MinorJ")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Pelog")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(4);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
            scaleNotesNumbers.add(11);
        } else if (scaleName.equals("Pelog bem")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(2);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(9);
        } else if (scaleName.equals("Pelog barang")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(7);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
        } else if (scaleName.equals("Slendro")) {
            scaleNotesNumbers.add(1);
            scaleNotesNumbers.add(3);
            scaleNotesNumbers.add(6);
            scaleNotesNumbers.add(8);
            scaleNotesNumbers.add(10);
        }

        int j;
        // Scans for the first match, which can only fall in the first octave (index 0 to 11)
        // because both octaves hold the same names.
        for (j = 0; j < noteArray.length && !noteArray[j].equals(root); j++) {
            // keep looking for the root note index
        }
        // An unknown root note starts the scale at C
        if (j >= noteArray.length) {
            j = 0;
        }

        for (int i = 0; i < scaleNotesNumbers.size(); i++) {
            // Position minus one plus the root index gives the array slot; e.g. root D (j = 2)
            // with Major maps 1,3,5,6,8,10,12 to slots 2,4,6,7,9,11,13, giving "D E F# G A B C#".
            // The largest slot is 12 + 11 - 1 = 22, inside the 24 entries.
            int index = (Integer) scaleNotesNumbers.get(i) + j - 1;
            // Each note is followed by a space and the trailing one is removed by trim, so callers
            // can split the result on single spaces.
            result = result + noteArray[index] + " ";
        }

        return result.trim();
    }


    // ------------------------------------------------------------------
    // Build the list of chords belonging to a key + scale
    // ------------------------------------------------------------------
    ArrayList buildChordNames(String root, String scaleName) {
        // Chord names are note names from noteAt, with "m" appended for a minor chord and nothing
        // for a major one.
        ArrayList result = new ArrayList();
        // A null scaleName throws on the first equals, and the catch then returns an empty list.
        try {
            // The final chord of each branch is held here and appended after the branch, so every
            // branch, the default included, ends with it.
            String lastChord = null;

            if (scaleName.equals("Major") || scaleName.equals("Major Penthatonic")) {
                // Pentatonic scales share the chord list of their seven-note parent; e.g. root C
                // with Major gives offsets 0,2,4,5,7 and 9, which become C, Dm, Em, F, G and Am.
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7));
                lastChord = noteAt(root, 9) + "m";
            } else if (scaleName.equals("Minor") || scaleName.equals("Minor Penthatonic")
                || scaleName.equals("Melodic Minor") || scaleName.equals("Melodic Minor Asc")) {
                // Example: root A with Minor gives offsets 0,3,5,7,8 and 10, which noteAt turns
                // into Am, C, Dm, Em, F and G.
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("Blues")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("Chromatic")) {
                // A major then a minor chord on each of the twelve offsets, 24 entries in all;
                // loadSelection relies on this alternation when it picks every second entry.
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 4));
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 6) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 8));
                result.add(noteAt(root, 8) + "m");
                result.add(noteAt(root, 9));
                result.add(noteAt(root, 9) + "m");
                result.add(noteAt(root, 10));
                result.add(noteAt(root, 10) + "m");
                result.add(noteAt(root, 11));
                lastChord = noteAt(root, 11) + "m";
            } else if (scaleName.equals("Dorian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7) + "m");
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("Phrygian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Lydian")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 9) + "m");
                lastChord = noteAt(root, 11) + "m";
            } else if (scaleName.equals("Mixolydian")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 9) + "m");
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("Locrian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Harmonics")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 5));
                lastChord = noteAt(root, 9) + "m";
            } else if (scaleName.equals("Persian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 4));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 6));
                lastChord = noteAt(root, 8) + "m";
            } else if (scaleName.equals("Neapolitan Minor")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 11);
            } else if (scaleName.equals("Neapolitan Major")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 9) + "m");
                lastChord = noteAt(root, 11);
            } else if (scaleName.equals("Istrian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 3) + "m");
                lastChord = noteAt(root, 4) + "m";
            } else if (scaleName.equals("Iwato")) {
                // Iwato, Insen and In start from offset 1, so the root itself gets no chord in
                // these lists.
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 6));
                lastChord = noteAt(root, 9) + "m";
            } else if (scaleName.equals("Insen")) {
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 5));
                lastChord = noteAt(root, 7) + "m";
            } else if (scaleName.equals("In")) {
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 5));
                lastChord = noteAt(root, 9) + "m";
            } else if (scaleName.equals("Hirajoshi")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 3));
                lastChord = noteAt(root, 8);
            } else if (scaleName.equals("Hungarian minor")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 8) + "m");
                result.add(noteAt(root, 8));
                result.add(noteAt(root, 11));
                lastChord = noteAt(root, 11) + "m";
            } else if (scaleName.equals("Flamenco")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 8) + "m");
                lastChord = noteAt(root, 8);
            } else if (scaleName.equals("Algerian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 8) + "m");
                result.add(noteAt(root, 8));
                result.add(noteAt(root, 11));
                lastChord = noteAt(root, 11) + "m";
            } else if (scaleName.equals("Enigmatic")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 4));
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 8) + "m");
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Half diminished")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Tritone")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 7) + "m");
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Prometheus")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 9) + "m");
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("Ukrainian Dorian")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 6) + "m");
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 9) + "m");
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("MajorJ")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 9) + "m");
                lastChord = noteAt(root, 10);
            } else if (scaleName.equals("MinorJ")) {
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 5) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 8));
                result.add(noteAt(root, 10));
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Pelog")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 3));
                result.add(noteAt(root, 3) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 7) + "m");
                result.add(noteAt(root, 8));
                lastChord = noteAt(root, 10) + "m";
            } else if (scaleName.equals("Pelog bem")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 1));
                result.add(noteAt(root, 1) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 7) + "m");
                lastChord = noteAt(root, 8);
            } else if (scaleName.equals("Pelog barang")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 6) + "m");
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 7) + "m");
                lastChord = noteAt(root, 9) + "m";
            } else if (scaleName.equals("Slendro")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 0) + "m");
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7));
                result.add(noteAt(root, 7) + "m");
                lastChord = noteAt(root, 9) + "m";
            } else if (scaleName.equals("Acoustic")) {
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 2));
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 6) + "m");
                result.add(noteAt(root, 6));
                result.add(noteAt(root, 7) + "m");
                lastChord = noteAt(root, 9) + "m";
            } else {
                // None of the scales matched, so default to a major scale.
                result.add(noteAt(root, 0));
                result.add(noteAt(root, 2) + "m");
                result.add(noteAt(root, 4) + "m");
                result.add(noteAt(root, 5));
                result.add(noteAt(root, 7));
                lastChord = noteAt(root, 9) + "m";
            }
            // If an exception interrupts a branch, this line is skipped and the returned list
            // lacks the last chord.
            result.add(lastChord);
        } catch (Exception e) {
            // Keep going with whatever chords were built so far.
        }
        return result;
    }


    // Returns note name, [distance] positions away from the given note in chromatic scale
    String noteAt(String startNote, int distance) {
        // Same 24-entry two-octave table as buildScaleNotes, so a start in the first octave plus a
        // distance up to 12 stays in range.
        String[] noteNames = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B".split(" ");
        // Stays 0 when startNote is not found, such as a flat name or null, so distances are then
        // counted from C: noteAt("Db", 2) returns "D".
        int startIndex = 0;
        for (int i = 0; i < 24; i++) {
            try {
                if (noteNames[i].equals(startNote)) {
                    startIndex = i;
                    break;
                }
            } catch (Exception ex) {
                return startNote;
            }
        }
        try {
            // Example: noteAt("A", 3) finds A at 9 and returns slot 12, "C".
            return noteNames[distance + startIndex];
        } catch (Exception ex) {
            // A distance that leaves the table, such as a negative one from C or more than 12 from
            // B, returns startNote unchanged instead of failing.
            return startNote;
        }
    }


    // Colour this row red
    void setErrorBackground() {
        // Overrides the shading from updateRowColor without touching rowColor, so applyRowColor
        // can put the previous colour back.
        setBackgroundColor(Color.RED);
    }


    // Fill the note spinner for a key + scale combination
    public void loadSelection(String noteSelection_) {
        // Expects "root-scale", e.g. "D-Major"; a string without "-" throws on the second split,
        // outside any catch, and the exception reaches the caller.
        String applyNote = noteSelection_.split("-")[0];
        String applyScale = noteSelection_.split("-")[1];
        // Space-separated note names without octave, e.g. "D E F# G A B C#", used below as the
        // membership test for each note with octave.
        String notes = buildScaleNotes(applyNote, applyScale);

        // Both lists are rebuilt from resources on every call, which drops chord entries appended
        // by an earlier call before new ones are added.
        scaleNames = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.scaleNames)));
        keyNames = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.keyNames)));
        noteOptions = new ArrayList();
        // The first two options are fixed: "-" sits at index 0, which selectNote falls back to,
        // followed by "P".
        noteOptions.add("-");
        noteOptions.add("P");

        String[] noteArray = notes.split(" ");
        ListIterator iterator = scaleNames.listIterator();

        while (iterator.hasNext()) {
            String noteWithOctave = (String) iterator.next();
            // Strips the last character as the octave digit, e.g. "F#4" becomes "F#"; this assumes
            // a single-digit octave.
            String noteWithoutOctave = noteWithOctave.substring(0, noteWithOctave.length() - 1);

            // The inner loop only decides whether the note belongs to the scale; break stops after
            // the first match.
            for (int i = 0; i < noteArray.length; i++) {
                if (noteWithoutOctave.equals(noteArray[i])) {
                    // Only add notes that are inside the instrument range
                    Note note = new Note(noteWithOctave);
                    // Note supplies the pitch compared with the track's inclusive range; an
                    // in-scale note outside minNote..maxNote is left out.
                    if (note.getPitch() >= listener.minNote && note.getPitch() <= listener.maxNote) {
                        noteOptions.add(noteWithOctave);
                    }
                    break;
                }
            }
        }

        // Chord entries are added only after the iteration over scaleNames has finished, so the
        // list is not modified while the iterator walks it.
        try {
            // Only a guitar track gets chord entries; an exception here, such as a null
            // instrument, keeps whatever options were added up to that point.
            if (listener.instrument.equals("guitar")) {
                chordNames = buildChordNames(applyNote, applyScale);
                int counter = 0;
                for (String chord : chordNames) {
                    counter = counter + 1;
                    // With the chromatic scale only every second chord gets a power chord.
                    if (!MainActivity.currentScale.equals("Chromatic")
                        || MainActivity.currentScale.equals("Chromatic") && counter % 2 == 0) {
                        // Power-chord entry: every "m" is dropped and "5" appended, so "Am"
                        // becomes "*A5", and the leading "*" sets chord entries apart from note
                        // names. In Chromatic, counter 1 is "C" and is skipped, counter 2 is "Cm"
                        // and gives "*C5", so each offset yields one power chord.
                        String chordNote = "*" + chord.replace("m", "") + "5";
                        noteOptions.add(chordNote);
                        // Also appended to scaleNames so selectNote can find the chord there and
                        // set scaleIndex for it.
                        scaleNames.add(chordNote);
                    }

                    if (MainActivity.melodyEnabled) {
                        // With melody enabled the full chord name is offered too, e.g. "*Am" next
                        // to "*A5".
                        String chordNote = "*" + chord;
                        noteOptions.add(chordNote);
                        scaleNames.add(chordNote);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // Order matters: the adapter must hold the new noteOptions before selectNote looks up the
        // index to select, and selectNote must run after scaleNames gained the chord entries.
        refreshNoteSpinner();
        selectNote();
        // Runs after keyNames was reloaded above, since selectKey matches against that list.
        selectKey();
    }


    // Alternate background colour for rows and show the bar separator after the last row of a bar
    void updateRowColor() {
        try {
            // Rows become white or light grey; the chosen string is also stored in rowColor.
            int color = Color.WHITE;
            // With noteType of 4 or more, rows are shaded in groups: rowIndex * beatUnit /
            // noteType picks the group, and even groups are white. E.g. beatUnit 1 and noteType 4:
            // row 4 gives 1 (grey), row 8 gives 2 (white).
            if (MainActivity.noteType >= 4) {
                if (rowIndex * MainActivity.beatUnit / MainActivity.noteType % 2 == 0) {
                    color = Color.WHITE;
                    setBackgroundColor(color);
                    rowColor = "#FFFFFFFF";
                } else {
                    color = Color.parseColor("#FFEEEEEE");
                    setBackgroundColor(color);
                    rowColor = "#FFEEEEEE";
                }
            } else {
                // Otherwise plain alternation: even rows white, odd rows grey.
                if (rowIndex % 2 == 0) {
                    color = Color.WHITE;
                    setBackgroundColor(color);
                    rowColor = "#FFFFFFFF";
                } else {
                    color = Color.parseColor("#FFEEEEEE");
                    setBackgroundColor(color);
                    rowColor = "#FFEEEEEE";
                }
            }
        } catch (Exception ex) {
        }

        try {
            // The separator is looked up inside this row's inflated layout; if the layout has
            // none, the null result throws on use and the catch leaves the row as it is.
            LinearLayout beatRow = (LinearLayout) findViewById(R.id.beatRow);
            // Visible after the last row of each bar: with beatUnit 1, noteType 4 and beatsPerBar
            // 4, rowIndex + 1 must be a multiple of 16, so rows 15, 31 and so on show it.
            beatRow.setVisibility((rowIndex + 1) * MainActivity.beatUnit % (MainActivity.noteType * MainActivity.beatsPerBar) == 0
                ? View.VISIBLE
                : View.GONE);
        } catch (Exception ex) {
        }
    }


    // Prevent accidental spinner clicks while scrolling, and disable long-press opening the drop-down
    void attachTouchGuard(final Spinner spinner) {
        // Rows without a given spinner pass null and are left untouched.
        if (spinner == null) {
            return;
        }
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The down position is recorded for every touch so the matching ACTION_UP can
                // measure how far the finger moved.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A move of more than 4 pixels on either axis counts as a scroll and no click
                    // follows; e.g. a finger that slides 10 px vertically while the list scrolls
                    // does not open the spinner.
                    boolean isDrag = Math.abs(motionEvent.getX() - touchDownX) > 4.0F
                        || Math.abs(motionEvent.getY() - touchDownY) > 4.0F;
                    if (!isDrag) {
                        // performClick is the route by which the spinner opens, because this
                        // listener consumes every event.
                        view.performClick();
                    }
                }
                // Returning true for all events, moves and cancels included, keeps the spinner's
                // own touch handling from running.
                return true;
            }
        });
        spinner.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press keeps it from acting on the spinner.
                return true;
            }
        });
    }


    void applyRowColor() {
        // Restores the colour last chosen by updateRowColor, or the initial white when that has
        // not run.
        setBackgroundColor(Color.parseColor(rowColor));
    }


    // Select the key spinner item that matches selectedKey
    void selectKey() {
        try {
            String selection = selectedKey;
            // Looks the spinner up by id rather than using the keySpinner field; a row whose
            // layout lacks that id does nothing.
            Spinner keySpinner = (Spinner) findViewById(R.id.inlineKeySpinner);
            if (keySpinner != null) {
                // keyNames is filled by loadSelection; before that it is null and the resulting
                // exception is dropped, leaving selectedKey as is.
                ArrayList items = keyNames;
                for (int i = 0; i < items.size(); i++) {
                    if (((String) items.get(i)).equals(selection)) {
                        keySpinner.setSelection(i);
                        return;
                    }
                }
                // A key missing from the list is replaced by "-" and the spinner is set to item 0,
                // so the field and the display agree.
                selectedKey = "-";
                keySpinner.setSelection(0);
            }
        } catch (Exception ex) {
        }
    }


    // Select the note spinner item that matches selectedNote
    void selectNote() {
        try {
            String selection = selectedNote;
            // Two lists are involved: scaleNames for scaleIndex and noteOptions for the spinner
            // position, since the spinner shows only the filtered noteOptions.
            ArrayList items = noteOptions;

            // Also keep scaleIndex (the index inside the full scale list).
            for (int i = 0; i < scaleNames.size(); i++) {
                if (((String) scaleNames.get(i)).equals(selection)) {
                    scaleIndex = i;
                    break;
                }
            }

            // Then set the spinner to the index in the NoteOptions list.
            for (int i = 0; i < items.size(); i++) {
                if (((String) items.get(i)).equals(selection)) {
                    noteSpinner.setSelection(i);
                    return;
                }
            }
            // A note not offered in noteOptions, e.g. one outside the instrument range after a key
            // change, is reset to "-"; if chordSpinner is null, the exception comes after
            // selectedNote and noteSpinner were already reset.
            selectedNote = "-";
            noteSpinner.setSelection(0);
            chordSpinner.setSelection(0);
        } catch (Exception ex) {
        }
    }


    // Fill the note spinner with the items in the NoteOptions list
    void refreshNoteSpinner() {
        try {
            // The adapter goes to the spinner found by id, while the null check is on the
            // noteSpinner field, which only melody rows set; other rows skip the rebuild.
            Spinner spinner = (Spinner) findViewById(R.id.inlineNoteSpinner);
            if (noteSpinner != null) {
                // A new adapter over noteOptions replaces the one built from the full resource
                // list in inflateLayout, so the spinner then shows only in-scale, in-range notes
                // and chord entries.
                ArrayAdapter adapter = new ArrayAdapter(getContext(),
                    android.R.layout.simple_spinner_item,
                    noteOptions);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Runs from the constructor, so rowIndex, listener and panelType must already be set; the
     * context field is not yet assigned, hence the parameter is used.
     */
    void inflateLayout(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // An unknown panelType inflates nothing, the following lookups return null, and the
            // outer catch ends the setup early; only the touch-guard block afterwards still runs.
            if (panelType.equals("drums")) {
                inflater.inflate(R.layout.layout_drum_track_row, this);
            } else if (panelType.equals("melody")) {
                inflater.inflate(R.layout.layout_melody_track_row, this);
            } else if (panelType.equals("harmony")) {
                inflater.inflate(R.layout.layout_harmony_track_row, this);
            } else if (panelType.equals("system")) {
                inflater.inflate(R.layout.layout_system_track_row, this);
            }

            setBackgroundColor(Color.WHITE);

            numberLabel = (TextView) findViewById(R.id.rowNumberLabel);
            // Displayed numbers are 1-based: row index 0 shows "1".
            numberLabel.setText(String.valueOf(rowIndex + 1));

            // On/off checkbox of the row
            try {
                // Own try, so a layout without the checkbox still gets its spinners set up.
                enabledCheckBox = (CheckBox) findViewById(R.id.rowEnabledCheckBox);
                enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Copies the box state into the enabled field before notifying the track
                        // through updateBeatString, so the track reads the new value.
                        enabled = enabledCheckBox.isChecked();
                        listener.updateBeatString();
                    }
                });
            } catch (Exception ex) {
            }

            // Melody note spinner
            try {
                if (panelType.equals("melody")) {
                    noteSpinner = (Spinner) findViewById(R.id.inlineNoteSpinner);
                    // Starts with the full resource list of note names; loadSelection later swaps
                    // in the filtered noteOptions through refreshNoteSpinner.
                    ArrayAdapter adapter = ArrayAdapter.createFromResource(
                        context,
                        R.array.scaleNames,
                        android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    noteSpinner.setAdapter(adapter);
                    noteSpinner.setSelection(0);
                    noteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            try {
                                // Stores the shown text, so selectedNote holds a note name, "-",
                                // "P" or a "*" chord entry, whichever list the adapter currently
                                // holds.
                                selectedNote = parent.getItemAtPosition(pos).toString();
                                listener.collectMelodyString();
                            } catch (Exception ex) {
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            } catch (Exception ex) {
            }

            // Harmony key spinner
            if (panelType.equals("harmony") || panelType.equals("system")) {
                // Harmony and system rows share the key spinner; this block has no inner try, so a
                // layout without inlineKeySpinner ends the setup through the outer catch.
                keySpinner = (Spinner) findViewById(R.id.inlineKeySpinner);
                ArrayAdapter adapter = ArrayAdapter.createFromResource(
                    context,
                    R.array.keyNames,
                    android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                keySpinner.setAdapter(adapter);
                keySpinner.setSelection(0);
                keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Unlike the note listener, this callback does not catch exceptions from
                        // collectHarmonyString.
                        selectedKey = parent.getItemAtPosition(pos).toString();
                        listener.collectHarmonyString();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        } catch (Exception ex) {
        }

        // All spinners get touch protection
        try {
            // A row without one of these spinners passes null, which attachTouchGuard skips.
            attachTouchGuard(noteSpinner);
            attachTouchGuard(keySpinner);
            attachTouchGuard(chordSpinner);
        } catch (Exception ex) {
        }
    }

    /**
     * Fields are assigned before inflateLayout because the layout choice reads panelType and the
     * listeners it installs call listener.
     */
    public TrackRowView(Context context, int rowIndex_, PatternTrack listener_, String panelType_) {
        super(context);
        rowIndex = rowIndex_;
        listener = listener_;
        panelType = panelType_;
        inflateLayout(context);
        // Assigned after inflation; inflateLayout works from its parameter, not from this field.
        this.context = context;
    }
}
