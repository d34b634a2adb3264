/*
 * Holds a row of Chord steps parsed from a space-separated string and derives timing data for each
 * one. The constructor makes one Chord per token. rebuild runs four passes in a fixed order:
 * computeSpans sets each step's duration, which the second loop of computeLevels needs,
 * linkNeighbours chains the real chords into a ring, and propagateTypes carries the last real
 * symbol forward. update then adds assignSounds, which uses each step's index and duration to
 * gather notes from a NoteSequence. Symbols "-" and "P" are not treated as chords; "-" extends the
 * span of the step before it.
 */
package com.minevan.multitrackengineerlite;

import java.util.ArrayList;
import java.util.Iterator;

public class StepSequence {

    /**
     * computeSpans rebuilds this as every symbol followed by one space.
     */
    String text = "";
    ArrayList<Chord> steps = new ArrayList<Chord>();

    void rebuild() {
        computeSpans();
        computeLevels();
        linkNeighbours();
        propagateTypes();
    }

    void update(NoteSequence mg) {
        rebuild();
        assignSounds(mg);
    }

    void computeSpans() {
        int size = steps.size();
        // Counts live here only during the pass; the result is stored in each Chord's duration.
        int[] spanLengths = new int[size];
        text = "";
        int i = 0;
        int j = 0;
        try {
            while (i < size) {
                text = text + steps.get(i).symbol + " ";
                // A step opens a span when it is neither "-" nor "P", and step 0 always does. For
                // "C - - P" step 0 counts itself plus two dashes, stops at P and gets 3, while
                // steps 1-3 get -1.
                if (!steps.get(i).symbol.equals("-") && !steps.get(i).symbol.equals("P") || i == 0) {
                    spanLengths[i] = 1;
                    j = i + 1;
                    while (j < size) {
                        if (!steps.get(j).symbol.equals("-")) {
                            steps.get(i).duration = spanLengths[i];
                            break;
                        } else {
                            spanLengths[i] = spanLengths[i] + 1;
                        }
                        j = j + 1;
                    }
                    // Also covers a span that reaches the end of the list, where the inner loop
                    // exits without its break.
                    steps.get(i).duration = spanLengths[i];
                } else {
                    steps.get(i).duration = -1;
                }
                i = i + 1;
            }
        } catch (Exception ex) {
        }
    }

    void computeLevels() {
        for (int i = 0; i < steps.size(); i++) {
            steps.get(i).index = i;
            try {
                // startBeat follows the step's place in a cycle of inversion steps: first quarter
                // 4, third quarter 2, other quarters 0. With inversion 8, i=9 gives remainder 1,
                // below 2, so 4; i=12 gives remainder 4, in [4,6), so 2.
                if (steps.get(i).inversion > 2) {
                    if (i % steps.get(i).inversion < steps.get(i).inversion / 4) {
                        steps.get(i).startBeat = 4;
                    } else if (i % steps.get(i).inversion < steps.get(i).inversion * 2 / 4) {
                        steps.get(i).startBeat = 0;
                    } else if (i % steps.get(i).inversion < steps.get(i).inversion * 3 / 4) {
                        steps.get(i).startBeat = 2;
                    } else if (i % steps.get(i).inversion < steps.get(i).inversion * 4 / 4) {
                        steps.get(i).startBeat = 0;
                    }
                } else if (steps.get(i).inversion == 2) {
                    if (i % steps.get(i).inversion == 0) {
                        steps.get(i).startBeat = 4;
                    } else {
                        steps.get(i).startBeat = 0;
                    }
                } else if (steps.get(i).inversion == 1) {
                    steps.get(i).startBeat = 4;
                }
                // endBeat depends only on i: 4 on multiples of 4, 2 on other even steps, 0 on odd
                // steps.
                if (i % 4 == 0) {
                    steps.get(i).endBeat = 4;
                } else if (i % 2 == 0) {
                    steps.get(i).endBeat = 2;
                } else {
                    steps.get(i).endBeat = 0;
                }
                // The pair maps to sustainBeats, for example (4,4) gives 8, (4,2) gives 4, (0,4)
                // gives 2 and (2,0) gives 0.
                if (steps.get(i).startBeat == 4 && steps.get(i).endBeat == 4) {
                    steps.get(i).sustainBeats = 8;
                } else if (steps.get(i).startBeat == 4 && steps.get(i).endBeat == 2) {
                    steps.get(i).sustainBeats = 4;
                } else if (steps.get(i).startBeat == 4 && steps.get(i).endBeat == 0) {
                    steps.get(i).sustainBeats = 2;
                } else if (steps.get(i).startBeat == 2 && steps.get(i).endBeat == 4) {
                    steps.get(i).sustainBeats = 4;
                } else if (steps.get(i).startBeat == 2 && steps.get(i).endBeat == 2) {
                    steps.get(i).sustainBeats = 2;
                } else if (steps.get(i).startBeat == 2 && steps.get(i).endBeat == 0) {
                    steps.get(i).sustainBeats = 0;
                } else if (steps.get(i).startBeat == 0 && steps.get(i).endBeat == 4) {
                    steps.get(i).sustainBeats = 2;
                } else if (steps.get(i).startBeat == 0 && steps.get(i).endBeat == 2) {
                    steps.get(i).sustainBeats = 0;
                } else if (steps.get(i).startBeat == 0 && steps.get(i).endBeat == 0) {
                    steps.get(i).sustainBeats = 0;
                }
                // Reset here; the second loop sets it only for span-opening steps, so steps with
                // duration -1 keep 0.
                steps.get(i).position = 0;
            } catch (Exception ex) {
            }
        }
        // Each span-opening step takes the largest sustainBeats among the steps its span covers; a
        // span of three with values 8, 0, 2 gives position 8.
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).duration != -1) {
                int maxSustain = steps.get(i).sustainBeats;
                for (int j2 = i; j2 <= i + steps.get(i).duration - 1; j2++) {
                    if (steps.get(j2).sustainBeats > maxSustain) {
                        maxSustain = steps.get(j2).sustainBeats;
                    }
                }
                steps.get(i).position = maxSustain;
            }
        }
    }

    void propagateTypes() {
        String currentType = "-";
        for (int i = 0; i < steps.size(); i++) {
            // For "C - P D -" the separators are C C C D D; steps before the first real chord keep
            // "-".
            if (!steps.get(i).symbol.equals("-") && !steps.get(i).symbol.equals("P")) {
                currentType = steps.get(i).symbol;
            }
            steps.get(i).separator = currentType;
        }
    }

    void assignSounds(NoteSequence mg) {
        for (Iterator<Chord> it = steps.iterator(); it.hasNext(); ) {
            Chord ch = it.next();
            // Clearing first keeps repeated update calls from piling up notes.
            ch.notes.clear();
            // Covers steps index through index+duration-1, so steps with duration -1 add nothing;
            // mg.notes needs an entry for each covered step.
            for (int j = ch.index; j < ch.index + ch.duration; j++) {
                if (!mg.notes.get(j).noteSymbol.equals("-") && !mg.notes.get(j).noteSymbol.equals("P")) {
                    ch.notes.add(mg.notes.get(j));
                }
            }
        }
    }

    void linkNeighbours() {
        Chord prev = null;
        for (Iterator<Chord> it = steps.iterator(); it.hasNext(); ) {
            Chord ch = it.next();
            // "-" and "P" steps stay unlocked and unlinked, while real chords are linked to each
            // other in list order.
            if (ch.symbol.equals("-") || ch.symbol.equals("P")) {
                ch.locked = false;
            } else {
                ch.locked = true;
                if (prev != null) {
                    prev.nextChord = ch;
                    ch.previousChord = prev;
                }
                prev = ch;
            }
        }
        // wrap around: link the last real chord to the first one
        for (Chord ch : steps) {
            // With no real chords nothing is locked, so this loop ends without reading prev.
            if (ch.locked) {
                prev.nextChord = ch;
                break;
            }
        }
    }

    public StepSequence(String seqString, int beats) {
        // Splitting on a single space gives one Chord per token, and each Chord gets the same
        // beats value.
        String[] tokens = seqString.split(" ");
        for (String token : tokens) {
            Chord ch = new Chord(token, beats);
            steps.add(ch);
        }
    }

}
