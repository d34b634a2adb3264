/*
 * Parses a chord symbol into a root, a quality and the semitone intervals above the root. It then
 * asks a Note at the root for each transposed tone, filling parallel lists of note names and, in
 * two constructors, MIDI numbers. The three constructors and setChord repeat the same parse: the
 * root is the first character plus '#' when the symbol contains one, and the quality comes from
 * the first substring test that matches. The symbols '-' and 'P' skip the parse, leaving quality
 * empty and the interval and name lists null; the getRoot, getThird and getFifth readers turn that
 * into empty strings. semitonesFrom measures the upward distance from another note name to this
 * root.
 */
package com.minevan.multitrackengineerlite;

import java.util.ArrayList;

public class Chord
{
    /**
     * The full symbol as given, such as "Am7"; every constructor and setChord set it.
     */
    String symbol = "";
    // quality: MAJOR, MINOR, MAJOR7, MINOR7, DOMINANT, POWER
    String quality = "";
    Chord previousChord;
    Chord nextChord;
    /**
     * Semitone offsets above the root as Integer values, such as [0, 3, 7, 10] for a minor
     * seventh; null for '-' and 'P'.
     */
    ArrayList intervals;
    int octave;
    /**
     * noteNames and midiNotes run parallel to intervals: entry k comes from the root transposed by
     * intervals[k], so index 0 is the root.
     */
    ArrayList noteNames;
    ArrayList midiNotes;
    /**
     * Number of intervals the quality produces, 2, 3 or 4; it stays 3 when no quality is parsed.
     */
    int chordSize = 3;
    String rootName = "";
    Note rootNote = null;
    int inversion = 0;
    int duration = 1;
    int startBeat = 0;
    int endBeat = 0;
    int sustainBeats = 0;
    int position = 0;
    int index = -1;
    boolean selected = false;
    boolean locked = false;
    ArrayList notes = new ArrayList();
    String separator = "-";

    public Chord(String chordSymbol)
    {
        // Takes the first character, plus '#' if a '#' appears anywhere: "C#m7" gives "C#" and
        // "Am" gives "A". An empty symbol throws StringIndexOutOfBoundsException here, before the
        // '-' and 'P' check.
        rootName = chordSymbol.substring(0, 1) + (chordSymbol.contains("#") ? "#" : "") ;
        octave = 4;
        // The root sits in octave 4, so "C#m7" builds Note("C#4").
        rootNote = new Note(rootName + octave);
        symbol = chordSymbol;
        // For '-' and 'P', quality stays "" and intervals, noteNames and midiNotes stay null.
        if (chordSymbol.equals("-") || chordSymbol.equals("P"))
        {
        }
        else{
            // The tests are case-sensitive and run most specific first. "Am7" contains "m7", "7"
            // and "m", so "m7" must come before the other two; "CM7" fails "m7" and matches "M7";
            // "G5" is POWER; "F" falls through to MAJOR.
            if (chordSymbol.contains("m7")){
                quality = "MINOR7";
            }else if (chordSymbol.contains("M7")){
                quality = "MAJOR7";
            }else if (chordSymbol.contains("7")){
                quality = "DOMINANT";
            }else if (chordSymbol.contains("5")){
                quality = "POWER";
            }else if (chordSymbol.contains("m")){
                quality = "MINOR";
            }else{
                quality = "MAJOR";
            }

            intervals = new ArrayList();

            if (quality.equals("MAJOR")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                chordSize = 3;
            }else if (quality.equals("MINOR")){
                intervals.add(0);
                intervals.add(3);
                intervals.add(7);
                chordSize = 3;
            }else if (quality.equals("MINOR7")){
                intervals.add(0);
                intervals.add(3);
                intervals.add(7);
                intervals.add(10);
                chordSize = 4;
            }else if (quality.equals("MAJOR7")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                intervals.add(11);
                chordSize = 4;
            }else if (quality.equals("DOMINANT")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                intervals.add(10);
                chordSize = 4;
            }
            else if (quality.equals("POWER")){
                intervals.add(0);
                intervals.add(7);
                // A power chord has two tones, the root and 7 semitones above it.
                chordSize = 2;
            }
            noteNames = new ArrayList();
            midiNotes = new ArrayList();
            // Each offset goes to rootNote.transpose. For "Am" (root A4, offsets [0, 3, 7]) three
            // Notes result, and their name and midiNumber are appended in interval order.
            for(Integer i : (ArrayList<Integer>)intervals){
                Note n = rootNote.transpose(i);
                noteNames.add(n.name);
                midiNotes.add(n.midiNumber);
            }
        }

    }

    /**
     * Reads index 1 of noteNames. The catch turns a null list (for '-' or 'P') or a list that is
     * too short into "", so callers never get an exception.
     */
    String getThird(){
        String s = "";
        try{
            s = (String)noteNames.get(1);
        }catch (Exception ex){

        }
        return s;
    }
    /**
     * Same guard as getThird, reading index 2.
     */
    String getFifth(){
        String s = "";
        try{
            s = (String)noteNames.get(2);
        }catch (Exception ex){

        }
        return s;
    }
    /**
     * Same guard, reading index 0.
     */
    String getRoot(){
        String s = "";
        try{
            s = (String)noteNames.get(0);
        }catch (Exception ex){

        }
        return s;
    }
    /**
     * Reparses this object in place with the root fixed in octave 4. It rewrites rootName,
     * rootNote, symbol, quality, intervals, noteNames and chordSize. midiNotes, the timing fields
     * and the selection flags keep their values.
     */
    void setChord(String chordSymbol)
    {
        rootName = chordSymbol.substring(0, 1) + (chordSymbol.contains("#") ? "#" : "");
        rootNote = new Note(rootName + "4");
        symbol = chordSymbol;
        if (chordSymbol.equals("-") || chordSymbol.equals("P"))
        {
            // Nothing of the earlier chord is kept, as for a new "-" or "P".
            quality = "";
            intervals = null;
            noteNames = null;
            chordSize = 3;
        }
        else{
            // Ordered, case-sensitive tests: m7, then M7, then 7, then m, otherwise MAJOR.
            if (chordSymbol.contains("m7")){
                quality = "MINOR7";
            }else if (chordSymbol.contains("M7")){
                quality = "MAJOR7";
            }else if (chordSymbol.contains("7")){
                quality = "DOMINANT";
            }else if (chordSymbol.contains("m")){
                quality = "MINOR";
            }else{
                quality = "MAJOR";
            }

            intervals = new ArrayList();

            if (quality.equals("MAJOR")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                chordSize = 3;
            }else if (quality.equals("MINOR")){
                intervals.add(0);
                intervals.add(3);
                intervals.add(7);
                chordSize = 3;
            }else if (quality.equals("MINOR7")){
                intervals.add(0);
                intervals.add(3);
                intervals.add(7);
                intervals.add(10);
                chordSize = 4;
            }else if (quality.equals("MAJOR7")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                intervals.add(11);
                chordSize = 4;
            }else if (quality.equals("DOMINANT")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                intervals.add(10);
                chordSize = 4;
            }
            noteNames = new ArrayList();
            for(Integer i : (ArrayList<Integer>)intervals){
                Note n = rootNote.transpose(i);
                noteNames.add(n.name);
            }
        }
    }

    // Index of this chord's root (searched from the given note onward) minus the index of the given note
    int semitonesFrom(String chord){
        // Two octaves of sharp names, so the search for the root can run up to 11 steps past the
        // starting note without wrapping.
        String[] chromatic = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E",
                "F", "F#", "G", "G#", "A", "A#", "B"};

        int cntr = 0;
        int rootIndex = 0;

        try{
            // Finds the first index of the given note. A name not in the table resets cntr to 0,
            // so the distance is then measured from C.
            while (cntr < 24 && !chromatic[cntr].equals(chord)){
                cntr++;
            }
            if (cntr >= 24){
                cntr = 0;
            }

            // Example: for root "C" measured from "A", cntr is 9 and the next C is at 12, giving
            // 3. From "C" to root "C" gives 0. If rootName is not in the table, rootIndex stays 0
            // and the result is -cntr.
            for (int j = cntr; j < 24; j++){
                if (chromatic[j].equals(rootName)){
                    rootIndex = j;
                    break;
                }
            }
            return rootIndex - cntr;
        }catch (Exception ex){
            return -1;
        }
    }

/**
 * Same parse as the one-argument constructor, plus storing inversion. The quality tests are m7,
 * M7, 7, m, otherwise MAJOR, and only noteNames is filled, so midiNotes stays null.
 */
public Chord(String chordSymbol, int inversion)
{
    rootName = chordSymbol.substring(0, 1) + (chordSymbol.contains("#") ? "#" : "");
    octave = 4;
    rootNote = new Note(rootName + octave);
    symbol = chordSymbol;
    this.inversion = inversion;
    if (chordSymbol.equals("-") || chordSymbol.equals("P"))
    {
    }
    else{
        if (chordSymbol.contains("m7")){
            quality = "MINOR7";
        }else if (chordSymbol.contains("M7")){
            quality = "MAJOR7";
        }else if (chordSymbol.contains("7")){
            quality = "DOMINANT";
        }else if (chordSymbol.contains("m")){
            quality = "MINOR";
        }else{
            quality = "MAJOR";
        }

        intervals = new ArrayList();

        if (quality.equals("MAJOR")){
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            chordSize = 3;
        }else if (quality.equals("MINOR")){
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            chordSize = 3;
        }else if (quality.equals("MINOR7")){
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            chordSize = 4;
        }else if (quality.equals("MAJOR7")){
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            chordSize = 4;
        }else if (quality.equals("DOMINANT")){
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            chordSize = 4;
        }
        noteNames = new ArrayList();
        for(Integer i : (ArrayList<Integer>)intervals){
            Note n = rootNote.transpose(i);
            noteNames.add(n.name);
        }
    }

}
    /**
     * Same parse as the one-argument constructor, including the "5" power test. Because rootNote
     * is built in rootOctave, both noteNames and midiNotes follow that octave: "C" with rootOctave
     * 3 starts from Note("C3").
     */
    public Chord(String chordSymbol, int inversion, int rootOctave)
    {
        rootName = chordSymbol.substring(0, 1) + (chordSymbol.contains("#") ? "#" : "");
        octave = 4;
        // the root note takes its octave from the third argument
        rootNote = new Note(rootName + rootOctave);
        symbol = chordSymbol;
        if (chordSymbol.equals("-") || chordSymbol.equals("P"))
        {
        }
        else{
            if (chordSymbol.contains("m7")){
                quality = "MINOR7";
            }else if (chordSymbol.contains("M7")){
                quality = "MAJOR7";
            }else if (chordSymbol.contains("7")){
                quality = "DOMINANT";
            }else if (chordSymbol.contains("5")){
                quality = "POWER";
            }else if (chordSymbol.contains("m")){
                quality = "MINOR";
            }else{
                quality = "MAJOR";
            }

            intervals = new ArrayList();

            if (quality.equals("MAJOR")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                chordSize = 3;
            }else if (quality.equals("MINOR")){
                intervals.add(0);
                intervals.add(3);
                intervals.add(7);
                chordSize = 3;
            }else if (quality.equals("MINOR7")){
                intervals.add(0);
                intervals.add(3);
                intervals.add(7);
                intervals.add(10);
                chordSize = 4;
            }else if (quality.equals("MAJOR7")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                intervals.add(11);
                chordSize = 4;
            }else if (quality.equals("DOMINANT")){
                intervals.add(0);
                intervals.add(4);
                intervals.add(7);
                intervals.add(10);
                chordSize = 4;
            }else if (quality.equals("POWER")){
                intervals.add(0);
                intervals.add(7);
                chordSize = 2;
            }
            noteNames = new ArrayList();
            midiNotes = new ArrayList();
            for(Integer i : (ArrayList<Integer>)intervals){
                Note n = rootNote.transpose(i);
                noteNames.add(n.name);
                midiNotes.add(n.midiNumber);
            }
        }

    }
}
