/*
 * Writes drum hits into pattern tracks in one of three styles, then thins out hits that break
 * per-column rules. configure must run first: it stores the fill length, track list, style and
 * step count, rebuilds the active list from the checked tracks (or every track when none is
 * checked) and calls assignAccents on them. generate then dispatches on the style. GROOVE repeats
 * each active track's pattern across all steps and enforces limits. FILL places random segments on
 * random tracks, and MIXED runs a groove body followed by a fill tail. Every step catches and
 * ignores its own exceptions.
 */
package com.minevan.multitrackengineerlite;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class DrumComposer {

    /**
     * Steps MIXED reserves for the fill tail; configure overwrites this.
     */
    int fillLength = 16;
    ArrayList allTracks;
    /**
     * refreshActive clears and refills this list and activeTracks together, so both hold the same
     * tracks in the same order.
     */
    ArrayList selectedTracks = new ArrayList();
    ArrayList activeTracks = new ArrayList();
    String style = "GROOVE";
    int stepCount = 16;

    public Context context;

    /**
     * Group membership uses String.contains on this text, so any instrument string found anywhere
     * in it counts, for example "crash" in the cymbal list.
     */
    String cymbalNames = "chinesecymbal, crash, crash2";
    String percussionNames = "ride, openhats, closedhats, pedalhihat, tambourine, cowbell, ride2, maracas, mutetriangle, opentriangle, highwoodblock, lowwoodblock, claves, cabasa, lowagogo, highagogo";
    String tomNames = "tom1, tom2, tom3, tom4, floortom, tom5, tom6, hibongo, lowbongo, mutehiconga, openhiconga, lowconga, mutecuica, opencuica, lowtimbale, hightimbale";

    /**
     * For each column, tracks are visited in list order, so earlier tracks win. Only the first
     * checked cymbal, percussion and tom cell stays on. Summed accent and accentType levels are
     * each capped at 2. With levels 1, 1, 1, the third checked track is unchecked and its share is
     * taken back out.
     */
    void enforceLimits() {
        try {
            // Walks MainActivity.notesCount columns, not stepCount, so every active track's beats
            // list needs at least that many entries. Otherwise the exception ends the whole pass.
            for (int col = 0; col < MainActivity.notesCount; col++) {
                // All counters restart per column; each Hit flag becomes 1 once its group has a
                // cell that stays checked in this column.
                int powerLevel = 0, typeLevel = 0, percussionHit = 0, cymbalHit = 0, tomHit = 0;
                for (Iterator<PatternTrack> it = activeTracks.iterator(); it.hasNext(); ) {
                    PatternTrack track = it.next();

                    // Group checks come before the level sum, so a cell dropped for its group adds
                    // nothing to powerLevel or typeLevel.
                    if (cymbalHit == 1 && cymbalNames.contains(track.instrument)
                            && track.beats.get(col).enabledCheckBox.isChecked()) {
                        track.beats.get(col).enabledCheckBox.setChecked(false);
                    }
                    if (percussionHit == 1 && percussionNames.contains(track.instrument)
                            && track.beats.get(col).enabledCheckBox.isChecked()) {
                        track.beats.get(col).enabledCheckBox.setChecked(false);
                    }
                    if (tomHit == 1 && tomNames.contains(track.instrument)
                            && track.beats.get(col).enabledCheckBox.isChecked()) {
                        track.beats.get(col).enabledCheckBox.setChecked(false);
                    }


                    if (track.beats.get(col).enabledCheckBox.isChecked()) {
                        powerLevel = powerLevel + track.accent;
                        typeLevel = typeLevel + track.accentType;
                    }
                    // Removing the overflowing track's share lets later tracks with smaller levels
                    // still fit in the same column.
                    if (powerLevel > 2 || typeLevel > 2) {
                        track.beats.get(col).enabledCheckBox.setChecked(false);
                        powerLevel = powerLevel - track.accent;
                        typeLevel = typeLevel - track.accentType;
                    }
                    // Group flags are set only after the level check, so a cell unchecked for
                    // overflow does not block a later track of its group.
                    if (percussionNames.contains(track.instrument)
                            && track.beats.get(col).enabledCheckBox.isChecked()) {
                        percussionHit = 1;
                    }
                    if (cymbalNames.contains(track.instrument)
                            && track.beats.get(col).enabledCheckBox.isChecked()) {
                        cymbalHit = 1;
                    }
                    if (tomNames.contains(track.instrument)
                            && track.beats.get(col).enabledCheckBox.isChecked()) {
                        tomHit = 1;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    void generate() {
        try {
            // A style string that matches none of the three branches leaves the tracks unchanged.
            if (style.equals("GROOVE")) {
                applyRange(0, stepCount - 1);
            } else if (style.equals("FILL")) {
                fillRange(0, stepCount - 1);
            } else if (style.equals("MIXED")) {
                // The body keeps at least half the steps. With 16 steps and fillLength 4 the body
                // is steps 0-11 and the fill 12-15. With fillLength 12, 16-12=4 is below 8, so the
                // body is 0-7 and the fill 8-15.
                int bodyLen = stepCount - fillLength < stepCount / 2
                        ? stepCount / 2
                        : stepCount - fillLength;
                applyRange(0, bodyLen - 1);
                fillRange(bodyLen, stepCount - 1);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * minSlots is span/6 and maxSlots is span/3, both at least 2, with maxSlots never below
     * minSlots. Span 16 gives 2 and 5, so fillCount is 2..5. Each segment is span/fillCount steps
     * wide.
     */
    void fillRange(int rangeStart, int rangeEnd) {
        int windowSpan = rangeEnd - rangeStart + 1;
        try {
            int maxSlots;
            int minSlots;
            try {
                minSlots = windowSpan / 6;
                if (minSlots < 2) minSlots = 2;
                maxSlots = windowSpan / 3;
                if (maxSlots < 2) maxSlots = 2;
                if (maxSlots < minSlots) maxSlots = minSlots;
            } catch (Exception ignored) {
                minSlots = 3;
                maxSlots = 6;
            }

            int fillCount = randomInRange(minSlots, maxSlots);
            int segment = 0;
            // The loop allows fillCount+1 passes. With span 16 and fillCount 3, the width is
            // 16/3=5 and the segments are 0-4, 5-9, 10-14, then 15-19 clipped to 15-15; a segment
            // starting past rangeEnd returns early.
            while (segment <= fillCount) {
                // pick a random track and activate the next segment on it
                int src = randomInRange(0, activeTracks.size() - 1);
                // With no active tracks, randomInRange gives 0, get(0) throws, and the outer catch
                // makes the call a no-op.
                PatternTrack srcTrack = (PatternTrack) activeTracks.get(src);
                int segStart = rangeStart + segment * (windowSpan / fillCount);
                int segEnd = rangeStart + (segment + 1) * (windowSpan / fillCount) - 1;

                if (segStart < rangeStart) segStart = rangeStart;
                if (segEnd > rangeEnd) segEnd = rangeEnd;
                if (segStart > rangeEnd) return;

                srcTrack.activateRange(segStart, segEnd);
                // Besides the random track, every track named KICK also gets copyRepeatPattern
                // over the same segment.
                for (PatternTrack kt : (ArrayList<PatternTrack>) activeTracks) {
                    if (kt.name.equals("KICK")) kt.copyRepeatPattern(segStart, segEnd);
                }
                segment++;
            }
        } catch (Exception ignored) {
        }
    }

    void applyRange(int rangeStart, int rangeEnd) {
        try {
            for (PatternTrack t : (ArrayList<PatternTrack>) activeTracks) {
                t.copyRepeatPattern(rangeStart, rangeEnd);
            }
            // In MIXED this runs before fillRange, so the fill segments added later are not passed
            // through these limits.
            enforceLimits();
        } catch (Exception ignored) {
        }
    }

    void refreshActive() {
        try {
            selectedTracks.clear();
            activeTracks.clear();

            // select becomes 1 as soon as any track's panel is checked.
            int select = 0;
            for (Iterator it = allTracks.iterator(); it.hasNext(); ) {
                PatternTrack track = (PatternTrack) it.next();
                if (track.panel.checked) select = 1;
            }

            // Only checked tracks are used when any is checked, otherwise every track is, so the
            // lists end up empty only when allTracks is.
            if (select == 1) {
                for (PatternTrack track : (ArrayList<PatternTrack>) allTracks) {
                    if (track.panel.checked) {
                        selectedTracks.add(track);
                        activeTracks.add(track);
                    }
                }
            } else if (select == 0) {
                for (PatternTrack track : (ArrayList<PatternTrack>) allTracks) {
                    selectedTracks.add(track);
                    activeTracks.add(track);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before generate: allTracks starts null and the active lists start empty.
     */
    void configure(int length, ArrayList tracks, String mode, int steps) {
        try {
            fillLength = length;
            allTracks = tracks;
            style = mode;
            stepCount = steps;
            refreshActive();
            // assignAccents runs only on the tracks just selected.
            for (PatternTrack track : (ArrayList<PatternTrack>) selectedTracks) {
                track.assignAccents();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Gives a uniform int in [min, max] inclusive: (2, 5) calls nextInt(4) and adds 2. When max <
     * min, nextInt throws and min is returned.
     */
    int randomInRange(int min, int max) {
        int result = min;
        try {
            result = min + new Random().nextInt(max + 1 - min);
        } catch (Exception ignored) {
        }
        return result;
    }

    public DrumComposer(Context c) {
        context = c;
    }
}
