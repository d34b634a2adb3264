/*
 * Pins down how Note parses names into pitches and back, how placeholders carry no pitch, how
 * notes and chords are transposed, and how distance, fits and neighbour judge a note against
 * others or a ScaleNotes scale. Every test builds fresh Note, Chord and ScaleNotes objects, so the
 * tests share no state and can run in any order.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NoteTest {

    @Test
    public void namesAndPitchesAgreeWithNoteToMidi() {
        Note note = new Note("C#4");
        assertEquals(61, note.getPitch());
        assertEquals("C#", note.pitchClass);
        assertEquals(4, note.octave);
        assertEquals("C1", new Note(24).name);
        assertEquals("B5", new Note(83).name);
        // After setName the pitch and symbol follow the new name, while sourceName keeps the name
        // the Note was built with, here C#4.
        note.setName("A3");
        assertEquals(57, note.cost());
        assertEquals("A3", note.symbol);
        assertEquals("C#4", note.sourceName);
    }

    @Test
    public void placeholdersAndOtherNamesHaveNoPitch() {
        // Dashes, P, asterisk forms, a flat spelling and the empty string all give pitch -1 and an
        // empty pitchClass, yet each keeps its text as the symbol.
        for (String name : new String[] {"-", "P", "*", "-4", "Bb4", "*Am", ""}) {
            Note note = new Note(name, 16);
            assertEquals(name, -1, note.getPitch());
            assertEquals(name, "", note.pitchClass);
            assertEquals(name, note.symbol);
        }
    }

    @Test
    public void chordTonesAreTransposedAcrossTheOctave() {
        Note tone = new Note("A2").transpose(4);
        assertEquals("C#", tone.name);
        assertEquals("C#3", tone.midiNumber);
        assertEquals("A3", new Note("A2").transposed(12).name);
        Chord chord = new Chord("Am", 1, 4);
        assertEquals(Arrays.asList("A", "C", "E"), chord.noteNames);
        assertEquals(Arrays.asList("A4", "C5", "E5"), chord.midiNotes);
    }

    @Test
    public void distanceFallsBackWhenANeighbourIsMissing() {
        assertEquals(4, new Note("C4").distance(new Note("E4")));
        assertEquals(-12, new Note("C4").distance(new Note("C3")));
        // With no neighbour the distance is a large value above 100, while a pitchless neighbour
        // such as * gives 0.
        assertTrue(new Note("C4").distance(null) > 100);
        assertEquals(0, new Note("C4").distance(new Note("*")));
    }

    @Test
    public void fitsBetweenItsNeighbours() {
        assertTrue(new Note("E4").fits(new Note("G4"), new Note("C4")));
        assertFalse(new Note("A4").fits(new Note("G4"), new Note("C4")));
        // A null first neighbour removes that bound, so A4 fits with only C4 to check against.
        assertTrue(new Note("A4").fits(null, new Note("C4")));
    }

    @Test
    public void neighbourIsTheNextScaleNoteAndNoneAtTheEnds() {
        ScaleNotes scale = new ScaleNotes("C", "Major");
        assertEquals("C4", new Note("D4").neighbour(scale, -1).name);
        assertEquals("E4", new Note("D4").neighbour(scale, 1).name);
        // C#4 is not in C major, yet stepping down still lands on C4; at the ends of the range, C1
        // down and B5 up, the result is the placeholder -.
        assertEquals("C4", new Note("C#4").neighbour(scale, -1).name);
        assertEquals("-", new Note("C1").neighbour(scale, -1).name);
        assertEquals("-", new Note("B5").neighbour(scale, 1).name);
        assertEquals("-", new Note("*").neighbour(scale, 1).name);
        assertEquals("D#4", new Note("D4").neighbour(new ScaleNotes("C", "Phrygian"), 1).name);
    }
}
