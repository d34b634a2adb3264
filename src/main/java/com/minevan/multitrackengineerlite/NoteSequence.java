/*
 * Turns a melody, one symbol per step, into Note objects and derives step data from their order.
 * updateAll runs the passes in the order they need, and applyPhrase runs updateAll before pairing
 * each note with a chord step of a StepSequence. The readout strings are rebuilt on every pass,
 * with one value per note. mergeMaxLevels and mergeMinLevels exchange accents with
 * MainActivity.harmonyCheckedList, which onCreate sizes to one entry per row and the melody button
 * zeroes before each composition. Several tracks can therefore raise shared levels and then read
 * them back.
 */
package com.minevan.multitrackengineerlite;

import java.util.ArrayList;

/**
 * Parses a space-separated melody into Note objects and derives durations, metric levels, accents
 * and neighbour links. "-" and "P" mark steps with no new sound, and only "-" lengthens the note
 * before it.
 */
public class NoteSequence {

    /**
     * symbols is rebuilt by computeDurations and the other four by computeLevels; each is
     * space-separated and ends with a space.
     */
    String symbols = "";
    String beatLevels = "";
    String subLevels = "";
    String weights = "";
    String accents = "";
    /**
     * A note's position in this list is its step number.
     */
    ArrayList<Note> notes = new ArrayList<Note>();

    /**
     * An index out of range yields a fresh Note("-") instead of an exception, so callers always
     * get a non-null note.
     */
    Note getNote(int index) {
        // The fresh placeholder is not added to notes, so any change made to it is lost.
        Note note = new Note("-");
        try {
            note = notes.get(index);
        } catch (Exception e) {
        }
        return note;
    }

    /**
     * Order matters. computeLevels reads the durations set just before and writes each note's
     * index, which linkNeighbours and fillStepLists rely on.
     */
    void updateAll() {
        computeDurations();
        computeLevels();
        linkNeighbours();
        propagateSymbols();
    }

    /**
     * Steps are paired with notes by position, so pss.steps may not be longer than notes. A "-" or
     * "P" step keeps the last real chord on its note but sets hasChord false; before any real
     * chord the note gets null.
     */
    void applyPhrase(StepSequence pss) {
        // Runs first so that durations, indexes and links are current before chords are attached.
        updateAll();
        // Counts steps, so step k is paired with note k.
        int lastIndex = 0;

        // Holds the latest real chord, which is handed on to later "-" and "P" steps.
        Chord lastStep = null;
        for (Chord s : pss.steps) {
            if (s.symbol.equals("-") || s.symbol.equals("P")) {
                notes.get(lastIndex).hasChord = false;
                Note n = notes.get(lastIndex);
                if (lastStep != null) {
                    n.chord = lastStep;
                } else {
                        n.chord = null;
                }
            } else {
                notes.get(lastIndex).hasChord = true;
                notes.get(lastIndex).chord = s;
                lastStep = s;
            }
            lastIndex += 1;
        }
        // Runs after updateAll, because each note's span comes from its index and duration.
        fillStepLists(pss);
    }

    /**
     * Collects, for each note, the steps it spans (index to index+duration-1), skipping "-" and
     * "P" separators. Held notes have duration -1 and so get an empty list. pss.steps must reach
     * the end of the last note's span.
     */
    void fillStepLists(StepSequence pss) {
        for (Note n : notes) {
            // Cleared first, so calling this again does not duplicate entries.
            n.chords.clear();
            for (int i = n.index; i < n.index + n.duration; i++) {
                // Tests the step's separator field rather than its symbol.
                if (!pss.steps.get(i).separator.equals("-") && !pss.steps.get(i).separator.equals("P")) {
                    n.chords.add(pss.steps.get(i));
                }
            }
        }
    }

    /**
     * Each note records the latest sounding symbol and chord name at or before it. Notes before
     * the first sounding one get "-".
     */
    void propagateSymbols() {
        String propSymbol = "-";
        String propChord = "-";
        for (int i = 0; i < notes.size(); i++) {
            if (!notes.get(i).symbol.equals("-") && !notes.get(i).symbol.equals("P")) {
                propSymbol = notes.get(i).symbol;
                propChord = notes.get(i).chordName;
            }
            notes.get(i).lastSymbol = propSymbol;
            notes.get(i).lastChordName = propChord;
        }
    }

    /**
     * A sounding note lasts 1 plus the number of "-" directly after it, and "P" ends it without
     * adding. For "C - - P D", C gets 3, the two "-" and P get -1, and D gets 1. Index 0 always
     * gets a duration, so "- - C" gives 2 to the first "-". symbols is rebuilt with a trailing
     * space.
     */
    void computeDurations() {
        int sz = notes.size();
        int[] durations = new int[sz];
        int counter = 0;
        symbols = "";
        try {
            for (int i = 0; i < sz; i++) {
                symbols += notes.get(i).symbol + " ";
                // the first note always gets a duration, even when it is a rest
                if ((notes.get(i).symbol.equals("-") || notes.get(i).symbol.equals("P")) && i != 0) {
                    notes.get(i).duration = -1;
                } else {
                    counter = 1;
                    // Counting stops at the first step that is not "-", so both "P" and the next
                    // note end the current note.
                    for (int j = i + 1; j < sz; j++) {
                        if (notes.get(j).symbol.equals("-")) {
                            counter++;
                        } else {
                            notes.get(i).duration = counter;
                            break;
                        }
                    }
                    // Also covers the last note, where the loop ends without reaching break: "C -
                    // -" at the end of the melody gives C a duration of 3.
                    notes.get(i).duration = counter;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Strength comes from the note's place among resolution steps, split into quarters. With
     * resolution 16, steps 0-3 get 4, 4-7 get 1, 8-11 get 2 and 12-15 get 0. A resolution of 0 or
     * below sets no strength.
     */
    void computeLevels() {
        // Reset so that each call rebuilds the readouts rather than appending to them.
        beatLevels = "";
        subLevels = "";
        weights = "";
        accents = "";

        for (int i = 0; i < notes.size(); i++) {
            notes.get(i).index = i;

            try {
                if (notes.get(i).resolution > 2) {
                    // i is the note's position in the whole sequence, so i % resolution starts
                    // over every resolution steps, and the quarter bounds use integer division.
                    // With resolution 6 the bounds are 1, 3 and 4: step 0 gets 4, steps 1-2 get 1,
                    // step 3 gets 2 and steps 4-5 get 0.
                    if (i % notes.get(i).resolution < notes.get(i).resolution/4 ) {
                        notes.get(i).strength = 4;
                    } else if (i % notes.get(i).resolution < (2*notes.get(i).resolution)/4) {
                            notes.get(i).strength = 1;
                    } else if (i % notes.get(i).resolution >=  (3*notes.get(i).resolution)/4) {
                        if (i % notes.get(i).resolution < (4*notes.get(i).resolution)/4) {
                            notes.get(i).strength = 0;
                        }
                    } else {
                        notes.get(i).strength = 2;
                    }
                }
                else if (notes.get(i).resolution == 2) {
                    // A resolution of 2 alternates: even steps get 4 and odd steps get 2.
                    if (i % notes.get(i).resolution == 0) {
                        notes.get(i).strength = 4;
                    }
                    else {
                        notes.get(i).strength = 2;
                    }
                }
                else if (notes.get(i).resolution == 1) {
                    // With resolution 1 every step is strong.
                    notes.get(i).strength = 4;
                }


                // From 16 up, positions 0, 2, 1 and 3 within each group of 4 give 4, 2, 1 and 0.
                // Resolution 8 alternates 4 and 2, 2 or less gives 4, and any other value leaves
                // subStrength unchanged.
                if (notes.get(i).resolution >= 16) {
                    if (i % 4 == 0) {
                        notes.get(i).subStrength = 4;
                    }
                    else if (i % 4 == 2) {
                        notes.get(i).subStrength = 2;
                    }
                    else if (i % 4 == 1 ) {
                        notes.get(i).subStrength = 1;
                    }
                    else  {
                        notes.get(i).subStrength = 0;
                    }
                }

                else if (notes.get(i).resolution == 8) {
                    if (i % 2 == 0) {
                        notes.get(i).subStrength = 4;
                    }
                    else {
                        notes.get(i).subStrength = 2;
                    }
                }
                else if (notes.get(i).resolution <= 2) {
                    // Reached for resolutions of 2 or less. Resolutions 3 to 7 and 9 to 15 match
                    // no branch and keep their subStrength, which is 0 for a new note.
                    notes.get(i).subStrength = 4;
                }


                // Weight combines both levels; for example 4 and 4 give 8, and 2 and 4 give 4. A
                // pair outside these values leaves the previous weight.
                if (notes.get(i).strength == 4 && notes.get(i).subStrength == 4) {
                    // With resolution 16, step 0 has both levels at 4 and weight 8, step 4 has 1
                    // and 4 and weight 2, and step 8 has 2 and 4 and weight 4.
                    notes.get(i).weight = 8;
                }         else if (notes.get(i).strength == 4 && notes.get(i).subStrength == 2) {
                    notes.get(i).weight = 4;
                }       else if (notes.get(i).strength == 4 && notes.get(i).subStrength == 1) {
                    notes.get(i).weight = 4;
                }       else if (notes.get(i).strength == 4 && notes.get(i).subStrength == 0) {
                    notes.get(i).weight = 2;
                }       else if (notes.get(i).strength == 2 && notes.get(i).subStrength == 4) {
                    notes.get(i).weight = 4;
                }       else if (notes.get(i).strength == 2 && notes.get(i).subStrength == 2) {
                    notes.get(i).weight = 2;
                }       else if (notes.get(i).strength == 2 && notes.get(i).subStrength == 1) {
                    notes.get(i).weight = 2;
                }       else if (notes.get(i).strength == 2 && notes.get(i).subStrength == 0) {
                    notes.get(i).weight = 0;
                }       else if (notes.get(i).strength == 1 && notes.get(i).subStrength == 4) {
                    notes.get(i).weight = 2;
                }       else if (notes.get(i).strength == 1 && notes.get(i).subStrength == 2) {
                    notes.get(i).weight = 0;
                }       else if (notes.get(i).strength == 1 && notes.get(i).subStrength == 1) {
                    notes.get(i).weight = 0;
                }       else if (notes.get(i).strength == 1 && notes.get(i).subStrength == 0) {
                    notes.get(i).weight = 0;
                }       else if (notes.get(i).strength == 0 && notes.get(i).subStrength == 4) {
                    notes.get(i).weight = 2;
                }       else if (notes.get(i).strength == 0 && notes.get(i).subStrength == 2) {
                    notes.get(i).weight = 0;
                }       else if (notes.get(i).strength == 0 && notes.get(i).subStrength == 1) {
                    notes.get(i).weight = 0;
                }       else if (notes.get(i).strength == 0 && notes.get(i).subStrength == 0) {
                    notes.get(i).weight = 0;
                }

                notes.get(i).accent = 0;

            }
            catch (Exception e) {};
        }

        // A note's accent is the highest weight over the steps it spans, and held notes keep the 0
        // set above. With resolution 16, a note at step 7 lasting 2 spans weights 0 and 4, so its
        // accent is 4. Duration counts only existing notes, so j stays in range.
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).duration != -1) {
                int wloc =notes.get(i).weight;
                // The span starts at the note itself, so a note lasting one step gets its own
                // weight as its accent.
                for (int j = i; j <= i + notes.get(i).duration - 1; j++) {
                    if (notes.get(j).weight > wloc) {
                        wloc = notes.get(j).weight;
                    }
                }
                notes.get(i).accent = wloc;
            }
            // One value per note, space-separated, in note order.
            beatLevels += String.valueOf(notes.get(i).strength) + " ";
            subLevels += String.valueOf(notes.get(i).subStrength) + " ";
            weights += String.valueOf(notes.get(i).weight) + " ";
            accents += String.valueOf(notes.get(i).accent) + " ";
        }


    }

    /**
     * Raises each entry of MainActivity.harmonyCheckedList to the accent of the note that starts
     * there, skipping held notes. A failed read at one index, such as one past the end of the list,
     * skips only that index.
     */
    void mergeMaxLevels() {
                // When several tracks are merged in turn, each entry ends as the largest accent
                // that any of them starts on that row. An entry of 2 with an accent of 4 becomes
                // 4, and an entry of 4 with an accent of 2 stays 4.
                try {
                    for (int i = 0; i < notes.size(); i++) {
                        if (notes.get(i).duration != -1) {
                            try {
                                int comparedLevel = MainActivity.harmonyCheckedList.get(i);
                                if (comparedLevel < notes.get(i).accent)
                                    MainActivity.harmonyCheckedList.set(i, notes.get(i).accent);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {};
    }

    /**
     * The reverse merge: each sounding note's accent becomes the larger of its own value and the
     * list's entry. The list is left unchanged, and a failed read skips only that index.
     */
    void mergeMinLevels() {
        // An entry of 8 with an accent of 4 gives the note an accent of 8; an entry of 2 leaves
        // the accent at 4.
        try {
            for (int i = 0; i < notes.size(); i++) {
                if (notes.get(i).duration != -1) {
                    try {
                        int comparedLevel = MainActivity.harmonyCheckedList.get(i);
                        if (comparedLevel > notes.get(i).accent)
                            notes.get(i).accent = MainActivity.harmonyCheckedList.get(i);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {};
    }



    /**
     * Chains sounding notes through prev and next in order. Non-sounding notes are
     * only marked and keep any earlier links. This needs the index set by computeLevels.
     */
    void linkNeighbours() {
        // Ends as the index of the last sounding note, which the second loop links back to the
        // first.
        int lastSoundingIndex = 0;
        Note lastSounding = null;
        for (Note n : notes) {
            if (n.symbol.equals("-") || n.symbol.equals("P")) {
                n.sounding = false;
            }  else {
                lastSoundingIndex = n.index;
                n.sounding = true;
                // The first sounding note gets no prev from this loop.
                if (lastSounding != null) {
                    lastSounding.next = n;
                    n.prev = lastSounding;
                }
                lastSounding = n;
            }
        }
        // the last sounding note wraps around to the first one
        for (Note n : notes) {
            // With a single sounding note, it becomes its own next note. With none, nothing is
            // linked.
            if (!n.symbol.equals("-") && !n.symbol.equals("P")) {
                // In "C - E", C.next is E and E.prev is C, and this line sets E.next to C; C.prev
                // is not set to E.
                notes.get(lastSoundingIndex).next = n;
                break;
            }
        }


    }


    /**
     * Splits on single spaces, so doubled spaces give empty symbols, which count as sounding
     * notes; an empty string gives one such note. All notes share one resolution.
     */
    public NoteSequence(String melody, int resolution) {
        // split drops trailing empty strings, so a trailing space, such as the one symbols ends
        // with, adds no note, while a leading space adds one empty symbol. "C - D " gives three
        // notes.
        String[] tokens = melody.split(" ");
        for (String s : tokens) {
            Note n = new Note(s, resolution);
            notes.add(n);
        }
    }

    /**
     * Copies only symbol and resolution, so derived fields must be recomputed by updateAll.
     */
    public NoteSequence(ArrayList source) {

        // The list is raw: each element is cast to Note, and any other element throws
        // ClassCastException.
        for (Object o : source) {
            Note n = (Note) o;
            Note copy = new Note(n.symbol, n.resolution);
            notes.add(copy);
        }

    }

}
