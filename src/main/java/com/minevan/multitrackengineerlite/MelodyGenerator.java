/*
 * Generates a melody and a chord progression one step at a time by weighted random draws. An
 * instance needs a settings object in the constructor and then a call to initialize before
 * anything else, because initialize creates the scale and both pairs of tracks: noteTrack with
 * chordTrack, and phraseTrack with harmonyTrack. Every later method reads and writes those tracks.
 * generateNote and applyChord pick a strategy from mode ("BASIC", "ADVANCED" or "EXPERT"). The
 * note pickers fill a candidate list from scale.notes, adding an entry several times to weight it,
 * and draw one entry uniformly. resampleNote and applyChord write the result into both tracks of a
 * pair and then refresh all four tracks in a fixed order.
 */
package com.minevan.multitrackengineerlite;

import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps all generation state in package-private fields. The tracks, bounds and weights set by
 * initialize are therefore shared by every picker, and other classes in the same package can read
 * or change them between calls.
 */
public class MelodyGenerator
 {

    /**
     * Upper limit on draws in resampleNote. With 5, a step whose current name keeps coming back is
     * redrawn at most five times, and the fifth draw is kept even if it repeats the old name.
     */
    int maxRetries = 5;

    /**
     * Pattern track created from patternCode in initialize. Every note picker reads the accent,
     * lock, approach flag, neighbours and chord of its step from this sequence, not from
     * noteTrack.
     */
    NoteSequence phraseTrack;
    /**
     * Created from phraseCode. The pickers consult it only for the sourceName fallback when a
     * distance comes out above 100, and resampleNote compares each new draw against its current
     * name.
     */
    NoteSequence noteTrack;
    /**
     * Steps created from harmonyCode and paired with noteTrack. applyChord writes the chosen
     * symbol here, and the chord-null fallback in the pickers writes the scale's first chord into
     * its step 0.
     */
    StepSequence chordTrack;
    /**
     * Steps created from styleCode and paired with phraseTrack. basicChord and expertChord read
     * previousChord of the requested step from here to decide the next chord.
     */
    StepSequence harmonyTrack;
    /**
     * Set by initialize from the root and scale name. Its notes list is the candidate pool for
     * every picker, rootNote supplies fallback names, and scaleName selects the chord lists and
     * the parent-key rule.
     */
    ScaleNotes scale;
    /**
     * Supplied to the constructor and never replaced in this class. initialize reads bounds, pitch
     * and span limits from it and publishes the two note tracks through prevPattern and pattern.
     */
    PatternTrack settings;
    /**
     * Compared with "BASIC", "ADVANCED" and "EXPERT". Any other non-null value makes generateNote
     * return a "-" note and makes applyChord write "-"; a null value throws from equals.
     */
    String mode;
    /**
     * initialize sets this to the first label from scaleChords, such as "C" for C Major or "Am"
     * for A Minor. Beat 0 of a chord progression gets this label, and the chord pickers derive the
     * parent key from it.
     */
    String rootName = "-";
    /**
     * Step count, copied from beatCount in initialize.
     */
    int beats = 4;
    /**
     * initialize overwrites both limits from settings.rhythmA and rhythmB, so these defaults only
     * hold until then. The near and approach pickers may also widen the limit for a single call
     * when the neighbours are already far apart.
     */
    int maxSpan = 12; // wider interval limit to the neighbouring notes
    int minSpan = 9; // narrower interval limit to the neighbouring notes
    /**
     * chooseFixedNote adds rootWeight, thirdWeight and fifthWeight copies of the chord root, third
     * and fifth. With the defaults 1, 2 and 1, and one note of each in reach, the third is drawn
     * with chance 2/4. initialize replaces all three from MainActivity.
     */
    int rootWeight = 1; // number of times root appears in roulette
    int thirdWeight = 2; // number of times third appears in roulette
    int fifthWeight = 1; // number of times fifth appears in roulette
    /**
     * In chooseChordTone, majorWeight sets the copies of the chord root, minorWeight those of the
     * third and seventhWeight those of the fifth. With 2, 1 and 1, the root fills half of a pool
     * holding one note of each.
     */
    int majorWeight = 2; // number of times root appears in roulette
    int minorWeight = 1; // number of times third appears in roulette
    int seventhWeight = 1; // number of times fifth appears in roulette
    /**
     * Set from settings.hasNotes in the constructor. When true, the candidate scans that call
     * inRange skip notes outside the bounds, and firstChordNote and firstWeightedNote search in
     * octave instead of octave 5.
     */
    boolean strictMode = false;
    /**
     * Inclusive limits on Note.cost(), checked by inRange. They are replaced by settings.minNote
     * and maxNote when settings.hasNotes is set, the same flag that turns strictMode on.
     */
    int lowerBound = 0;
    int upperBound = 1000;
    /**
     * initialize sets basePitch from settings.pitch and derives octave as basePitch / 12 - 1 with
     * integer division. So 72 gives 5, and every value from 60 to 71 gives 4. octave is the digit
     * appended to rootNote in fallback names such as "C5".
     */
    int basePitch = 72;
    int octave = 5;
    /**
     * Running statistics, updated by every basicNote, advancedNote and expertNote call, including
     * the rejected draws in resampleNote. averageCost is the integer mean of Note.cost() over all
     * generated notes, so two notes costing 70 and 75 give 145 / 2 = 72. The value 60 holds only
     * before the first note.
     */
    int generatedCount = 0;
    int averageCost = 60;
    int totalCost = 0;
    /**
     * Derives an octave number from the two neighbours of a step. A neighbour whose name is a
     * piece of "*-P", such as "*", "-" or "P", counts as having no pitch. With one real neighbour
     * the result is that neighbour's octave. The approach pickers use the result as the octave
     * digit when both neighbours are "*".
     */
    int transitionCost(Note prevNote, Note nextNote)
    {
        int cost = 5;
        try
        {
            // Both neighbours without pitch: the result is 5 only when lowerBound is at least 72
            // and either strictMode is off or upperBound is at least 84. Otherwise it is the
            // current octave, so with the default bounds this case returns octave.
            if (("*-P").contains(prevNote.name) && ("*-P").contains(nextNote.name))
            {

                if (strictMode == false || 84 <= upperBound)
                {
                    if (72 <= lowerBound)
                    {
                        cost = 5;
                        return cost;
                    }
                }
                cost = octave;
                return cost;

            }
            if (("*-P").contains(prevNote.name) && ("*-P").contains(nextNote.name))
            {

                if (strictMode == false || 84 <= upperBound)
                {
                    if (72 <= lowerBound)
                    {
                        cost = 5;
                        return cost;
                    }
                }
                cost = octave;
                return cost;
            }
            if ((("*-P").contains(prevNote.name) == false) && ("*-P").contains(nextNote.name))
            {
                cost = prevNote.octave;
                return cost;
            }
            if (("*-P").contains(prevNote.name) && (("*-P").contains(nextNote.name) == false))
            {
                cost = nextNote.octave;
                return cost;
            }
            // Both neighbours have a pitch: integer division rounds the mean down, so octaves 4
            // and 5 give 4.
            if ((("*-P").contains(prevNote.name) == false) && (("*-P").contains(nextNote.name) == false))
            {
                cost = (prevNote.octave + nextNote.octave) / 2;
                return cost;
            }
            cost = 4;
            if (strictMode == false || 72 <= upperBound)
            {
                if (60 <= lowerBound)
                {
                    cost = 4;
                    return cost;
                }
            }
            cost = octave;
            return cost;

        }
        catch (Exception e)
        {
            // A null neighbour throws on the name access before cost has been changed, so the
            // method falls back to 5.
            return cost;
        }
    }

    /**
     * Returns a uniform integer from min to max inclusive. nextInt(max + 1 - min) gives 0 to max -
     * min, so (1, 7) yields 1 to 7 and (3, 3) always yields 3. When max is below min the bound is
     * not positive, nextInt throws, and min is returned. A new Random is created on every call.
     */
    int randomInRange(int min, int max)
    {
        int randomNumber = min;
        try
        {
            Random generator = new Random();
            randomNumber = min + generator.nextInt((max + 1 - min));
        }
        catch (Exception e)
        {

        }
        return randomNumber;
    }

    /**
     * Picks the chord for a step from the degree of the previous chord within the parent major
     * key, using weighted draws from randomInRange. Beat 0 gets rootName. Any degree outside the
     * six handled ones, or any exception inside the try, leaves the label "-". applyChord calls
     * this in BASIC and ADVANCED mode.
     */
    Chord basicChord(int beatIndex)
    {
        String nextChordLabel = "-";
        Chord newChord = new Chord(nextChordLabel);
        // This lookup runs before the try block, so a beatIndex outside chordTrack.steps throws to
        // the caller instead of producing "-".
        Chord thisChord = chordTrack.steps.get(beatIndex);
        try
        {
            if (beatIndex == 0)
            {
                return new Chord(rootName);
            }

            // major chord of the parent key and the position of the scale inside it
            String parentMaj = rootName;
            int parentShift = 0;
            // The tests run in this order. Any name containing "Major" (e.g. "Major Penthatonic",
            // "Neapolitan Major", "MajorJ") takes the root itself as the parent key with shift 0.
            // parentShift is where the scale root sits inside the parent key. For Mixolydian,
            // rootName "G" gives diatonicChord("G", 5) = "C" with shift 7.
            if (scale.scaleName.contains("Major"))
            {
                parentMaj = rootName;
                parentShift = 0;
            }
            else if (scale.scaleName.contains("Mixolydian"))
            {
                parentMaj = diatonicChord(rootName, 5);
                parentShift = 7;
            }
            else if (scale.scaleName.contains("Lydian"))
            {
                parentMaj = diatonicChord(rootName, 7);
                parentShift = 5;
            }
            else if (scale.scaleName.contains("Dorian"))
            {
                // For Dorian, scaleChords makes rootName a minor label. "Dm" therefore takes the
                // minor branch of diatonicChord with interval 10 and gives parent "C" with shift
                // 2.
                parentMaj = diatonicChord(rootName, 10);
                parentShift = 2;
            }
            else if (scale.scaleName.contains("Phrygian"))
            {
                parentMaj = diatonicChord(rootName, 8);
                parentShift = 4;
            }
            else if (scale.scaleName.contains("Aeolian"))
            {
                parentMaj = diatonicChord(rootName, 3);
                parentShift = 9;
            }
            else if (scale.scaleName.contains("Pelog barang"))
            {
                parentMaj = diatonicChord(rootName, 10);
                parentShift = 2;
            }
            else
            {
                // A scale name matching none of the tests ends here. A rootName containing "m", as
                // scaleChords gives for the Minor scales, leads from "Am" to parent "C" through
                // diatonicChord("Am", 3), with shift 9. Any other rootName is its own parent.
                if (rootName.contains("m"))
                {
                    parentMaj = diatonicChord(rootName, 3);
                    parentShift = 9;
                }
                else
                {
                    parentMaj = diatonicChord(rootName, 0);
                    parentShift = 0;
                }
            }
            int transposeBy = 0;
            // Without a previous chord, transposeBy stays 0 and the step is treated like the
            // tonic. Otherwise the offset from the scale root plus parentShift is reduced mod 12:
            // with parentShift 9, an offset of 7 gives (7 + 9) % 12 = 4. A negative sum stays
            // negative under %, matches no case below and leaves "-".
            if (harmonyTrack.steps.get(beatIndex).previousChord != null)
            {


                transposeBy = harmonyTrack.steps.get(beatIndex).previousChord.semitonesFrom(scale.rootNote);
                transposeBy = (transposeBy + parentShift) % 12;
            }
            String rootMaj = parentMaj;

            // pick the next chord by the degree of the previous one
            int testCase = 0;
            // Tonic: the draw from 1 to 7 gives the degree 7 or degree 5 chord with chance 2/7
            // each, and degree 2, 4 or 9 with 1/7 each. With parent "C" these are "G", "F", "Dm",
            // "Em" and "Am".
            if (transposeBy == 0)
            {
                testCase = randomInRange(1, 7);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
                else if (testCase == 3 || testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }
                else if (testCase == 6)
                {
                    nextChordLabel = diatonicChord(rootMaj, 4);
                }
                else if (testCase == 7)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
            }
            // From degree 2, the next chord is degree 7 with chance 2/3 and degree 5 with chance
            // 1/3.
            if (transposeBy == 2)
            {
                testCase = randomInRange(1, 3);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
                else if (testCase == 3)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
            }
            // From degree 4, the next chord is degree 9 or degree 5 with chance 2/5 each, and
            // degree 7 with chance 1/5.
            if (transposeBy == 4)
            {
                testCase = randomInRange(1, 5);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
                else if (testCase == 3 || testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
            }
            // From degree 5, the next chord is degree 7 or degree 0 with chance 2/6 each, and
            // degree 9 or degree 2 with chance 1/6 each.
            if (transposeBy == 5)
            {
                testCase = randomInRange(1, 6);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
                else if (testCase == 3 || testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 0);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
                else if (testCase == 6)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }

            }
            // From degree 7, the chord returns to degree 0 with chance 2/5, and otherwise goes to
            // degree 9, 2 or 5 with chance 1/5 each. With parent "C", a "G" step is followed by
            // "C" 40% of the time.
            if (transposeBy == 7)
            {
                testCase = randomInRange(1, 5);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 0);
                }
                else if (testCase == 3)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
                else if (testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
            }
            // From degree 9, the three targets 2, 5 and 7 have chance 1/3 each. Degrees 1, 3, 6,
            // 8, 10 and 11 have no block and keep "-".
            if (transposeBy == 9)
            {
                testCase = randomInRange(1, 3);
                if (testCase == 1)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }
                else if (testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
                else if (testCase == 3)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
            }
        }
        catch (Exception e)
        {

        }
        // Any failure inside the try, such as a missing harmonyTrack step, arrives here with the
        // label still "-" or already chosen, and a Chord is built from that label.
        newChord = new Chord(nextChordLabel);
        return newChord;
    }

    /**
     * Applies the same parent-key rule and the same weighted tables as basicChord. applyChord uses
     * it in EXPERT mode, so changing the progression odds for that mode means editing the tables
     * in this method.
     */
    Chord expertChord(int beatIndex)
    {
        String nextChordLabel = "-";
        Chord newChord = new Chord(nextChordLabel);
        Chord thisChord = chordTrack.steps.get(beatIndex);
        try
        {
            if (beatIndex == 0)
            {
                return new Chord(rootName);
            }

            // major chord of the parent key and the position of the scale inside it
            String parentMaj = rootName;
            int parentShift = 0;
            if (scale.scaleName.contains("Major"))
            {
                parentMaj = rootName;
                parentShift = 0;
            }
            else if (scale.scaleName.contains("Mixolydian"))
            {
                parentMaj = diatonicChord(rootName, 5);
                parentShift = 7;
            }
            else if (scale.scaleName.contains("Lydian"))
            {
                parentMaj = diatonicChord(rootName, 7);
                parentShift = 5;
            }
            else if (scale.scaleName.contains("Dorian"))
            {
                parentMaj = diatonicChord(rootName, 10);
                parentShift = 2;
            }
            else if (scale.scaleName.contains("Phrygian"))
            {
                parentMaj = diatonicChord(rootName, 8);
                parentShift = 4;
            }
            else if (scale.scaleName.contains("Aeolian"))
            {
                parentMaj = diatonicChord(rootName, 3);
                parentShift = 9;
            }
            else if (scale.scaleName.contains("Pelog barang"))
            {
                parentMaj = diatonicChord(rootName, 10);
                parentShift = 2;
            }
            else
            {
                if (rootName.contains("m"))
                {
                    parentMaj = diatonicChord(rootName, 3);
                    parentShift = 9;
                }
                else
                {
                    parentMaj = diatonicChord(rootName, 0);
                    parentShift = 0;
                }
            }
            int transposeBy = 0;
            // The previous chord comes from harmonyTrack, the partner of phraseTrack, not from
            // chordTrack.
            if (harmonyTrack.steps.get(beatIndex).previousChord != null)
            {


                transposeBy = harmonyTrack.steps.get(beatIndex).previousChord.semitonesFrom(scale.rootNote);
                transposeBy = (transposeBy + parentShift) % 12;
            }
            String rootMaj = parentMaj;

            // pick the next chord by the degree of the previous one
            int testCase = 0;
            // Each block's draw range equals the sum of its weights, so every draw lands on
            // exactly one label: 7 for the tonic, 3 for degree 2, 5 for degree 4, 6 for degree 5,
            // 5 for degree 7 and 3 for degree 9.
            if (transposeBy == 0)
            {
                testCase = randomInRange(1, 7);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
                else if (testCase == 3 || testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }
                else if (testCase == 6)
                {
                    nextChordLabel = diatonicChord(rootMaj, 4);
                }
                else if (testCase == 7)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
            }
            if (transposeBy == 2)
            {
                testCase = randomInRange(1, 3);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
                else if (testCase == 3)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
            }
            if (transposeBy == 4)
            {
                testCase = randomInRange(1, 5);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
                else if (testCase == 3 || testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
            }
            if (transposeBy == 5)
            {
                testCase = randomInRange(1, 6);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
                else if (testCase == 3 || testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 0);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
                else if (testCase == 6)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }

            }
            if (transposeBy == 7)
            {
                testCase = randomInRange(1, 5);
                if (testCase == 1 || testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 0);
                }
                else if (testCase == 3)
                {
                    nextChordLabel = diatonicChord(rootMaj, 9);
                }
                else if (testCase == 4)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }
                else if (testCase == 5)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
            }
            if (transposeBy == 9)
            {
                testCase = randomInRange(1, 3);
                if (testCase == 1)
                {
                    nextChordLabel = diatonicChord(rootMaj, 2);
                }
                else if (testCase == 2)
                {
                    nextChordLabel = diatonicChord(rootMaj, 5);
                }
                else if (testCase == 3)
                {
                    nextChordLabel = diatonicChord(rootMaj, 7);
                }
            }
        }
        catch (Exception e)
        {

        }
        newChord = new Chord(nextChordLabel);
        return newChord;
    }

    /**
     * Chooses a chord for stepIndex according to mode, stores its symbol in the same step of
     * chordTrack and harmonyTrack, and then refreshes both pairs. In any other mode the "-" chord
     * is still written to both steps.
     */
    Chord applyChord(int stepIndex)
    {
        Chord newChord = new Chord("-");
        if (mode.equals("BASIC") || mode.equals("ADVANCED"))
        {
            newChord = basicChord(stepIndex);
        }
        if (mode.equals("EXPERT"))
        {
            newChord = expertChord(stepIndex);
        }
        chordTrack.steps.get(stepIndex).setChord(newChord.symbol);
        harmonyTrack.steps.get(stepIndex).setChord(newChord.symbol);

        // The refresh order matches initialize and resampleNote. For noteTrack with chordTrack,
        // and then for phraseTrack with harmonyTrack, it updates the notes, rebuilds the steps,
        // applies the steps to the notes, and finally updates the steps from the notes.
        noteTrack.updateAll();

        chordTrack.rebuild();

        noteTrack.applyPhrase(chordTrack);

        chordTrack.update(noteTrack);

        phraseTrack.updateAll();

        harmonyTrack.rebuild();

        phraseTrack.applyPhrase(harmonyTrack);

        harmonyTrack.update(phraseTrack);

        return newChord;
    }

    /**
     * Replaces the note at beatIndex with a fresh draw and returns its name. Before any draw it
     * applies each step track to its note track and merges levels on phraseTrack. It then draws
     * until the name differs from the current name in noteTrack, up to maxRetries times.
     */
    String resampleNote(int beatIndex)
    {

        noteTrack.applyPhrase(chordTrack);
        phraseTrack.applyPhrase(harmonyTrack);
        phraseTrack.mergeMinLevels();

        Note thisNote = noteTrack.notes.get(beatIndex);
        Note nextNote = new Note("-");
        // Every draw goes through generateNote and so adds to the cost statistics even when it is
        // rejected. If all five draws repeat the current name, that name is written back.
        for (int tries = 0; tries < maxRetries; tries++)
        {
            nextNote = generateNote(beatIndex);
            if (nextNote.name.equals(thisNote.name) == false)
            {
                break;
            }
        }
        // Only the name is copied into both note tracks. The returned object, which can be an
        // entry of scale.notes, is never inserted into either track.
        noteTrack.notes.get(beatIndex).setName(nextNote.name);
        phraseTrack.notes.get(beatIndex).setName(nextNote.name);


        noteTrack.updateAll();

        chordTrack.rebuild();

        noteTrack.applyPhrase(chordTrack);

        chordTrack.update(noteTrack);

        phraseTrack.updateAll();

        harmonyTrack.rebuild();

        phraseTrack.applyPhrase(harmonyTrack);

        harmonyTrack.update(phraseTrack);

        return nextNote.name;
    }

    /**
     * ADVANCED picker. Beat 0 gets a chord tone from firstChordNote. Accents 8, 4 and 2 get a
     * chord tone within maxSpan, other locked steps a chord tone within minSpan, and unlocked
     * accent 0 steps an approach or near note. Any other unlocked accent keeps the "-" note, which
     * still counts in the statistics.
     */
    Note advancedNote(int beatIndex)
    {
        // accent, locked and approach all come from phraseTrack, so the rhythm pattern, not
        // noteTrack, decides which picker runs.
        int type = phraseTrack.notes.get(beatIndex).accent;
        Note newNote = new Note("-");
        // Step 0 uses the opening picker whatever its accent or lock.
        if (beatIndex == 0)
        {
            newNote = firstChordNote(beatIndex);
        }
        else
        {
            if (type == 8 || type == 4 || type == 2)
            {
                newNote = chooseChordTone(beatIndex, false, maxSpan);
            }
            else
            {
                if (phraseTrack.notes.get(beatIndex).locked)
                {
                    newNote = chooseChordTone(beatIndex, false, minSpan);
                }
                else
                {
                    if (type == 0)
                    {
                        if (phraseTrack.notes.get(beatIndex).approach == 1) // approach note
                        {
                            // wider range on the last step or before a step with another beat type
                            int dist = maxSpan;
                            // The span stays maxSpan on the last step or when the next step's
                            // accent is above 0. A next accent of 0 or below narrows it to
                            // minSpan, so with limits 12 and 9, an approach note before such a
                            // step may lie at most 9 from its neighbours.
                            if (beatIndex != phraseTrack.notes.size() - 1)
                            {
                                int nextType = phraseTrack.notes.get(beatIndex + 1).accent;
                                if (nextType <= 0)
                                {
                                    dist = minSpan;
                                }
                            }
                            newNote = chooseApproachNote(beatIndex, false, dist);

                        }
                        else
                        {
                            newNote = chooseNearNote(beatIndex, false, minSpan);
                        }
                    }
                }
            }
        }
        // generatedCount is at least 1 after the increment, so the divisor is non-zero, and
        // integer division truncates the mean.
        generatedCount = generatedCount + 1;
        totalCost = totalCost + newNote.cost();
        averageCost = totalCost / generatedCount;
        return newNote;
    }

    /**
     * BASIC picker. Beat 0 uses firstBassNote. Accented or locked steps use chooseFixedNote with
     * the root, third and fifth weights. Unlocked accent 0 steps use chooseApproachSimple or
     * chooseScaleNote. No span argument is passed; the callees read maxSpan or minSpan themselves.
     */
    Note basicNote(int beatIndex)
    {
        int type = phraseTrack.notes.get(beatIndex).accent;
        Note newNote = new Note("-");
        if (beatIndex == 0)
        {
            newNote = firstBassNote(beatIndex);
        }
        else
        {
            if (type == 8 || type == 4 || type == 2)
            {
                newNote = chooseFixedNote(beatIndex, false);
            }
            else
            {
                if (phraseTrack.notes.get(beatIndex).locked)
                {
                    newNote = chooseFixedNote(beatIndex, false);
                }
                else
                {
                    if (type == 0)
                    {
                        if (phraseTrack.notes.get(beatIndex).approach == 1) // approach note
                        {
                            if (beatIndex != phraseTrack.notes.size() - 1)
                            {
                                int nextType = phraseTrack.notes.get(beatIndex + 1).accent;
                            }
                            newNote = chooseApproachSimple(beatIndex, false);

                        }
                        else
                        {
                            newNote = chooseScaleNote(beatIndex, false);
                        }
                    }
                }
            }
        }
        generatedCount = generatedCount + 1;
        totalCost = totalCost + newNote.cost();
        averageCost = totalCost / generatedCount;
        return newNote;
    }

    /**
     * EXPERT picker with the same dispatch as advancedNote. Beat 0 uses firstWeightedNote,
     * accented and locked steps use chooseWeightedNote with interval counts from MainActivity, and
     * accent 0 steps use chooseApproachNear or chooseNearRepeat.
     */
    Note expertNote(int beatIndex)
    {
        int type = phraseTrack.notes.get(beatIndex).accent;
        Note newNote = new Note("-");
        if (beatIndex == 0)
        {
            newNote = firstWeightedNote(beatIndex);
        }
        else
        {
            if (type == 8 || type == 4 || type == 2)
            {
                newNote = chooseWeightedNote(beatIndex, false, maxSpan);
            }
            else
            {
                if (phraseTrack.notes.get(beatIndex).locked)
                {
                    newNote = chooseWeightedNote(beatIndex, false, minSpan);
                }
                else
                {
                    if (type == 0)
                    {


                        if (phraseTrack.notes.get(beatIndex).approach == 1) // approach note
                        {
                            // wider range on the last step or before a step with another beat type
                            int dist = maxSpan;
                            // Same span rule as in advancedNote: minSpan applies only when a
                            // following step exists and its accent is 0 or below.
                            if (beatIndex != phraseTrack.notes.size() - 1)
                            {
                                int nextType = phraseTrack.notes.get(beatIndex + 1).accent;
                                if (nextType <= 0)
                                {
                                    dist = minSpan;
                                }
                            }
                            newNote = chooseApproachNear(beatIndex, false, dist);

                        }
                        else
                        {
                            newNote = chooseNearRepeat(beatIndex, false, minSpan);
                        }

                    }
                }
            }
        }
        generatedCount = generatedCount + 1;
        totalCost = totalCost + newNote.cost();
        averageCost = totalCost / generatedCount;
        return newNote;
    }

    /**
     * Dispatches one draw by mode and returns it without storing the chosen note in any track;
     * resampleNote does that. An unknown mode returns a "-" note and leaves the statistics
     * untouched.
     */
    Note generateNote(int beatIndex)
    {
        Note newNote = new Note("-");

        if (mode.equals("BASIC"))
        {
            newNote = basicNote(beatIndex);
        }
        if (mode.equals("ADVANCED"))
        {
            newNote = advancedNote(beatIndex);
        }
        if (mode.equals("EXPERT"))
        {
            newNote = expertNote(beatIndex);
        }
        return newNote;
    }

    /**
     * Lists chord labels built on the scale root: a bare note name for a major chord and an "m"
     * suffix for a minor one, with scale names matched exactly. In this class only entry 0 is
     * read; it becomes rootName and the chord used when a step has none. An unlisted name such as
     * "Aeolian" gets the six Major chords.
     */
    ArrayList scaleChords()
    {
        ArrayList chords = new ArrayList();
        ScaleNotes thisScale = scale;
        // scale is read outside the try, so calling this before initialize has set scale throws a
        // NullPointerException.
        String scaleName = thisScale.scaleName;
        String rootNote = thisScale.rootNote;

        try
        {
            // With root "C" this gives "C", "Dm", "Em", "F", "G", "Am".
            if (scaleName.equals("Major") || scaleName.equals("Major Penthatonic"))
            {
                chords.add(transpose(rootNote, 0)); // MAJOR
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 9) + "m");
            }
            else if (scaleName.equals("Minor") || scaleName.equals("Minor Penthatonic") || scaleName.equals("Melodic Minor")  || scaleName.equals("Melodic Minor Asc") )
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10));
            }

            else if (scaleName.equals("Blues"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10));
            }

            else if (scaleName.equals("Chromatic"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 6) + "m");
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 8) + "m");
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 10) + "m");
                chords.add(transpose(rootNote, 11) + "m");

                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 2));
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 4));
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 9));
                chords.add(transpose(rootNote, 10));
                chords.add(transpose(rootNote, 11));
            }

            else if (scaleName.equals("Dorian"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 10));
            }
            else if  (scaleName.equals("Phrygian"))
            {

                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10) + "m");
            }
            else if  (scaleName.equals("Lydian"))
            {
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 2));
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 11) + "m");

            }
            else if  (scaleName.equals("Mixolydian"))
            {

                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 10));
            }
            else if  (scaleName.equals("Locrian"))
            {

                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10) + "m");
            }

            else if  (scaleName.equals("Harmonics"))
            {

                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 9) + "m");
            }

            else if  (scaleName.equals("Persian"))
            {

                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 4));
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 8) + "m");
            }
            else if  (scaleName.equals("Neapolitan Minor"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 11)); // MAJOR
            }
            else if  (scaleName.equals("Neapolitan Major"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 11)); // MAJOR
            }
            else if  (scaleName.equals("Istrian"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 4) + "m");
            }
            else if  (scaleName.equals("Iwato"))
            {
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 9) + "m");
            }
            else if  (scaleName.equals("Insen"))
            {
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 7) + "m");
            }
            else if  (scaleName.equals("In"))
            {
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 9) + "m");
            }
            else if  (scaleName.equals("Hirajoshi"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 8));
            }
            else if  (scaleName.equals("Hungarian minor"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2));
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 8) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 11)); // MAJOR
                chords.add(transpose(rootNote, 11) + "m");
            }
            else if  (scaleName.equals("Flamenco"))
            {
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 8) + "m");
                chords.add(transpose(rootNote, 8));
            }
            else if  (scaleName.equals("Algerian"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2));
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 8) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 11)); // MAJOR
                chords.add(transpose(rootNote, 11) + "m");
            }
            else if  (scaleName.equals("Enigmatic"))
            {
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 4));
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 8) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10) + "m");
            }
            else if  (scaleName.equals("Half diminished"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10) + "m");
            }
            else if  (scaleName.equals("Tritone"))
            {
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 10) + "m");
            }
            else if  (scaleName.equals("Prometheus"))
            {
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 2));
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 10)); // MAJOR
            }
            else if  (scaleName.equals("Ukrainian Dorian"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2));
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 6) + "m");
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 10)); // MAJOR
            }
            else if  (scaleName.equals("MajorJ"))
            {
                chords.add(transpose(rootNote, 0)); // MAJOR
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 7));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 9) + "m");
                chords.add(transpose(rootNote, 10)); // MAJOR
            }
            else if  (scaleName.equals("MinorJ"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 5));
                chords.add(transpose(rootNote, 5) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10)); // MAJOR
                chords.add(transpose(rootNote, 10) + "m");
            }
            else if  (scaleName.equals("Pelog"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 3));
                chords.add(transpose(rootNote, 3) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 8));
                chords.add(transpose(rootNote, 10) + "m");
            }
            else if  (scaleName.equals("Pelog bem"))
            {
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 0));
                chords.add(transpose(rootNote, 1));
                chords.add(transpose(rootNote, 1) + "m");
                chords.add(transpose(rootNote, 6));
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 8));
            }
            else if  (scaleName.equals("Pelog barang"))
            {

                chords.add(transpose(rootNote, 0)); // MAJOR
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2)); // MAJOR
                chords.add(transpose(rootNote, 6) + "m");
                chords.add(transpose(rootNote, 7)); // MAJOR
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 9) + "m");

            }
            else if  (scaleName.equals("Slendro"))
            {
                chords.add(transpose(rootNote, 0)); // MAJOR
                chords.add(transpose(rootNote, 0) + "m");
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 5)); // MAJOR
                chords.add(transpose(rootNote, 7)); // MAJOR
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 9) + "m");
            }

            else if  (scaleName.equals("Acoustic"))
            {
                chords.add(transpose(rootNote, 0)); // MAJOR
                chords.add(transpose(rootNote, 2)); // MAJOR
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 6) + "m");
                chords.add(transpose(rootNote, 6)); // MAJOR
                chords.add(transpose(rootNote, 7) + "m");
                chords.add(transpose(rootNote, 9) + "m");

            }
            else
            {
                chords.add(transpose(rootNote, 0)); // MAJOR
                chords.add(transpose(rootNote, 2) + "m");
                chords.add(transpose(rootNote, 4) + "m");
                chords.add(transpose(rootNote, 5)); // MAJOR
                chords.add(transpose(rootNote, 7)); // MAJOR
                chords.add(transpose(rootNote, 9) + "m");
            }
        }
        catch (Exception e)
        {
        };
        // An exception inside the try returns the entries added so far. An empty list would make
        // the get(0) calls elsewhere in this class throw.
        return chords;
    }

    // shifts a note name by the given number of semitones; unknown names count as C
    String transpose(String rootNote, int intervalSemi)
    {
        // Two copies of the twelve sharp names let a sum up to 23 be read directly without
        // wrapping. transpose("A", 3) finds A at 9 and returns index 12, "C".
        String[] noteNames = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
        int semiNum = 0;
        int n = 0;
        try
        {

            for (n = 0; n < 24; n++)
            {
                if (noteNames[n].equals(rootNote))
                {
                    semiNum = n;
                    // Setting n to 24 ends the loop at the first match, so a found name always
                    // gets an index from 0 to 11.
                    n = 24;
                }
            }

            int tnum = semiNum + intervalSemi;

            // A sum of 24 or more, or a negative one, throws ArrayIndexOutOfBoundsException. The
            // exception is caught and the input name is returned unchanged, so transpose("B", 13)
            // returns "B".
            String newNote = noteNames[tnum];
            rootNote = newNote;
        }
        catch (Exception e)
        {
        }
        return rootNote;
    }

    /**
     * Builds the chord label at a given interval above a key label. An "m" anywhere in rootNote
     * selects the minor table and is removed before transposing. Major keys handle intervals 0, 2,
     * 4, 5, 7 and 9; minor keys handle 0, 3, 5, 7, 8 and 10, with 2 giving "-"; any other interval
     * gives "-". For example, ("C", 9) gives "Am" and ("Am", 3) gives "C".
     */
    String diatonicChord(String rootNote, int intervalSemi)
    {
        String chordLabel = "-";
        String qual = "Major";
        if (rootNote.contains("m"))
        {
            qual = "Minor";
        }
        String rootNoteShifted = rootNote.replace("m","");
        String chordRoot = transpose(rootNoteShifted, intervalSemi);

        if (qual.equals("Major"))
        {
            if (intervalSemi == 0)
            {
                return chordRoot; //MAJOR
            }

            if (intervalSemi == 2)
            {
                return chordRoot + "m"; //MINOR
            }

            if (intervalSemi == 4) // III minor
            {
                return chordRoot + "m";
            }
            if (intervalSemi == 5)
            {
                return chordRoot; // IV MAJOR
            }
            if (intervalSemi == 7)
            {
                return chordRoot; // V MAJOR
            }
            if (intervalSemi == 9) // VI minor
            {
                return chordRoot + "m";
            }
        }
        else
        {
            if (qual.equals("Minor"))
            {
                if (intervalSemi == 0) // I minor
                {
                    return chordRoot + "m";
                }
                if (intervalSemi == 2) // II dim
                {
                    return "-";
                }
                if (intervalSemi == 3) // III major
                {
                    return chordRoot;
                }
                if (intervalSemi == 5) // IV minor
                {
                    return chordRoot +"m";
                }
                if (intervalSemi == 7) // V minor
                {
                    return chordRoot +"m";
                }
                if (intervalSemi == 8) // VI major
                {
                    return chordRoot;
                }
                if (intervalSemi == 10) // VII major
                {
                    return chordRoot;
                }
            }
        }
        return chordLabel;
    }

    /**
     * Sets up all state in a required order. The scale comes first, then noteTrack and chordTrack,
     * refreshed as a pair, then phraseTrack and harmonyTrack, which are published to settings
     * before their refresh. rootName needs scale, and updateDisplayStrings needs phraseTrack.
     * Weights, bounds and spans are loaded last, and failures in updateDisplayStrings or in
     * reading MainActivity are ignored.
     */
    void initialize(String phraseCode, String harmonyCode, String root, String scaleName, String patternCode, String styleCode, String startPoint, String endPoint, int beatCount, boolean adjustPitch)
    {

        scale = new ScaleNotes(root, scaleName);
        noteTrack = new NoteSequence(phraseCode, beatCount);
        chordTrack = new StepSequence(harmonyCode, beatCount);
        noteTrack.updateAll();
        chordTrack.rebuild();
        noteTrack.applyPhrase(chordTrack);
        chordTrack.update(noteTrack);
        phraseTrack = new NoteSequence(patternCode, beatCount);
        harmonyTrack = new StepSequence(styleCode, beatCount);
        // settings holds the same objects as this generator, so later changes made by resampleNote
        // and applyChord are visible through prevPattern and pattern.
        settings.prevPattern = noteTrack;
        settings.pattern = phraseTrack;
        phraseTrack.updateAll();
        harmonyTrack.rebuild();
        phraseTrack.applyPhrase(harmonyTrack);
        harmonyTrack.update(phraseTrack);
        beats = beatCount;
        // Entry 0 of scaleChords, such as "Am" for A Minor, becomes the starting chord. This line
        // is outside any try, so an empty list throws out of initialize.
        rootName = scaleChords().get(0).toString();
        try
        {
            updateDisplayStrings();
        }
        catch (Exception e)
        {

        }
        try
        {
            // Static values from MainActivity replace the defaults used by chooseFixedNote and
            // chooseChordTone. An exception part-way leaves the remaining fields at their previous
            // values.
            rootWeight = MainActivity.rootWeight;
            thirdWeight = MainActivity.thirdWeight;
            fifthWeight = MainActivity.fifthWeight;
            majorWeight = MainActivity.majorWeight;
            minorWeight = MainActivity.minorWeight;
            seventhWeight = MainActivity.seventhWeight;
        }
        catch (Exception e)
        {
        }
        // Bounds and octave are taken from settings only when it has pitch data. Otherwise
        // lowerBound 0, upperBound 1000 and octave 5 remain. strictMode was set from the same flag
        // in the constructor.
        if (settings.hasNotes)
        {
            lowerBound = settings.minNote;
            upperBound = settings.maxNote;
            basePitch = settings.pitch;
            octave = (basePitch / 12) - 1;

        }
        // Both span limits are copied in every case, replacing the defaults of 12 and 9.
        maxSpan = settings.rhythmA;
        minSpan = settings.rhythmB;
    }

    /**
     * True when Note.cost() lies between lowerBound and upperBound inclusive. An exception, such
     * as one raised for a null note, counts as in range. Every call in this class sits behind a
     * strictMode && test, so this runs only in strict mode.
     */
    boolean inRange(Note thisNote)
    {
        boolean unlock = true;
        try
        {
            if (thisNote.cost() < lowerBound || thisNote.cost() > upperBound)
            {
                unlock = false;
            }
        }
        catch (Exception e)
        {
        }
        return unlock;
    }

    /**
     * ADVANCED picker for unlocked accent 0 steps. It gathers every scale note within maxDistance
     * of both neighbours, once each, and draws one uniformly, so chord tones and non-chord tones
     * are equally likely. With no candidate, the next neighbour's name is copied, and a
     * placeholder name becomes the scale root in octave.
     */
    Note chooseNearNote(int beatIndex, boolean match, int maxDistance)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");
        try
        {
            int cost = 5;

            cost = transitionCost(thisNote.prev, thisNote.next);
            try
            {
                // If the neighbours are already further apart than the limit, the limit widens to
                // their distance plus 4, so a distance of 14 with maxDistance 9 raises it to 18.
                // Distances of 100 or more are ignored, and a missing neighbour throws into the
                // empty catch, which keeps the limit.
                int span = thisNote.prev.distance(thisNote.next);
                if (Math.abs(span) < 100 )
                {
                    if (Math.abs(span) >= maxDistance)
                    {
                        maxDistance = Math.abs(span) + 4;
                    }
                }
            }
            catch (Exception e)
            {
            }

            // A step with no chord gets the scale's first chord. That chord is also written into
            // step 0 of chordTrack and harmonyTrack, whatever beatIndex is.
            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }

            // Each entry of scale.notes is tested separately, so the same pitch class in several
            // octaves can add several candidates.
            for (Note testNote : scale.notes)
            {
                if ((strictMode && inRange(testNote)) || strictMode == false  ) // scan for notes
                {
                    int spanA = testNote.distance(thisNote.prev);

                    // A distance above 100 is not used as an interval. The test note is instead
                    // measured against a Note built from noteTrack's sourceName at the same index.
                    if (spanA > 100)
                    {
                        spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    int spanB = testNote.distance(thisNote.next);
                    if (spanB > 100)
                    {
                        spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    if (Math.abs(spanA) <= maxDistance && Math.abs(spanB) <= maxDistance) //note fits the distance compared to prev and next

                    {
                        // Every caller in this class passes match as false, so the fits test does
                        // not filter here.
                        if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )

                        {

                            newNote.candidates.add(testNote);
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {
                if (thisNote.next != null)
                {
                    newNote.setName(thisNote.next.name);

                }
            }



            // A copied neighbour name, or the untouched "-", can be a placeholder. It becomes the
            // scale root plus octave, for example "D5" for root "D" and octave 5.
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
            if (newNote.name.equals("P"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * BASIC picker for unlocked accent 0 steps. It keeps scale notes within minSpan of both
     * neighbours whose pitch class is not the root, third or fifth of the step's chord, with no
     * strictMode filter. The empty-pool and placeholder fallbacks of chooseNearNote follow, so the
     * fallback result can still be a chord tone.
     */
    Note chooseScaleNote(int beatIndex, boolean match)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");

        try
        {
            int cost = 5;

            cost = transitionCost(thisNote.prev, thisNote.next);


            // Unlike the chord-tone pickers, this method uses thisNote.chord directly and ignores
            // locked entries in thisNote.chords.
            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }




            for (Note testNote : scale.notes)
            {
                int spanA = testNote.distance(thisNote.prev);

                if (spanA > 100)
                {
                    spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                }
                int spanB = testNote.distance(thisNote.next);
                if (spanB > 100)
                {
                    spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                }
                if (Math.abs(spanA) <= minSpan && Math.abs(spanB) <= minSpan)
                {
                    // only notes outside the chord
                    if ((testNote.pitchClass.equals(thisNote.chord.getRoot()) == false) &&
                        (testNote.pitchClass.equals(thisNote.chord.getThird()) == false) &&
                        (testNote.pitchClass.equals(thisNote.chord.getFifth()) == false))
                    {
                        if ((match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {
                if (thisNote.next != null)
                {
                    newNote.setName(thisNote.next.name);
                }
            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
            }
            if (newNote.name.equals("P"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));

            }
        }
        catch (Exception e)
        {

        }
        return newNote;
    }

    /**
     * EXPERT picker for unlocked accent 0 steps. It follows the same widening, strict filtering
     * and fallbacks as chooseNearNote, giving each scale note within maxDistance of both
     * neighbours an equal chance.
     */
    Note chooseNearRepeat(int beatIndex, boolean match, int maxDistance)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");
        try
        {
            int cost = 5;

            cost = transitionCost(thisNote.prev, thisNote.next);
            try
            {
                int span = thisNote.prev.distance(thisNote.next);
                if (Math.abs(span) < 100 )
                {
                    if (Math.abs(span) >= maxDistance)
                    {
                        maxDistance = Math.abs(span) + 4;
                    }
                }
            }
            catch (Exception e)
            {
            }

            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }

            for (Note testNote : scale.notes)
            {
                if ((strictMode && inRange(testNote)) || strictMode == false  ) // scan for notes
                {
                    int spanA = testNote.distance(thisNote.prev);

                    if (spanA > 100)
                    {
                        spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    int spanB = testNote.distance(thisNote.next);
                    if (spanB > 100)
                    {
                        spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    if (Math.abs(spanA) <= maxDistance && Math.abs(spanB) <= maxDistance)
                    {
                        if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {
                if (thisNote.next != null)
                {
                    newNote.setName(thisNote.next.name);

                }
            }

            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
            if (newNote.name.equals("P"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));

                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * ADVANCED picker for approach steps. It chooses a target from the neighbours and returns a
     * scale note that is the scale neighbour just below or just above that target and lies within
     * maxDistance of both step neighbours. If no scale note qualifies, the target itself is
     * returned.
     */
    Note chooseApproachNote(int beatIndex, boolean match, int maxDistance)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");
        try
        {
            // Used below only as the octave digit when both neighbours are "*".
            int cost = transitionCost(thisNote.prev, thisNote.next);
            try
            {
                int span = thisNote.prev.distance(thisNote.next);
                if (Math.abs(span) < 100 )
                {
                    if (Math.abs(span) >= maxDistance)
                    {
                        maxDistance = Math.abs(span) + 4;
                    }
                }
            }
            catch (Exception e)
            {
            }

            Note approach;
            try
            {
                // Target choice: with both neighbours "*", the scale root at the octave from
                // transitionCost, such as "C5". With exactly one "*", the other neighbour. With
                // neither, the next note.
                if (thisNote.prev.name.equals("*") && thisNote.next.name.equals("*"))
                {
                    approach = new Note(scale.rootNote + String.valueOf(cost));
                }
                else if (thisNote.prev.name.equals("*") == true && thisNote.next.name.equals("*") == false)
                {
                    approach = thisNote.next;
                }
                else if (thisNote.prev.name.equals("*") == false && thisNote.next.name.equals("*") == true)
                {
                    approach = thisNote.prev;
                }
                else
                {
                    approach = thisNote.next;
                }



            }
            catch (Exception e)
            {
                // A missing neighbour throws on the name access. The target then becomes the root
                // at octave, or in strictMode a Note built from the octave number.
                approach = new Note(scale.rootNote + String.valueOf(octave));
                if (strictMode )
                {
                    approach = new Note(octave);
                }

            }
            // Neighbours named "-" or "P" pass the "*" tests above and are replaced here with the
            // same fallback.
            if (approach.name.equals("-") || approach.name.equals("*") || approach.name.equals("P"))
            {
                approach = new Note(scale.rootNote + String.valueOf(octave));
                if (strictMode )
                {
                    approach = new Note(octave);
                }
            }

            for (Note testNote : scale.notes)
            {

                if ((strictMode && inRange(testNote)) || strictMode == false  ) // scan for notes
                {
                    int spanA = testNote.distance(thisNote.prev);

                    if (spanA > 100)
                    {
                        spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    int spanB = testNote.distance(thisNote.next);
                    if (spanB > 100)
                    {
                        spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    if (Math.abs(spanA) <= maxDistance && Math.abs(spanB) <= maxDistance)
                    {
                        try
                        {
                            // When the neighbours are more than 9 and less than 100 apart, match
                            // turns true. It stays true for every later test note in the loop, so
                            // from then on only notes passing fits are added.
                            int distance = thisNote.prev.distance(thisNote.next);
                            if (Math.abs(distance) > 9 && Math.abs(distance) < 100 )
                            {
                                match = true;
                            }
                        }
                        catch (Exception e)
                        {

                        }
                        // Both neighbour(scale, -1) and neighbour(scale, 1) are compared by name,
                        // so a scale note is added once for each side it matches, at most twice.
                        if (testNote.name.equals(approach.neighbour(scale, -1).name) ) // approach below
                        {


                            if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                            {
                                newNote.candidates.add(testNote);

                            }
                        }
                        if (testNote.name.equals(approach.neighbour(scale, 1).name)) // approach above
                        {

                            if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                            {
                                newNote.candidates.add(testNote);
                            }
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {

                // With no qualifying scale note the target is returned, and that can be the
                // neighbouring Note object of phraseTrack itself.
                newNote = approach;



            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
            if (newNote.name.equals("P"))
            {

                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
        }
        catch (Exception e)
        {

        }
        int testOctave = newNote.octave;
        return newNote;
    }

    /**
     * BASIC approach picker. It uses the same target rule and below-or-above search as
     * chooseApproachNote, but with the fixed maxSpan, no widening for wide leaps, no strictMode
     * filter, and a root-at-octave fallback in every mode.
     */
    Note chooseApproachSimple( int beatIndex, boolean match)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");

        try
        {
            int cost = transitionCost(thisNote.prev, thisNote.next);

            Note approach;
            try
            {
                if (thisNote.prev.name.equals("*") && thisNote.next.name.equals("*"))
                {
                    approach = new Note(scale.rootNote + String.valueOf(cost));
                }
                else if (thisNote.prev.name.equals("*") == true && thisNote.next.name.equals("*") == false)
                {
                    approach = thisNote.next;
                }
                else if (thisNote.prev.name.equals("*") == false && thisNote.next.name.equals("*") == true)
                {
                    approach = thisNote.prev;

                }
                else
                {
                    approach = thisNote.next;

                }
            }
            catch (Exception e)
            {
                approach = new Note(scale.rootNote + String.valueOf(octave));

            }
            if (approach.name.equals("-") || approach.name.equals("*") || approach.name.equals("P"))
            {
                approach = new Note(scale.rootNote + String.valueOf(octave));

            }

            for (Note testNote : scale.notes)
            {

                int spanA = testNote.distance(thisNote.prev);

                if (spanA > 100)
                {
                    spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                }
                int spanB = testNote.distance(thisNote.next);
                if (spanB > 100)
                {
                    spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                }
                if (Math.abs(spanA) <= maxSpan && Math.abs(spanB) <= maxSpan)
                {
                    try
                    {
                        int distance = thisNote.prev.distance(thisNote.next);
                        if (Math.abs(distance) > 9 && Math.abs(distance) < 100 )
                        {
                            match = true;
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    if (testNote.name.equals(approach.neighbour(scale, -1).name) ) // approach below
                    {


                        if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                        {
                            newNote.candidates.add(testNote);

                        }
                    }
                    if (testNote.name.equals(approach.neighbour(scale, 1).name)) // approach above
                    {

                        if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                }

            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {

                newNote = approach;



            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));

            }
            if (newNote.name.equals("P"))
            {

                newNote.setName(scale.rootNote + String.valueOf(octave));

            }
        }
        catch (Exception e)
        {

        }
        return newNote;

    }

    /**
     * EXPERT approach picker. It repeats chooseApproachNote step for step, including the widening
     * of maxDistance, the strictMode filter and the switch to fits checks when the neighbours are
     * more than 9 apart.
     */
    Note chooseApproachNear(int beatIndex, boolean match, int maxDistance)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");

        try
        {
            int cost = transitionCost(thisNote.prev, thisNote.next);
            try
            {
                int span = thisNote.prev.distance(thisNote.next);
                if (Math.abs(span) < 100 )
                {
                    if (Math.abs(span) >= maxDistance)
                    {
                        maxDistance = Math.abs(span) + 4;
                    }
                }
            }
            catch (Exception e)
            {
            }

            Note approach;
            try
            {
                if (thisNote.prev.name.equals("*") && thisNote.next.name.equals("*"))
                {
                    approach = new Note(scale.rootNote + String.valueOf(cost));
                }
                else if (thisNote.prev.name.equals("*") == true && thisNote.next.name.equals("*") == false)
                {
                    approach = thisNote.next;

                }
                else if (thisNote.prev.name.equals("*") == false && thisNote.next.name.equals("*") == true)
                {
                    approach = thisNote.prev;

                }
                else
                {
                    approach = thisNote.next;

                }
            }
            catch (Exception e)
            {
                approach = new Note(scale.rootNote + String.valueOf(octave));
                if (strictMode )
                {
                    approach = new Note(octave);
                }

            }
            if (approach.name.equals("-") || approach.name.equals("*") || approach.name.equals("P"))
            {
                approach = new Note(scale.rootNote + String.valueOf(octave));
                if (strictMode )
                {
                    approach = new Note(octave);
                }
            }

            for (Note testNote : scale.notes)
            {

                if ((strictMode && inRange(testNote)) || strictMode == false  ) // scan for notes
                {
                    int spanA = testNote.distance(thisNote.prev);

                    if (spanA > 100)
                    {
                        spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    int spanB = testNote.distance(thisNote.next);
                    if (spanB > 100)
                    {
                        spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    if (Math.abs(spanA) <= maxDistance && Math.abs(spanB) <= maxDistance)
                    {
                        try
                        {
                            int distance = thisNote.prev.distance(thisNote.next);
                            if (Math.abs(distance) > 9 && Math.abs(distance) < 100 )
                            {
                                match = true;
                            }
                        }
                        catch (Exception e)
                        {

                        }
                        if (testNote.name.equals(approach.neighbour(scale, -1).name) ) // approach below
                        {


                            if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                            {
                                newNote.candidates.add(testNote);

                            }
                        }
                        if (testNote.name.equals(approach.neighbour(scale, 1).name)) // approach above
                        {

                            if ( (match && testNote.fits(thisNote.prev,thisNote.next))  || match == false )
                            {
                                newNote.candidates.add(testNote);
                            }
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {

                newNote = approach;



            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
            if (newNote.name.equals("P"))
            {

                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode )
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
        }
        catch (Exception e)
        {

        }
        int testOctave = newNote.octave;
        return newNote;
    }

    /**
     * Picks the ADVANCED opening note from the chord tones of the step in a single octave. The
     * root is added twice and the third and fifth once each, so with one of each the root has
     * chance 2/4. If nothing matches, the default of root plus octave is returned.
     */
    Note firstChordNote(int beatIndex)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note(scale.rootNote + String.valueOf(octave));

        try
        {
            // Candidates come from one octave only. In strictMode that octave follows
            // settings.pitch, and with a narrow range the inRange filter may leave no candidate,
            // which keeps the default.
            int level = 5;
            if (strictMode)
            {
                level = octave;
            }
            int draw = 1;
            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }

            Chord thisChord = new Chord(thisNote.chord.symbol);
            // A locked chord in thisNote.chords overrides the step chord. The loop keeps the last
            // locked one, rebuilt from its separator field.
            for (Chord chord : thisNote.chords)
            {
                if (chord.locked)
                {
                    thisChord = new Chord(chord.separator);
                }
            }

            for (Note testNote : scale.notes)
            {
                if (  ((strictMode && inRange(testNote)) || strictMode == false))  // scan for notes
                {
                    if (testNote.octave == level)
                    {
                        if (testNote.pitchClass.equals(thisChord.getRoot()))
                        {
                            newNote.candidates.add(testNote);
                            newNote.candidates.add(testNote);
                        }
                        if (testNote.pitchClass.equals(thisChord.getThird()))
                        {
                            newNote.candidates.add(testNote);
                        }
                        if (testNote.pitchClass.equals(thisChord.getFifth()))
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }


        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * BASIC opening note. It considers chord tones in octave 5 only, regardless of strictMode or
     * the bounds, and adds the root four times, so root, third and fifth have chances 4/6, 1/6 and
     * 1/6.
     */
    Note firstBassNote(int beatIndex)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note(scale.rootNote + String.valueOf(octave));
        try
        {
            int level = 5;

            int draw = 1;
            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }

            Chord thisChord = new Chord(thisNote.chord.symbol);
            for (Chord chord : thisNote.chords)
            {
                if (chord.locked)
                {
                    thisChord = new Chord(chord.separator);
                }
            }

            for (Note testNote : scale.notes)
            {
                if ( testNote.octave == level)
                    {
                    if (testNote.pitchClass.equals(thisChord.getRoot()))
                    {
                        newNote.candidates.add(testNote);
                        newNote.candidates.add(testNote);
                        newNote.candidates.add(testNote);
                        newNote.candidates.add(testNote);
                    }
                    if (testNote.pitchClass.equals(thisChord.getThird()))
                    {
                        newNote.candidates.add(testNote);
                    }
                    if (testNote.pitchClass.equals(thisChord.getFifth()))
                    {
                        newNote.candidates.add(testNote);
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }


        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * EXPERT opening note, using the octave rule of firstChordNote but fixed counts that depend on
     * the chord quality. A "MAJOR" chord adds 33, 10 and 15 copies of root, third and fifth, so
     * the root is drawn with chance 33/58. Any other quality uses 32, 13 and 12, giving the root
     * 32/57.
     */
    Note firstWeightedNote(int beatIndex)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note(scale.rootNote + String.valueOf(octave));
        try
        {
            int level = 5;
            if (strictMode)
            {
                level = octave;
            }
            int draw = 1;
            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }

            Chord thisChord = new Chord(thisNote.chord.symbol);
            for (Chord chord : thisNote.chords)
            {
                if (chord.locked)
                {
                    thisChord = new Chord(chord.separator);
                }
            }
            for (Note testNote : scale.notes)
            {
                if (  ((strictMode && inRange(testNote)) || strictMode == false))  // scan for notes
                {
                    if (testNote.octave == level)
                    {

                        if (thisChord.quality.equals("MAJOR"))
                        {
                            if (testNote.pitchClass.equals(thisChord.getRoot()))
                            {
                                for (int i = 0; i < 33; i++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getThird()))
                            {
                                for (int i = 0; i < 10; i++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getFifth()))
                            {
                                for (int i = 0; i < 15; i++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                        }
                        else
                        {
                            if (testNote.pitchClass.equals(thisChord.getRoot()))
                            {
                                for (int i = 0; i < 32; i++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getThird()))
                            {
                                for (int i = 0; i < 13; i++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getFifth()))
                            {
                                for (int i = 0; i < 12; i++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }


        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * ADVANCED picker for accented and locked steps. Scale notes within maxDistance of both
     * neighbours that are the root, third or fifth of the step's chord, or of its last locked
     * chord, are added majorWeight, minorWeight and seventhWeight times. Each octave counts
     * separately, so two roots in reach with majorWeight 2 give four root entries.
     */
    Note chooseChordTone(int beatIndex, boolean match, int maxDistance)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");
        try
        {
            int cost = 5;

            cost = transitionCost(thisNote.prev, thisNote.next);

            try
            {
                int span = thisNote.prev.distance(thisNote.next);
                if (Math.abs(span) < 100 )
                {
                    if (Math.abs(span) >= maxDistance)
                    {
                        maxDistance = Math.abs(span) + 4;
                    }
                }
            }
            catch (Exception e)
            {
            }


            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }
            Chord thisChord = new Chord(thisNote.chord.symbol);
            for (Chord chord : thisNote.chords)
            {
                if (chord.locked)
                {
                    thisChord = new Chord(chord.separator);
                }
            }

            for (Note testNote : scale.notes)
            {
                if ((strictMode && inRange(testNote)) || strictMode == false  ) // scan for notes
                {
                    int spanA = testNote.distance(thisNote.prev);

                    if (spanA > 100)
                    {
                        spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    int spanB = testNote.distance(thisNote.next);
                    if (spanB > 100)
                    {
                        spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    if (Math.abs(spanA) <= maxDistance && Math.abs(spanB) <= maxDistance) //note fits the distance compared to prev and next
                    {

                        // A weight of 0 or less adds no copies and removes that chord tone from
                        // the draw. If all three weights are zero, the next neighbour's name is
                        // used instead.
                        if (testNote.pitchClass.equals(thisChord.getRoot()) && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false )) {
                            for (int i = 1; i <= majorWeight; i++)
                            {
                                newNote.candidates.add(testNote);
                            }
                        }
                        if (testNote.pitchClass.equals(thisChord.getThird()) && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false )) {
                            for (int i = 1; i <= minorWeight; i++)
                            {
                                newNote.candidates.add(testNote);
                            }
                        }
                        if (testNote.pitchClass.equals(thisChord.getFifth()) && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false )) {
                            for (int i = 1; i <= seventhWeight; i++)
                            {
                                newNote.candidates.add(testNote);
                            }
                        }


                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {
                if (thisNote.next != null)
                {
                    newNote.setName(thisNote.next.name);
                }
            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
            if (newNote.name.equals("P"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * BASIC picker for accented and locked steps. It works like chooseChordTone but with the fixed
     * maxSpan, no widening, no strictMode filter, and the weights rootWeight, thirdWeight and
     * fifthWeight. With the defaults 1, 2 and 1, and one note of each in reach, the draw is root
     * 1/4, third 2/4 and fifth 1/4.
     */
    Note chooseFixedNote(int beatIndex, boolean match)
    {
        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");
        try
        {
            int cost = 5;

            cost = transitionCost(thisNote.prev, thisNote.next);



            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }
            Chord thisChord = new Chord(thisNote.chord.symbol);
            for (Chord chord : thisNote.chords)
            {
                if (chord.locked)
                {
                    thisChord = new Chord(chord.separator);
                }
            }

            for (Note testNote : scale.notes)
            {
                // scan for notes
                int spanA = testNote.distance(thisNote.prev);

                if (spanA > 100)
                {
                    spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                }
                int spanB = testNote.distance(thisNote.next);
                if (spanB > 100)
                {
                    spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                }
                if (Math.abs(spanA) <= maxSpan && Math.abs(spanB) <= maxSpan)
                {

                    if (testNote.pitchClass.equals(thisChord.getRoot()) && (match && testNote.fits(thisNote.prev,thisNote.next)    || match == false )) {
                        for (int i = 1; i <= rootWeight; i++)
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                    if (testNote.pitchClass.equals(thisChord.getThird()) && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false )) {
                        for (int i = 1; i <= thirdWeight; i++)
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                    if (testNote.pitchClass.equals(thisChord.getFifth()) && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false )) {
                        for (int i = 1; i <= fifthWeight; i++)
                        {
                            newNote.candidates.add(testNote);
                        }
                    }
                }
            }

            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {
                if (thisNote.next != null)
                {
                    newNote.setName(thisNote.next.name);
                }
            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));

            }
            if (newNote.name.equals("P"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));

            }
        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * EXPERT picker for accented and locked steps. Each scale note within maxDistance of both
     * neighbours gets copies for every degree of the step's chord it matches, with separate tables
     * for "MAJOR" and for other chords. Unlike the weights loaded in initialize, these counts are
     * read from MainActivity on every call, so a change there applies from the next draw.
     */
    Note chooseWeightedNote(int beatIndex, boolean match, int maxDistance)
    {

        Note thisNote = phraseTrack.notes.get(beatIndex);
        Note newNote = new Note("-");
        try
        {
            int cost = 5;
            cost = transitionCost(thisNote.prev, thisNote.next);
            try
            {
                int span = thisNote.prev.distance(thisNote.next);
                if (Math.abs(span) < 100 )
                {
                    if (Math.abs(span) >= maxDistance)
                    {
                        maxDistance = Math.abs(span) + 4;
                    }
                }
            }
            catch (Exception e)
            {
            }

            if (thisNote.chord == null)
            {
                thisNote.chord = new Chord(scaleChords().get(0).toString());
                chordTrack.steps.get(0).setChord(thisNote.chord.symbol);
                harmonyTrack.steps.get(0).setChord(thisNote.chord.symbol);
            }

            Chord thisChord = new Chord(thisNote.chord.symbol);
            for (Chord chord : thisNote.chords)
            {
                if (chord.locked)
                {
                    thisChord = new Chord(chord.separator);
                }
            }

            for (Note testNote : scale.notes)
            {
                if ((strictMode && inRange(testNote)) || strictMode == false  ) // scan for notes
                {
                    int spanA = testNote.distance(thisNote.prev);

                    if (spanA > 100)
                    {
                        spanA = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    int spanB = testNote.distance(thisNote.next);
                    if (spanB > 100)
                    {
                        spanB = testNote.distance(new Note(noteTrack.notes.get(beatIndex).sourceName)); // fall back to the note track's source note
                    }
                    if (Math.abs(spanA) <= maxDistance && Math.abs(spanB) <= maxDistance) //note fits the distance compared to prev and next
                    {


                        if (thisChord.quality.equals("MAJOR"))
                        {



                            if (testNote.pitchClass.equals(thisChord.getRoot()) && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordRootCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getThird()) && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordThirdCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getFifth()) && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordFifthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }

                            // chord root in octave 4, used to find the other degrees
                            Note chordRoot = new Note(thisChord.getRoot() + "4");
                            // Only pitch classes are compared, so the octave of chordRoot does not
                            // change which notes match. A note that matches two tests receives
                            // both counts.
                            if (testNote.pitchClass.equals(chordRoot.transposed(11).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordMajorSeventhCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(9).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordMajorSixthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(2).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordSecondCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(5).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordFourthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(1).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordMinorSecondCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(3).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordMinorThirdCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(6).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordTritoneCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(8).pitchClass)      && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordMinorSixthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(10).pitchClass)     && (match && testNote.fits(thisNote.prev,thisNote.next) || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.majorChordMinorSeventhCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                        }
                        else
                        {

                            // This table applies to every quality other than "MAJOR". It tests
                            // offset 4 where the major table tests 3; the other eight offsets
                            // appear in both tables with their own counts.
                            if (testNote.pitchClass.equals(thisChord.getRoot())  && (match && testNote.fits(thisNote.prev,thisNote.next)    || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordRootCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getThird())  && (match && testNote.fits(thisNote.prev,thisNote.next)    || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordThirdCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(thisChord.getFifth())   && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordFifthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }

                            // chord root in octave 4, used to find the other degrees
                            Note chordRoot = new Note(thisChord.getRoot() + "4");
                            if (testNote.pitchClass.equals(chordRoot.transposed(10).pitchClass) && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false )) // minor 7th
                            {
                                for (int j = 1; j <= MainActivity.otherChordMinorSeventhCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(8).pitchClass)  && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordMinorSixthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(2).pitchClass)    && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordSecondCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(5).pitchClass)   && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordFourthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(1).pitchClass)   && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordMinorSecondCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(4).pitchClass)   && (match && testNote.fits(thisNote.prev,thisNote.next)   || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordMajorThirdCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(6).pitchClass)    && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordTritoneCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(9).pitchClass)  && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordMajorSixthCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                            if (testNote.pitchClass.equals(chordRoot.transposed(11).pitchClass)    && (match && testNote.fits(thisNote.prev,thisNote.next)  || match == false ))
                            {
                                for (int j = 1; j <= MainActivity.otherChordMajorSeventhCount; j++)
                                {
                                    newNote.candidates.add(testNote);
                                }
                            }
                        }

                    }
                }
            }

            // The pool can hold many copies of one note, for example 33, and the draw is uniform
            // over entries, so the copy counts act as weights.
            if (newNote.candidates.size() > 0 )
            {
                // pick at random
                int draw = randomInRange(1, newNote.candidates.size());
                newNote = newNote.candidates.get(draw - 1);
            }
            else
            {
                if (thisNote.next != null)
                {
                    newNote.setName(thisNote.next.name);
                }
            }
            if (newNote.name.equals("-") || newNote.name.equals("*"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
            if (newNote.name.equals("P"))
            {
                newNote.setName(scale.rootNote + String.valueOf(octave));
                if (strictMode)
                {
                    newNote.setName(scale.rootNote + String.valueOf(octave));

                }
            }
        }
        catch (Exception e)
        {

        }

        return newNote;
    }

    /**
     * Copies strength, subStrength, weight and accent of each phraseTrack note into the matching
     * settings.beats entry and rebuilds four space-separated strings, so strengths 3, 1 and 2 give
     * "3 1 2 " with a trailing space. The strings are cleared first, so an exception part-way,
     * such as phraseTrack being shorter than settings.beats, leaves only the beats before the
     * failure.
     */
    void updateDisplayStrings()
    {
        try
        {
            settings.beatLevels = "";
            settings.subLevels = "";
            settings.weights = "";
            settings.accents = "";
            for (int i = 0; i < settings.beats.size(); i++) {
                settings.beats.get(i).strength = phraseTrack.notes.get(i).strength;
                settings.beats.get(i).subStrength = phraseTrack.notes.get(i).subStrength;
                settings.beats.get(i).weight = phraseTrack.notes.get(i).weight;
                settings.beats.get(i).accent = phraseTrack.notes.get(i).accent;
                settings.beatLevels = settings.beatLevels + settings.beats.get(i).strength + " ";
                settings.subLevels = settings.subLevels + settings.beats.get(i).subStrength + " ";
                settings.weights = settings.weights + settings.beats.get(i).weight + " ";
                settings.accents = settings.accents + settings.beats.get(i).accent + " ";
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Only stores mode and settings, and settings must not be null because initialize dereferences
     * it. strictMode is taken from settings.hasNotes here and is not reassigned anywhere else in
     * this class.
     */
    public MelodyGenerator(PatternTrack melodySettings, String mode)
    {
        this.mode = mode;
        this.settings = melodySettings;

        strictMode = settings.hasNotes;

    }
}
