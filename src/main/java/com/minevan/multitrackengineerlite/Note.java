/*
 * Models a pitch parsed from a note name, with transposition, intervals and scale neighbours, and
 * also carries the per-step data that NoteSequence fills in. The pitch fields are derived from the
 * name only in setName, which every constructor goes through. The step fields are separate from
 * the name, and a Note made by transposed or transpose starts with fresh step data.
 */
package com.minevan.multitrackengineerlite;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A pitch, or one step of a NoteSequence. Names are sharp-only pitch classes with one octave
 * digit, such as "C#4". "-", "P", "*" and any name that is not a pitch are placeholders: they have
 * no pitch, their pitch class is "" and getPitch() gives -1. Pitches are numbered as
 * PatternTrack.noteToMidi numbers them, (octave + 1) * 12 + pitch class: "C4" is 60, and the
 * 24 to 83 of ScaleNotes run from "C1" to "B5".
 */
public class Note {

    /**
     * A name's index here is its pitch class number, C being 0 and B 11; setName and Note(int)
     * rely on this.
     */
    static final String[] PITCH_CLASSES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * Returned by distance when a neighbour is missing; callers treat anything over 100 as no
     * interval and fall back to another note.
     */
    static final int NO_DISTANCE = 1000;

    /**
     * setName sets name, symbol, noteSymbol and midiNumber to the same string; transpose
     * afterwards shortens only name.
     */
    String name = "-";
    String symbol = "-";
    String noteSymbol = "-";
    /**
     * The name the note was built with. setName does not change it.
     */
    String sourceName = "-";
    String pitchClass = "";
    String rootName = "";
    int octave = -1;
    /**
     * The full name with octave, for chord tones too, whose name is only the pitch class. It is
     * the key the sound maps use and what noteToMidi reads.
     */
    String midiNumber = "-";
    private int pitch = -1;

    // Step data of a NoteSequence, filled by its updateAll and applyPhrase.
    int resolution = 0;
    int index = 0;
    int duration = 1;
    int strength = 0;
    int subStrength = 0;
    int weight = 0;
    int accent = 0;
    int approach = 0;
    boolean locked = false;
    boolean sounding = false;
    boolean hasChord = false;
    Note prev;
    Note next;
    Chord chord;
    ArrayList<Chord> chords = new ArrayList<Chord>();
    String chordName = "-";
    String lastSymbol = "-";
    String lastChordName = "-";
    /**
     * The notes a picker collects before drawing one.
     */
    ArrayList<Note> candidates = new ArrayList<Note>();

    /**
     * sourceName is set after setName, so it holds the constructor's argument.
     */
    public Note(String name) {
        setName(name);
        sourceName = name;
    }

    /**
     * Splits the number into pitch class and octave with floor arithmetic: 61 gives "C#4" and 24
     * gives "C1". Only one octave digit is parsed, so 132 and above give names such as "C10",
     * which become placeholders.
     */
    public Note(int pitch) {
        this(PITCH_CLASSES[Math.floorMod(pitch, 12)] + (Math.floorDiv(pitch, 12) - 1));
    }

    public Note(String symbol, int resolution) {
        this(symbol);
        this.resolution = resolution;
    }

    /**
     * Renames the note in place, its symbol and pitch with it.
     */
    void setName(String newName) {
        name = newName;
        symbol = newName;
        noteSymbol = newName;
        midiNumber = newName;
        pitch = -1;
        pitchClass = "";
        octave = -1;
        // Strips a leading letter and an optional sharp; what remains must be one digit,
        // optionally preceded by a minus. "C#4" leaves "4" and the prefix "C#", which is class 1
        // and pitch 61. "Db4" leaves "b4", and "-" matches nothing, so both stay placeholders.
        String digits = newName.replaceFirst("^[A-G]#?", "");
        int pc = Arrays.asList(PITCH_CLASSES).indexOf(newName.substring(0, newName.length() - digits.length()));
        if (pc >= 0 && digits.matches("-?\\d")) {
            pitchClass = PITCH_CLASSES[pc];
            octave = Integer.parseInt(digits);
            pitch = (octave + 1) * 12 + pc;
        }
        rootName = pitchClass;
    }

    int getPitch() {
        return pitch;
    }

    /**
     * The pitch number, which the generator keeps within its lower and upper bounds.
     */
    int cost() {
        return pitch;
    }

    /**
     * The note the given number of semitones away. A placeholder stays itself.
     */
    Note transposed(int semitones) {
        // Either way the result is a new Note, and no step data is carried over.
        return pitch < 0 ? new Note(name) : new Note(pitch + semitones);
    }

    /**
     * A chord tone: the note the given number of semitones away, named by its pitch class alone,
     * with the full name in midiNumber. A major third from "A2" is "C#" and "C#3".
     */
    Note transpose(int semitones) {
        Note tone = transposed(semitones);
        // Only name is cut; symbol and midiNumber keep the full name. For A2, 45 + 4 is 49.
        tone.name = tone.pitchClass;
        return tone;
    }

    /**
     * Semitones from this note up to the other. A missing neighbour (null) gives NO_DISTANCE. A
     * placeholder neighbour is a step not chosen yet and sets no limit: 0.
     */
    int distance(Note other) {
        if (other == null) {
            return NO_DISTANCE;
        }
        if (pitch < 0 || other.pitch < 0) {
            return 0;
        }
        // C4 to E4 gives 4, and E4 to C4 gives -4.
        return other.pitch - pitch;
    }

    /**
     * True when the note lies between its two neighbours, either way round. Without two pitched
     * neighbours there is no span to keep to, and every note fits.
     */
    boolean fits(Note before, Note after) {
        if (before == null || after == null || before.pitch < 0 || after.pitch < 0) {
            return true;
        }
        // With neighbours C4 (60) and G4 (67), E4 (64) fits and A4 (69) does not.
        return pitch >= Math.min(before.pitch, after.pitch) && pitch <= Math.max(before.pitch, after.pitch);
    }

    /**
     * The scale note one step below (direction -1) or above (1) this note. Past either end of the
     * scale, or for a placeholder, there is none and "-" is returned.
     */
    Note neighbour(ScaleNotes scale, int direction) {
        Note found = new Note("-");
        // Upward, it returns the first higher note in scale order. Downward, it keeps the last
        // lower note it sees. Both are the nearest note only when scale.notes runs upward.
        for (Note n : scale.notes) {
            if (pitch >= 0 && (direction < 0 ? n.pitch < pitch : n.pitch > pitch)) {
                if (direction > 0) {
                    return n;
                }
                found = n;
            }
        }
        return found;
    }
}
