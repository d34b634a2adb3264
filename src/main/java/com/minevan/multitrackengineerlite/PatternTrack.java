package com.minevan.multitrackengineerlite;

import android.content.Context;
import android.content.res.Resources;
import android.media.SoundPool;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.midi.MidiFileWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Fields are package-private and most methods read tuning from static MainActivity fields, so
 * MainActivity.noteType and the related settings need sensible values before generation or
 * playback runs.
 */
public class PatternTrack{
	/**
	 * Stays null until the first generation run ends; while it is null, restoreFromPattern leaves
	 * the row levels as assignAccents set them.
	 */
	NoteSequence prevPattern;
	NoteSequence pattern;
	MidiFileWriter synth;
	/**
	 * Fraction of a bar since playBeat last sounded a step, raised by 1/noteType on each call and
	 * compared with sustainTime to decide when a rest should cut the ringing sound.
	 */
	double time;
	String instrument="";
	String name="";
	/**
	 * Number of rows; rebuildBeats resets it to the number of space-separated elements in
	 * beatString.
	 */
	int beatCount=16;
	ArrayList<TrackRowView> beats=new ArrayList<TrackRowView>();
	/**
	 * Holds a "d" plus a General MIDI percussion key after resolveDrumNote, or a kit sample name
	 * when MainActivity.useDrumKitNames is set; it is the key into drumSoundIds for playSound and
	 * playSustain.
	 */
	String drumNote="";
	String noteString="";
	int counter=0;
	/**
	 * Space-separated per-row values: "1"/"0" for drum tracks as written by updateBeatString, or
	 * keys and notes for harmony, system and melody tracks as read by rebuildBeats and
	 * restoreSelection.
	 */
	String beatString="";
	/**
	 * Numeric MIDI key parsed from drumNote before any renaming to a kit name, so it stays numeric
	 * for playNote and playNoteOn.
	 */
	int drumId=0;
	int minVelocity=0;
	int volume=100;
	
	/**
	 * Percent thresholds compared against draws of 0 to 100 inclusive in copyRepeatPattern, so a
	 * value of 100 passes 100 of the 101 possible draws and 0 passes none.
	 */
	int strongChance=100;
	int mediumChance=100;
	int weakChance=100;
	int secondChance=0;
	int thirdChance=0;
	int fourthChance=100;
	int fifthChance=100;
	int sixthChance=0;	
	
	/**
	 * Set together with accentType by classifyInstrument: 1 and 0 for kick and pedalhihat, 0 and 1
	 * for every other instrument.
	 */
	int accent=1;
	int accentType=1;
	String trackType="";
	
	int minNote=0;
	int maxNote=1000;
	boolean hasNotes=true;
	
	String patName="ADVANCED";
	/**
	 * One "1" or "-" per row, showing which rows the last buildPattern or generateMelodyPattern
	 * run made sound.
	 */
	String generatedPattern="";
	boolean fillsGenerated=false;
	
	/**
	 * When true, the pattern generators force row 0 silent so the phrase starts after the
	 * downbeat.
	 */
	boolean delayed=false;
	/**
	 * Number of final rows that the pattern generators turn into an alternating on/off pickup when
	 * fillsGenerated is set.
	 */
	int fillLength=0;
	/**
	 * Used by generateSwingPattern as the step unit 1/baseNote for its time counter.
	 */
	int baseNote=8;
	
	String accentPattern="";
	boolean highDensity=false;
	boolean lowDensity=false;
	/**
	 * Chooses where the pattern generators cut off the phrase (3, 2 or 1); only the vocal branch
	 * of updateRhythmFlags changes it, and the default -1 falls to the switch's default case,
	 * which cuts nothing.
	 */
	int fillMode=-1;
	int pitch=72;
	int program=0;
	boolean isSilent=false;
	
	int rhythmA=12;
	int rhythmB=9;
	int accentA=100;
	int accentB=100;
	int melodyChance=1;
	/**
	 * Stream or sample id returned by the most recent play in playSustain; soundRef keeps the last
	 * one that was not -1 so it can be stopped before the next hit.
	 */
	int noteRef=-1;
	int soundRef=-1;
	SoundPool soundPool=null;
	HashMap<String,Integer> soundMap=null;
	/**
	 * Ids started by the last sounding step of playBeat; they are stopped before the next note
	 * and, for rests, once sustainTime has passed.
	 */
	ArrayList<Integer> currentSounds=new ArrayList<Integer>();
	ArrayList<String> currentNotes=new ArrayList<String>();
	/**
	 * Bar fraction a rest may let the previous sound ring: at noteType 16 each call adds 0.0625,
	 * so the eighth rest after a note brings time to 0.5 and stops the sound.
	 */
	double sustainTime=0.5;
	
	/**
	 * Built by assignAccents and restoreFromPattern from each row's strength, subStrength, weight
	 * and accent, each value followed by a space.
	 */
	String beatLevels="";
	String subLevels="";
	String weights="";
	String accents="";
	
	/**
	 * Comma-separated name lists searched with String.contains in setProbabilities, so any
	 * instrument name that appears as text inside a list matches it.
	 */
	String chineseCymbalSet="chinesecymbal, crash, crash2";
	String rideSet="ride, openhats, closedhats, pedalhihat, tambourine, cowbell, ride2, maracas, mutetriangle, opentriangle, highwoodblock, lowwoodblock, claves, cabasa, lowagogo, highagogo";
	String tomSet="tom1, tom2, tom3, tom4, floortom, tom5, tom6, hibongo, lowbongo, mutehiconga, openhiconga, lowconga, mutecuica, opencuica, lowtimbale, hightimbale";
    
	/**
	 * Row-selection parameters set by applyInstrumentDefaults; activateRange reads minStep and
	 * noiseLevel from this group.
	 */
	int lowStart = 0;
	int highStart = 1;
	int zeroStart = 0;
	int minStep = 1;
	int maxLevel = 10;
	int fadeLevel = 30;
	int fadeStep = 10;
	int noiseLevel = 100;
	int maxNoise = 30;
	int minNoise = 10;
	
	/**
	 * Space-separated strings with one entry per row, filled by the collect methods and the
	 * generators and parsed back by applyMelodyNotes and applyStepValues.
	 */
	String melodyString="";
	String octaveString="";
	String stepString="";
	String stringBackup="";
	
	/**
	 * MIDI key currently held by synth, or 0; playNote, playNoteOn and playChordNotes send a
	 * note-off for it before starting anything new.
	 */
	int lastKey=0;
	int lastBass=0;
	// MIDI keys of the chord currently held in the synth
	ArrayList<Integer> chordKeys=new ArrayList<Integer>();
	
	Context context;
	/**
	 * The constructor casts the Context to MainActivity, so a track can only be built from that
	 * activity.
	 */
	MainActivity activity;
	InstrumentRow panel;
	/**
	 * Generator shared by generateBeats and generateMelodyPattern; generateAndPlay builds its own
	 * instead.
	 */
	MelodyGenerator writer;
	
	/**
	 * Derives step spacing and density for activateRange from MainActivity.noteType; at noteType
	 * 16 the default highStart is 4, kick gets 8 with maxLevel 100, snare gets lowStart 4 and
	 * highStart 8, and toms get lowStart 2 and highStart 4.
	 */
	void applyInstrumentDefaults() {
		try {
			lowStart = 0;
			highStart = MainActivity.noteType / 4;
			zeroStart = 0;
			minStep = 1;
			maxLevel = 10;
			noiseLevel = 100;
			
			// The instrument tests are separate ifs rather than an else chain; at most one matches
			// because the names differ, and unmatched instruments keep the defaults above.
			if (instrument.equals("kick")) {
				lowStart = 0;
				highStart = MainActivity.noteType / 2;
				zeroStart = 0;
				minStep = 1;
				maxLevel = 100;
				noiseLevel = 100;
			}
			if (instrument.equals("snare")) {
				lowStart = MainActivity.noteType / 4;
				if (lowStart == 0) {lowStart = 1;}
				highStart = MainActivity.noteType / 2;
				zeroStart = 0;
				minStep = 1;
				maxLevel = 100;
				noiseLevel = 100;
			}
			if (instrument.equals("closedhats")) {
				highStart = MainActivity.noteType / 8;
				lowStart = 0;
				minStep = 1;
				zeroStart = 0;
				maxLevel = 100;
				noiseLevel = 100;
			}
			if (instrument.equals("crash")) {
				highStart = MainActivity.noteType / 8;
				lowStart = 0;
				minStep = 1;
				zeroStart = 0;
				maxLevel = 10;
				noiseLevel = 50;
			}
			if (instrument.equals("ride")) {
				highStart = MainActivity.noteType / 8;
				lowStart = 0;
				minStep = 1;
				zeroStart = 0;
				maxLevel = 10;
				noiseLevel = 50;
			}
			if (instrument.startsWith("tom")) {
				highStart = MainActivity.noteType / 4;
				lowStart = MainActivity.noteType / 8;
				minStep = 1;
				zeroStart = 0;
				maxLevel = 10;
				noiseLevel = 100;
			}
			// Clamps: at noteType 8 closed hats compute highStart 8 / 8 = 1, which is raised to 2,
			// and minStep stays at least 1 so the modulo in checkBeatsInRange never divides by
			// zero.
			if (minStep < 1) {minStep = 1;}
			if (highStart < 2) {highStart = 2;}
		} catch (Exception e) {
			lowStart = 0;
			highStart = 2;
			zeroStart = 0;
			minStep = 1;
		}
	}
	
	/**
	 * Randomly checks rows whose rowIndex lies in min..max inclusive and whose rowIndex plus
	 * lowStart is a multiple of minStep; it only ever checks boxes and never clears one.
	 */
	void checkBeatsInRange(int min, int max, int lowStart, int minStep, int noteChance) {
		try {	
			for (TrackRowView rb : beats) {
				if ((rb.rowIndex >= min && rb.rowIndex <= max)) {
					// With lowStart 0 and minStep 2, rows 0, 2, 4 and so on are considered; a
					// minStep of 0 would throw, and the catch would end the whole loop.
					if (((rb.rowIndex) + lowStart) % minStep == 0) {
						int r = randomInRange(0, 100);
						// The draw spans 101 values, so the pass chance is (noteChance + 1) / 101,
						// and noteChance 100 always checks.
						if (r <=noteChance) {
							rb.enabledCheckBox.setChecked(true);
						}	
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only bass, vocal, guitar and sologuitar take ranges from MainActivity; other instruments
	 * keep the field defaults 0 and 1000.
	 */
	void setPitchRange() {
		try {
			if (instrument.equals("bass")) {
				minNote = MainActivity.bassMelodyMin;
				maxNote = MainActivity.bassMelodyMax;
			}
			
			if (instrument.equals("vocal")) {
				minNote = MainActivity.vocalMelodyMin;
				maxNote = MainActivity.vocalMelodyMax;
			}
			if (instrument.equals("guitar")) {
				minNote = MainActivity.guitarMelodyMin;
				maxNote = MainActivity.guitarMelodyMax;
			}
			if (instrument.equals("sologuitar")) {
				minNote = MainActivity.soloGuitarMelodyMin;
				maxNote = MainActivity.soloGuitarMelodyMax;
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Re-rolls the random rhythm flags on every call, so two generation runs on the same track can
	 * repeat differently, and copies per-instrument settings from MainActivity for the melodic
	 * instruments.
	 */
	void updateRhythmFlags() {
		highDensity = false;
		// Integer division: at noteType 16, 64 rows give 64 / 32 = 2 and set highDensity, while 48
		// rows give 1 and do not; noteType must be nonzero, because nothing here catches the
		// division.
		if (beats.size() / (MainActivity.noteType * 2) >= 2) {
			highDensity = true;
		}
		lowDensity = false;
		int r = randomInRange(0, 100);
		// Draws 0..100 and tests with <, so barRepeatChance 50 sets lowDensity with probability 50
		// / 101.
		if (r < MainActivity.barRepeatChance) {
			lowDensity = true;
		}
		// Writes back into shared MainActivity state, so every track that runs this method
		// overwrites halfBarRepeatChance with the same derived value.
		MainActivity.halfBarRepeatChance = MainActivity.barRepeatChance - 30;
		r = randomInRange(0, 100);
		if (r < MainActivity.halfBarRepeatChance) {
			isSilent = true;
		} else {
			isSilent = false;
		}
		if (instrument.equals("piano")) {
			melodyChance = MainActivity.pianoMelodyChance;
		}
		// For melodic instruments, pitch starts at the integer midpoint of the range, for example
		// 40 and 60 give 50, and delayed is rolled against that instrument's threshold.
		if (instrument.equals("bass")) {
			hasNotes = true;
			baseNote = MainActivity.bassBaseNote;
			minNote = MainActivity.bassMelodyMin;
			maxNote = MainActivity.bassMelodyMax;
			pitch = (minNote + maxNote) / 2;
			melodyChance = MainActivity.bassMelodyChance;
            int checkRandom = randomInRange(0, 100);
			if (checkRandom <= MainActivity.bassDelayedThreshold) {
				delayed = true;
			} else {
				delayed = false;
			}
			rhythmA = MainActivity.bassRhythmA;
			rhythmB = MainActivity.bassRhythmB;
		}
		if (instrument.equals("guitar")) {
			hasNotes = true;
			baseNote = MainActivity.guitarBaseNote;
			melodyChance = MainActivity.guitarMelodyChance;
			minNote = MainActivity.guitarMelodyMin;
			maxNote = MainActivity.guitarMelodyMax;
			pitch = (minNote + maxNote) / 2;
            int checkRandom = randomInRange(0, 100);
			if (checkRandom <= MainActivity.guitarDelayedThreshold) {
				delayed = true;
			} else {
				delayed = false;
			}
			rhythmA = MainActivity.guitarRhythmA;
			rhythmB = MainActivity.guitarRhythmB;
		}
		if (instrument.equals("sologuitar")) {
			hasNotes = true;
			baseNote = MainActivity.soloGuitarBaseNote;
			melodyChance = MainActivity.soloGuitarMelodyChance;
			minNote = MainActivity.soloGuitarMelodyMin;
			maxNote = MainActivity.soloGuitarMelodyMax;
			pitch = (minNote + maxNote) / 2;
            int checkRandom = randomInRange(0, 100);
			if (checkRandom <= MainActivity.guitarDelayedThreshold) {
				delayed = true;
			} else {
				delayed = false;
			}
			rhythmA = MainActivity.soloGuitarRhythmA;
			rhythmB = MainActivity.soloGuitarRhythmB;
		}
		if (instrument.equals("vocal")) {
			hasNotes = true;
			baseNote = MainActivity.vocalBaseNote;
			minNote = MainActivity.vocalMelodyMin;
			maxNote = MainActivity.vocalMelodyMax;
			pitch = (minNote + maxNote) / 2;
			melodyChance = MainActivity.vocalMelodyChance;
			// The first draw picks mode 3 when it is at or below vocalEndingThreshold; otherwise a
			// second, independent draw picks mode 2 with chance 80 / 101 and mode 1 for the rest.
			if (randomInRange(0, 100) <= MainActivity.vocalEndingThreshold) {
				fillMode = 3;
			} else if (randomInRange(0, 100) < 80) {
				fillMode = 2;
			} else {
				fillMode = 1;
			}
            int checkRandom = randomInRange(0, 100);
			if (checkRandom <= MainActivity.vocalDelayedThreshold) {
				delayed = true;
			} else {
				delayed = false;
			}
			// A pickup is rolled after fillMode; mode 2 cancels it for tracks of 32 rows or fewer,
			// so only longer tracks get a four-step fill in that mode.
			if (randomInRange(0, 100) <= MainActivity.vocalPickupThreshold) {
				fillsGenerated = true;
				fillLength = 4;

				switch (fillMode) {
				case 3:
					fillLength = 4;
					break;
				case 2:
					if (beatCount <= 32) {
						fillsGenerated = false;
						fillLength = 0;
					} else {
						fillLength = 4;
					}
					break;
				case 1:
					fillLength = 2;
					break;
				}
			} else {
				fillsGenerated = false;
				fillLength = 0;
			}
			rhythmA = MainActivity.vocalRhythmA;
			rhythmB = MainActivity.vocalRhythmB;
		}
	}
	
	/**
	 * These chances are read by copyRepeatPattern. strength 0, 1, 2 and 4 select thirdChance,
	 * secondChance, weakChance and mediumChance. A second draw on subStrength 0, 2 and 4 selects
	 * sixthChance, fifthChance and fourthChance.
	 */
	void setProbabilities() {
		// Exact names are tested before substring tests, so order matters: ride2 and ridebell fall
		// into the ride contains branch and crash2 into the crash branch before the set lists are
		// searched.
		if (instrument.equals("kick")) {
			strongChance = 100;
			mediumChance = 100;
			weakChance = 50;
			thirdChance = 5;
			secondChance = 5;
			fourthChance = 100;
			fifthChance = 30;
			sixthChance = 10;
		} else if (instrument.equals("snare")) {
			strongChance = 0;
			mediumChance = 0;
			weakChance = 0;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 100;
			fifthChance = 50;
			sixthChance = 10;
			if (MainActivity.noteType==4) sixthChance=50;
		} else if (instrument.equals("closedhats")) {
			strongChance = 100;
			mediumChance = 100;
			weakChance = 100;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 100;
			fifthChance = 80;
			sixthChance = 0;
		} else if (instrument.equals("openhats")) {
			strongChance = 100;
			mediumChance = 100;
			weakChance = 100;
			thirdChance = 5;
			secondChance = 5;
			fourthChance = 100;
			fifthChance = 30;
			sixthChance = 10;
		} else if (instrument.contains("ride")) {
			strongChance = 100;
			mediumChance = 100;
			weakChance = 100;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 100;
			fifthChance = 80;
			sixthChance = 0;
		} else if (instrument.contains("crash")) {
			strongChance = 30;
			mediumChance = 30;
			weakChance = 15;
			thirdChance = 0;
			secondChance = 0;
			fourthChance = 100;
			fifthChance = 0;
			sixthChance = 0;
		} else if (instrument.contains("cowbell")) {
			strongChance = 0;
			mediumChance = 0;
			weakChance = 0;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 0;
			fifthChance = 70;
			sixthChance = 50; 
		} else if (instrument.equals("handclap")) {
			strongChance = 0;
			mediumChance = 0;
			weakChance = 0;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 100;
			fifthChance = 50;
			sixthChance = 10;
			if (MainActivity.noteType==4) sixthChance=50; 
		} else if (instrument.equals("sidestick")) {
			strongChance = 0;
			mediumChance = 0;
			weakChance = 0;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 100;
			fifthChance = 50;
			sixthChance = 10; 
			if (MainActivity.noteType==4) sixthChance=50;
		} else if (tomSet.contains(instrument)) {
			strongChance = 0;
			mediumChance = 0;
			weakChance = 0;
			thirdChance = 5;
			secondChance = 5;
			fourthChance = 0;
			fifthChance = 5;
			sixthChance = 5;
		} else if (chineseCymbalSet.contains(instrument)) {
			strongChance = 30;
			mediumChance = 30;
			weakChance = 15;
			thirdChance = 0;
			secondChance = 0;
			fourthChance = 100;
			fifthChance = 0;
			sixthChance = 0;
		} else if (rideSet.contains(instrument)) {
			strongChance = 100;
			mediumChance = 100;
			weakChance = 100;
			thirdChance = 100;
			secondChance = 100;
			fourthChance = 100;
			fifthChance = 80;
			sixthChance = 0;
		} else {
			strongChance = 0;
			mediumChance = 0;
			weakChance = 0;
			thirdChance = 5;
			secondChance = 5;
			fourthChance = 0;
			fifthChance = 10;
			sixthChance = 10;
		}
	}
	
	/**
	 * Maps the instrument name to its General MIDI percussion key, stored as "d" plus the number;
	 * floortom and tom3 share key 41.
	 */
	void resolveDrumNote() {
		try {
			if (instrument.equals("kick")) {
				drumNote = "d35";
			} else if (instrument.equals("snare")) {
				drumNote = "d38";
			} else if (instrument.equals("openhats")) {
				drumNote = "d46";
			} else if (instrument.equals("closedhats")) {
				drumNote = "d42";
			} else if (instrument.equals("floortom")) {
				drumNote = "d41";
			} else if (instrument.equals("tom1")) {
				drumNote = "d48";
			} else if (instrument.equals("tom2")) {
				drumNote = "d50";
			} else if (instrument.equals("crash")) {
				drumNote = "d49";
			} else if (instrument.equals("ride")) {
				drumNote = "d51";
			} else if (instrument.equals("sidestick")) {
				drumNote = "d37";
			} else if (instrument.equals("handclap")) {
				drumNote = "d39";
			} else if (instrument.equals("pedalhihat")) {
				drumNote = "d44";
			} else if (instrument.equals("tom3")) {
				drumNote = "d41";
			} else if (instrument.equals("tom4")) {
				drumNote = "d43";
			} else if (instrument.equals("tom5")) {
				drumNote = "d45";
			} else if (instrument.equals("tom6")) {
				drumNote = "d47";
			} else if (instrument.equals("ridebell")) {
				drumNote = "d53";
			} else if (instrument.equals("chinesecymbal")) {
				drumNote = "d52";
			} else if (instrument.equals("tambourine")) {
				drumNote = "d54";
			} else if (instrument.equals("cowbell")) {
				drumNote = "d56";
			} else if (instrument.equals("vibraslap")) {
				drumNote = "d58";
			} else if (instrument.equals("crash2")) {
				drumNote = "d57";
			} else if (instrument.equals("ride2")) {
				drumNote = "d59";
			} else if (instrument.equals("hibongo")) {
				drumNote = "d60";
			} else if (instrument.equals("lowbongo")) {
				drumNote = "d61";
			} else if (instrument.equals("mutehiconga")) {
				drumNote = "d62";
			} else if (instrument.equals("openhiconga")) {
				drumNote = "d63";
			} else if (instrument.equals("lowconga")) {
				drumNote = "d64";
			} else if (instrument.equals("hightimbale")) {
				drumNote = "d65";
			} else if (instrument.equals("lowtimbale")) {
				drumNote = "d66";
			} else if (instrument.equals("highagogo")) {
				drumNote = "d67";
			} else if (instrument.equals("lowagogo")) {
				drumNote = "d68";
			} else if (instrument.equals("cabasa")) {
				drumNote = "d69";
			} else if (instrument.equals("maracas")) {
				drumNote = "d70";
			} else if (instrument.equals("shortwhistle")) {
				drumNote = "d71";
			} else if (instrument.equals("longwhistle")) {
				drumNote = "d72";
			} else if (instrument.equals("shortguiro")) {
				drumNote = "d73";
			} else if (instrument.equals("longguiro")) {
				drumNote = "d74";
			} else if (instrument.equals("claves")) {
				drumNote = "d75";
			} else if (instrument.equals("highwoodblock")) {
				drumNote = "d76";
			} else if (instrument.equals("lowwoodblock")) {
				drumNote = "d77";
			} else if (instrument.equals("mutecuica")) {
				drumNote = "d78";
			} else if (instrument.equals("opencuica")) {
				drumNote = "d79";
			} else if (instrument.equals("mutetriangle")) {
				drumNote = "d80";
			} else if (instrument.equals("opentriangle")) {
				drumNote = "d81";
			}
			// drumId is parsed before the kit-name swap below, so it keeps the number. For an
			// instrument not listed, drumNote keeps its previous value; if that holds no digits
			// the parse throws, the catch swallows it, and drumId is left unchanged.
			String s = drumNote.replace("d", "");
			drumId = Integer.parseInt(s);
			// Drum kit samples are looked up by name instead of by MIDI note
			if (MainActivity.useDrumKitNames) {
				if (instrument.equals("kick")) {
					drumNote = "kick";
				} else if (instrument.equals("snare")) {
					drumNote = "snare";
				} else if (instrument.equals("openhats")) {
					drumNote = "hihatsopen";
				} else if (instrument.equals("closedhats")) {
					drumNote = "hats";
				} else if (instrument.equals("floortom")) {
					drumNote = "lowtom";
				} else if (instrument.equals("tom1")) {
					drumNote = "midtom";
				} else if (instrument.equals("tom2")) {
					drumNote = "hightom";
				} else if (instrument.equals("crash")) {
					drumNote = "cymbal";
				} else if (instrument.equals("ride")) {
					drumNote = "ride";
				} else if (instrument.equals("handclap")) {
					drumNote = "handclap";
				} else if (instrument.equals("pedalhihat")) {
					drumNote = "hihatspedal";
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Only kick and pedalhihat get accent 1 and accentType 0; the explicit list of drum names and
	 * the final else give the same 0 and 1.
	 */
	void classifyInstrument() {
		if (instrument.equals("kick")) {
			accent = 1;
			accentType = 0;
		} else if (instrument.equals("snare") || instrument.equals("openhats") || instrument.equals("closedhats") || instrument.equals("tom1") || instrument.equals("tom2") || instrument.equals("floortom") || instrument.equals("ride") || instrument.equals("crash") || instrument.equals("sidestick") || instrument.equals("handclap")) {
			accent = 0;
			accentType = 1;
		} else if (instrument.equals("pedalhihat")) {
			accent = 1;
			accentType = 0;
		} else {
			accent = 0;
			accentType = 1;
		}
	}
	
	/**
	 * Recreates every row view. With a non-blank beatString the row count follows that string, and
	 * each row is then filled according to trackType; otherwise beatCount empty rows are built.
	 */
	void rebuildBeats() {
		try {
			if (!beatString.trim().equals("")) {
				// Splitting on single spaces means a double space yields an empty element and an
				// extra row, so beatString must use exactly one space between entries.
				String[] elms = beatString.split(" ");
				beatCount = elms.length;
				beats.clear();
				for (int i=0; i<beatCount; i++) {
					TrackRowView rb = new TrackRowView(context, i, this, trackType);
					beats.add(rb);
				}
				for (int i=0; i<beatCount; i++) {
					TrackRowView rb = beats.get(i);
					if (trackType.equals("drums")) {
						// Any drum entry other than "1", including "0", leaves the row unchecked.
						if (elms[i].equals("1")) {
							rb.enabledCheckBox.setChecked(true);
						} else {
							rb.enabledCheckBox.setChecked(false);
						}
					}
					if (trackType.equals("harmony") || trackType.equals("system")) {
						rb.loadSelection(MainActivity.keyAndScale);
						rb.selectedKey = elms[i];
						rb.selectKey();
					}
					if (trackType.equals("melody")) {
						rb.loadSelection(MainActivity.keyAndScale);
						rb.selectedNote = elms[i];
						rb.selectNote();
					}
				}
			} else {
				// The list is cleared and refilled with new views, so views added earlier by
				// addToLayout are no longer in beats.
				beats.clear();
				for (int i=0; i<beatCount; i++) {
					TrackRowView rb = new TrackRowView(context, i, this, trackType);
					beats.add(rb);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes each row's selectedKey from stepString; that string needs at least beatCount entries,
	 * otherwise the rows before the first missing entry are set and the catch silently skips the
	 * rest.
	 */
	void applyStepValues() {
		try {
			if (!stepString.trim().equals("")) {
				String[] elms = stepString.split(" ");
				for (int i=0; i<beatCount; i++) {
					TrackRowView rb = beats.get(i);
					rb.selectedKey = elms[i];
					rb.selectKey();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same contract as applyStepValues, but for selectedNote read from melodyString.
	 */
	void applyMelodyNotes() {
		try {
			if (!melodyString.trim().equals("")) {
				String[] elms = melodyString.split(" ");
				for (int i=0; i<beatCount; i++) {
					TrackRowView rb = beats.get(i);
					rb.selectedNote = elms[i];
					rb.selectNote();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Inverse of applyStepValues: joins every row's selectedKey with single spaces and trims the
	 * result.
	 */
	void collectHarmonyString() {
		stepString = "";
		for (int i=0; i<beats.size(); i++) {
			stepString += beats.get(i).selectedKey + " ";
		}
		stepString = stepString.trim();
	}
	
	void collectMelodyString() {
		melodyString = "";
		for (int i=0; i<beats.size(); i++) {
			melodyString += beats.get(i).selectedNote + " ";
		}
		melodyString = melodyString.trim();
	}
	
	/**
	 * Rebuilds the four per-row strings in one pass; a row that throws is skipped, which shifts
	 * every later entry left by one position.
	 */
	void collectAllStrings() {
		melodyString = "";
		stepString = "";
		octaveString = "";
		accentPattern = "";
		for (int i=0; i<beats.size(); i++) {
			try {
				melodyString += beats.get(i).selectedNote + " ";
				octaveString += beats.get(i).scaleIndex + " ";
				stepString += beats.get(i).selectedKey + " ";
				// Enabled rows give "x" and others two spaces, so after trimming there is no
				// marker for disabled rows at either end of accentPattern.
				accentPattern += beats.get(i).enabled ? "x" + " " : " " + " ";
			} catch (Exception e) {
			}
		}
		melodyString = melodyString.trim();
		octaveString = octaveString.trim();
		stepString = stepString.trim();
		accentPattern = accentPattern.trim();
	}
	
	/**
	 * Returns a uniform value from min to max inclusive, using a new Random on every call.
	 */
	int randomInRange(int min, int max) {
		int v = min;
		try {
			Random r = new Random();
			// randomInRange(0, 100) has 101 outcomes. If max is below min the bound is not
			// positive, nextInt throws, and min is returned, for example randomInRange(8, 6) gives
			// 8.
			v = min + r.nextInt(1 + max - min);
		}
		catch(Exception e) {}
		return v;
	}
	
	/**
	 * Reports whether any row holds a key (harmony, system) or note (melody) other than "-" or
	 * empty; drum tracks always get false.
	 */
	boolean hasAnyNotes() {
			boolean has = false;
			for (int i=0;i<beats.size();i++) {
				if (trackType.equals("harmony")) {
					if (!beats.get(i).selectedKey.equals("-") && !beats.get(i).selectedKey.equals("")) {
						has = true;
						break;
					}
				} else if (trackType.equals("system")) {
					if (!beats.get(i).selectedKey.equals("-") && !beats.get(i).selectedKey.equals("")) {
						has = true;
						break;
					}
				} else if (trackType.equals("melody")) {
					if (!beats.get(i).selectedNote.equals("-") && !beats.get(i).selectedNote.equals("")) {
						has = true;
						break;
					}
				}
			}
			return has;
	}
	
	/**
	 * Sets two accent levels on each row for the pattern generators: strength by position in
	 * the bar, and subStrength by position in a small group of steps. The beatLevels, subLevels,
	 * weights and accents strings are space-separated with a trailing space.
	 */
	void assignAccents() {
		// Read once, so every row of a pass uses the same noteType even if the setting changes
		// during the loop.
		int noteType = MainActivity.noteType;
		for (int i=0;i<beats.size();i++) {
			try {
				if (MainActivity.beatsPerBar % 2 == 0) {
					if (noteType > 4) {
						// Even meter, noteType 16: i % 16 in 0..3 gives strength 4, 4..7 gives 1,
						// 8..11 gives 2 and 12..15 gives 0. At noteType 3 no branch matches, so
						// strength keeps its previous value.
						if (i % noteType < noteType / 4) {
							beats.get(i).strength = 4;
						} else if (i % noteType < (noteType * 2) / 4) {
							beats.get(i).strength = 1;
						} else if (i % noteType < (noteType * 3) / 4) {
							beats.get(i).strength = 2;
						} else if (i % noteType < (noteType * 4) / 4) {
							beats.get(i).strength = 0;
						}
					} else if (noteType == 4) {
						if (i % noteType == 0) {
							beats.get(i).strength = 4;
						} else if (i % noteType == 1) {
							beats.get(i).strength = 1;
						} else if (i % noteType == 2) {
							beats.get(i).strength = 2;
						} else {
							beats.get(i).strength = 0;
						}
					} else if (noteType == 2) {
						if (i % noteType == 0) {
							beats.get(i).strength = 4;
						} else {
							beats.get(i).strength = 2;
						}
					} else if (noteType == 1) {
						beats.get(i).strength = 4;
					}
				} else {
					// Odd meter: a bar spans beatsPerBar * noteType / beatUnit rows, for example
					// 3/4 at noteType 16 gives 12 rows, of which the first 16 / 4 = 4 get strength
					// 4 and the rest 0; a beatUnit of 0 throws and that row keeps its old
					// strength.
					if (noteType > MainActivity.beatUnit) {
						if (i % (((MainActivity.beatsPerBar * noteType) / MainActivity.beatUnit)) < noteType / MainActivity.beatUnit) {
							beats.get(i).strength = 4;
						} else {
							beats.get(i).strength = 0;
						}
					} else {
						if (i % (((MainActivity.beatsPerBar * noteType) / MainActivity.beatUnit)) == 0) {
							beats.get(i).strength = 4;
						} else {
							beats.get(i).strength = 0;
						}
					}
				}
				// At noteType 16 or more, subStrength cycles 4, 1, 2, 0 every four rows. At 8 it
				// alternates 4, 2, and at 4 or below every row gets 4.
				if (noteType >= 16) {
					if (i % 4 == 0) {
						beats.get(i).subStrength = 4;
					} else if (i % 4 == 1) {
						beats.get(i).subStrength = 1;
					} else if (i % 4 == 2) {
						beats.get(i).subStrength = 2;
					} else {
						beats.get(i).subStrength = 0;
					}
				} else if (noteType == 8) {
					if (i % 2 == 0) {
						beats.get(i).subStrength = 4;
					} else {
						beats.get(i).subStrength = 2;
					}
				} else if (noteType <= 4) {
					beats.get(i).subStrength = 4;
				}
			} catch (Exception e) {
			}
		}
		// accent becomes the highest weight across the duration rows starting here. A
		// duration of -1 marks a row that starts no run.
		for (int i=0;i<beats.size(); i++) {	
			if (beats.get(i).duration != -1) {
				int maxWeight = beats.get(i).weight;
				// A row with duration 3 at index 4 scans rows 4 to 6. This loop has no catch, so a
				// duration that runs past the last row throws out of assignAccents and the strings
				// below are not rebuilt.
				for (int j=i; j<=(beats.get(i).duration+i)-1; j++) {
					if (beats.get(j).weight > maxWeight) {
						maxWeight = beats.get(j).weight;
					}
				}
				// Duration 0 runs no inner loop, so accent becomes the row's own weight.
				beats.get(i).accent = maxWeight;
			}
		}
		beatLevels = "";
		subLevels = "";
		weights = "";
		accents = "";
		for (int i=0; i<beats.size(); i++) {
			beatLevels += String.valueOf(beats.get(i).strength) + " ";
			subLevels += String.valueOf(beats.get(i).subStrength) + " ";
			weights += String.valueOf(beats.get(i).weight) + " ";
			accents += String.valueOf(beats.get(i).accent) + " ";
		}
	}
	
	/**
	 * When a previous run exists, copies the four levels of each row from pattern.notes by index
	 * and then rebuilds the level strings; a row with no matching note keeps its own values.
	 */
	void restoreFromPattern() {
		if (prevPattern!=null) {
			for (int i=0;i<beats.size(); i++) {
				try {
					beats.get(i).strength = pattern.notes.get(i).strength;
					beats.get(i).subStrength = pattern.notes.get(i).subStrength;
					beats.get(i).weight = pattern.notes.get(i).weight;
					beats.get(i).accent = pattern.notes.get(i).accent;
				} catch (Exception e) {
				}
			}
		}
		beatLevels = "";
		subLevels = "";
		weights = "";
		accents = "";
		for (int i=0; i<beats.size(); i++) {
			beatLevels += String.valueOf(beats.get(i).strength) + " ";
			subLevels += String.valueOf(beats.get(i).subStrength) + " ";
			weights += String.valueOf(beats.get(i).weight) + " ";
			accents += String.valueOf(beats.get(i).accent) + " ";
		}
	}
	
	/**
	 * Builds a pattern that follows activity.referenceTrack's keys, carrying the most recent
	 * reference key onto this track's sounding rows, and writes the same text to stepString and
	 * melodyString.
	 */
	void buildPattern() {
		melodyString = "";
		generatedPattern = "";
		assignAccents();
		int i = 0;
		int n = 0;
		for (i=0; i<beats.size(); i++) {
			if (beats.get(i).enabled) {
				n++;
			}
		}
		// With no enabled rows, rows are chosen by chance; otherwise the enabled rows decide
		// exactly which steps sound.
		if (n==0) {
			String lastNote="-";
			for (i=0; i<beats.size(); i++) {
				try {
					// A reference key always wins: it is copied, becomes lastNote and marks the
					// row "1" with no draw.
					if (!activity.referenceTrack.beats.get(i).selectedKey.equals("-") && !activity.referenceTrack.beats.get(i).selectedKey.equals("")) {
						lastNote = activity.referenceTrack.beats.get(i).selectedKey;
						melodyString += activity.referenceTrack.beats.get(i).selectedKey + " ";
						generatedPattern += "1" + " ";
						continue;
					}
					int p = 0;
					if (beats.get(i).strength == 4) {
						if (beats.get(i).subStrength == 4) {
							// p is compared with a 0..100 draw using <, so 101 always passes, 80
							// passes 80 / 101, and level pairs not listed, including every
							// strength 1 row, stay at p 0 and never pass.
							p=101;
						} else if (beats.get(i).subStrength == 2) {
							p=30;
						}
					} else if (beats.get(i).strength == 2) {
						if (beats.get(i).subStrength == 4) {
							p=80;
						} else if (beats.get(i).subStrength == 2) {
							p=20;
						} else if (beats.get(i).subStrength == 0) {
							p=5;
						}
					} else if (beats.get(i).strength == 0) {
						if (beats.get(i).subStrength == 4) {
							p=70;
						} else if (beats.get(i).subStrength == 2) {
							p=20;
						} else if (beats.get(i).subStrength == 0) {
							p=10;
						}
					}
					// A row that passes before any reference key has been seen writes "-" to
					// melodyString but "1" to generatedPattern.
					if (randomInRange(0, 100) < p) {
						melodyString += lastNote + " ";
						generatedPattern += "1" + " ";
					} else {
						melodyString += "-" + " ";
						generatedPattern += "-" + " ";
					}
				} catch (Exception e) {
				}	
			}
		} else {
			// This branch reads referenceTrack outside a try, so the reference track needs at
			// least as many rows as this one.
			String lastNote="-";
			for (i=0; i<beats.size(); i++) {
				// Only "-" is skipped here, so an empty reference key also becomes lastNote in
				// this branch.
				if (!activity.referenceTrack.beats.get(i).selectedKey.equals("-")) {
					lastNote = activity.referenceTrack.beats.get(i).selectedKey;
				}
				try {
					if (beats.get(i).enabled) {
						melodyString += lastNote + " ";
						generatedPattern += "1" + " ";
					} else {
						// Disabled rows keep their own key, and generatedPattern marks them "1"
						// whenever that key is not "-".
						melodyString += beats.get(i).selectedKey + " ";
						if (!beats.get(i).selectedKey.equals("-")) {
							generatedPattern += "1" + " ";
						} else {
							generatedPattern += "-" + " ";
						}
					}
				} catch (Exception e) {}
			}
		}
		stepString = melodyString.trim();
		melodyString = melodyString.trim();
		generatedPattern = generatedPattern.trim();
	}
	
	/**
	 * Resets every row to "-" according to its own panelType. Drum rows are not redrawn through
	 * selectKey or selectNote, and system rows keep their checkbox state; the strings are then
	 * rebuilt from the cleared rows.
	 */
	void restoreBeats() {
		for (TrackRowView rb : beats) {
			if (rb.panelType.equals("melody")) {
				rb.enabledCheckBox.setChecked(false);
				rb.selectedNote = "-";
				rb.selectedKey = "-";
				rb.selectNote();
			} else if (rb.panelType.equals("harmony")) {
				rb.enabledCheckBox.setChecked(false);
				rb.selectedNote = "-";
				rb.selectedKey = "-";
				rb.selectKey();
			} else if (rb.panelType.equals("drums")) {
				rb.enabledCheckBox.setChecked(false);
				rb.selectedNote = "-";
				rb.selectedKey = "-";
			} else if (rb.panelType.equals("system")) {
				rb.selectedNote = "-";
				rb.selectedKey = "-";
				rb.selectKey();
			}
		}
		collectMelodyString();
		collectHarmonyString();
	}
	
	/**
	 * Clears only melody rows' notes, leaving keys and checkboxes alone, before the generators
	 * fill the notes again.
	 */
	void clearBeats() {
		for (TrackRowView rb : beats) {
			if (rb.panelType.equals("melody")) {
				rb.selectedNote = "-";
				rb.selectNote();
			}
		}
		collectMelodyString();
	}
	
	/**
	 * Fills the range with instrument-tuned hits and then thins it at random, so the net density
	 * is below noiseLevel.
	 */
	void activateRange(int min, int max) {
		try {
			applyInstrumentDefaults();
			// lowStart is passed as 0 here rather than the field value, so spacing always counts
			// from row 0.
			checkBeatsInRange(min, max, 0, minStep, noiseLevel);
			// Runs after the checking pass, so any row can be unchecked again with chance 16 /
			// 101; with noiseLevel 100 and minStep 1 about 85 in 100 rows end up checked.
			muteRange(min, max, 0, 1, 15);
		} catch (Exception e) {
		}
	}

	/**
	 * Main generation entry for non-guitar tracks: it picks which rows need notes, hands the track
	 * to writer, and restores the generated notes row by row, strongest accent first.
	 */
	void generateBeats() {
		patName = MainActivity.composerType;
		// Rhythm flags are re-rolled before the guitar test, so guitar tracks also get fresh flags
		// before generateAndPlay runs.
		updateRhythmFlags();
		if (instrument.contains("guitar")) {
			generateAndPlay();
			return;
		}
		int f = 0;
		int e = 0;
		String iPattern = "";

		// f counts enabled rows; e counts disabled rows that already hold a real note, meaning
		// neither "-" nor "P".
		for (int i=0; i<beats.size(); i++) {
			try {
				if (beats.get(i).enabled) {
					f++;
				}
				if (!beats.get(i).enabled && !beats.get(i).selectedNote.equals("-") && !beats.get(i).selectedNote.equals("P")) {
					e++;
				}
			} catch (Exception ex) {
			}
		}
		boolean generate = false;
		// With nothing enabled, melody notes are cleared and a fresh rhythm is drawn; showLabels
		// set by that draw marks the rows to fill.
		if (f == 0) {
			clearBeats();
			if (instrument.contains("guitar")) {
				generateAndPlay();
				return;
			}
			if (!MainActivity.swingPatternMode) {
				iPattern = generateHarmonyPattern(baseNote);
			} else {
				iPattern = generateSwingPattern(baseNote);
			}
			generate = true;
		}
		// With enabled rows but no other notes, enabled rows are the ones to fill. When e is above
		// 0, existing notes and showLabels are left as they are.
		if (f!=0 && e==0) {
			clearBeats();
			for (int i=0; i<beats.size(); i++) {
				if (beats.get(i).enabled) {
					beats.get(i).showLabels = true;
				} else {
					beats.get(i).showLabels = false;
				}
			}
		}
		String pat = "";
		String chordPat = "";
		String melodyPat = "";
		String chordAxe = "";
		for (int i=0; i<beats.size(); i++) {
			// A row is sent as "*" in melodyPat, meaning it is to be generated, when it is enabled
			// or iPattern marks it "1"; iPattern must then have one entry per row, because it is
			// indexed by i.
			if ((!beats.get(i).enabled) && ((iPattern.equals("")) || ((!iPattern.equals("")) && (!iPattern.split(" ")[i].equals("1"))))) {
				pat += beats.get(i).selectedNote + " ";
				melodyPat += beats.get(i).selectedNote + " ";
				chordAxe += beats.get(i).selectedKey + " ";
				chordPat += beats.get(i).selectedKey + " ";
			} else {
				pat += beats.get(i).selectedNote + " ";
				melodyPat += "*" + " ";
				chordAxe += beats.get(i).selectedKey + " ";
				chordPat += beats.get(i).selectedKey + " ";
			}
		}
		writer.mode = MainActivity.composerType;
		// generate tells the generator whether the rhythm came from this run's own draw (f == 0)
		// rather than from enabled rows.
		writer.initialize(pat, chordPat, MainActivity.rootSetting, MainActivity.modeSetting, melodyPat, chordAxe, iPattern, "", MainActivity.noteType, generate);
		pattern.updateAll();
		pattern.mergeMinLevels();
		// Pulls the levels back from pattern before the restore order below reads accent.
		restoreFromPattern();
		// Reads as enabled || (f == 0 && showLabels). Row 0 is handled first because the accent
		// loop below stops before index 0, and beats must not be empty here.
		if ((beats.get(0).enabled) || (f == 0) && (beats.get(0).showLabels)) {
			beats.get(0).restoreNote(writer);
			beats.get(0).showLabels = false;
		}
		// Only for drawn rhythms is the middle row fixed next, before the accent loop; at 32 rows
		// that is row 16.
		if (f == 0 && beats.get(beats.size() / 2).showLabels) {
			beats.get(beats.size() / 2).restoreNote(writer);
			beats.get(beats.size() / 2).showLabels = false;
		}
		// Resolve the strongest positions first
		for (int j = 8; j >= 0; j--) {
			try {
				// Clearing showLabels after a restore keeps a row from being restored twice; rows
				// whose accent lies outside 0..8 are not restored by this loop.
				for (int i = beats.size() - 1; i > 0; i--) {
					if ((beats.get(i).accent == j) && ((beats.get(i).enabled) || (((f == 0) && (beats.get(i).showLabels))))) {
						beats.get(i).restoreNote(writer);
						beats.get(i).showLabels = false;
					}
				}
			} catch (Exception ex) {
			}
		}
		// Strings are rebuilt from the restored rows before prevPattern is taken, so later runs
		// restore levels from this result.
		collectAllStrings();
		pattern.mergeMaxLevels();
		prevPattern = new NoteSequence(pattern.notes);
		prevPattern.updateAll();
	}
	
	/**
	 * Redraws the checkboxes of rows whose rowIndex is in pr..r from the instrument's chance
	 * tables, copying the earlier bar instead once the range covers more than one bar.
	 */
	void copyRepeatPattern(int pr, int r) {
		boolean odd = false;
		// At noteType 16, pr 0 and r 31 give 31 > 16, so rows at list index 16 and above copy the
		// row 16 places earlier; pr 0 and r 16 give exactly 16 and every row is drawn.
		if (r - pr > MainActivity.noteType) {
			odd = true;
		}
		int i = 0;
		for (TrackRowView rb : beats) {
			if ((rb.rowIndex >= pr) && (rb.rowIndex <= r)) {
				int q = randomInRange(0, 100);
				// i counts list positions from the start of beats, including rows before pr, and
				// the source row has already been redrawn when it lies in the range, because the
				// loop runs in order.
				if (odd && (i >= MainActivity.noteType)) {
					// Repeat the previous bar
					rb.enabledCheckBox.setChecked(beats.get(i - MainActivity.noteType).enabledCheckBox.isChecked());
					rb.enabled = beats.get(i - MainActivity.noteType).enabled;
				} else if (((rb.strength == 0) && (q < thirdChance)) || ((rb.strength == 1) && (q < secondChance))
						|| ((rb.strength == 2) && (q < weakChance)) || ((rb.strength == 4) && (q < mediumChance))) {
					// The second draw uses subStrength to choose the chance that decides the row.
					q = randomInRange(0, 100);
					// Both draws use < on 0..100; for kick at strength 4 and subStrength 4 that is
					// (100 / 101) twice, about 98 in 100. A row with subStrength 1 passes no
					// second test and is always cleared.
					if (((rb.subStrength == 0) && (q < sixthChance)) || ((rb.subStrength == 2) && (q < fifthChance))
							|| ((rb.subStrength == 4) && (q < fourthChance))) {
						rb.enabledCheckBox.setChecked(true);
						rb.enabled = true;
					} else {
						rb.enabledCheckBox.setChecked(false);
						rb.enabled = false;
					}
				} else {
					rb.enabledCheckBox.setChecked(false);
					rb.enabled = false;
				}
			}
			i++;
		}
	}
	
	/**
	 * Picks harmony change points, lets writer choose a key for each, and then repeats the current
	 * key onto other rows by chance, producing stepString with keys only at change points and
	 * melodyString with the repeated keys.
	 */
	void generateMelodyPattern() {
		buildRandomPattern();
		melodyString = "";
		stepString = "";
		String pat = "";
		String chords = "";
		for (int i = 0; i <beats.size(); i++) {
			// Rows that are enabled or hinted are sent as "*" in the chord string so writer
			// chooses keys for them.
			if (!beats.get(i).enabled && !beats.get(i).showHints) {
				melodyString += beats.get(i).selectedNote + " ";
				pat += beats.get(i).selectedNote + " ";
				chords += beats.get(i).selectedKey + " ";
			} else {
				melodyString += beats.get(i).selectedNote + " ";
				pat += beats.get(i).selectedNote + " ";
				chords += "*" + " ";
			}
			stepString += beats.get(i).selectedKey + " ";
		}
		melodyString = melodyString.trim();
		pat = pat.trim();
		chords = chords.trim();
		stepString = stepString.trim();
		writer.mode = MainActivity.composerType;
		// Passes the note-side strings first and the key-side strings second, the reverse of the
		// order generateBeats uses.
		writer.initialize(melodyString, stepString, MainActivity.rootSetting, MainActivity.modeSetting, pat, chords, "", "", MainActivity.noteType, false);
		stepString = "";
		melodyString = "";
		generatedPattern = "";
		String currentKey = "-";
		for (int i = 0; i <beats.size(); i++) {
			try {
				// Hinted rows take their key from writer and set currentKey, which later rows
				// repeat until the next hint.
				if (beats.get(i).showHints) {
					beats.get(i).restoreKey(writer);
					currentKey = beats.get(i).selectedKey;
					stepString += beats.get(i).selectedKey + " ";
					melodyString += beats.get(i).selectedKey + " ";
					generatedPattern += "1" + " ";
				} else {
					stepString += "-" + " ";
					int r = -1;
					// r is tested with <= against a 0..100 draw, so strength 4 with subStrength 4
					// passes 74 / 101, and r -1 for level pairs not listed never passes.
					if (beats.get(i).strength == 4) {
						if (beats.get(i).subStrength == 4) {
							r = 73;
						} else if (beats.get(i).subStrength == 2) {
							r = 39;
						} else if (beats.get(i).subStrength == 1) {
							r = 9;
						} else if (beats.get(i).subStrength == 0) {
							r = 15;
						}
					} else if (beats.get(i).strength == 2) {
						if (beats.get(i).subStrength == 4) {
							r = 61;
						} else if (beats.get(i).subStrength == 2) {
							r = 44;
						} else if (beats.get(i).subStrength == 1) {
							r = 10;
						} else if (beats.get(i).subStrength == 0) {
							r = 15;
						}
					} else if (beats.get(i).strength == 1) {
						if (beats.get(i).subStrength == 4) {
							r = 52;
						} else if (beats.get(i).subStrength == 2) {
							r = 51;
						} else if (beats.get(i).subStrength == 1) {
							r = 10;
						} else if (beats.get(i).subStrength == 0) {
							r = 17;
						}
					} else if (beats.get(i).strength == 0) {
						if (beats.get(i).subStrength == 4) {
							r = 57;
						} else if (beats.get(i).subStrength == 2) {
							r = 52;
						} else if (beats.get(i).subStrength == 1) {
							r = 11;
						} else if (beats.get(i).subStrength == 0) {
							r = 15;
						}
					}
					// Row 0 always sounds, but buildRandomPattern always hints row 0, so this
					// branch only applies if that hint was cleared.
					if (i == 0) {
						r = 100;
					}
					// Before any hint has set currentKey, a passing row repeats "-".
					if (randomInRange(0, 100) <= r) {
						melodyString += currentKey + " ";
						generatedPattern += "1" + " ";
					} else {
						melodyString += "-" + " ";
						generatedPattern += "-" + " ";
					}
				}
			} catch (Exception e) {
			}
		}
		stepString = stepString.trim();
		melodyString = melodyString.trim();
		generatedPattern = generatedPattern.trim();
	}
	
	// Marks the positions where the harmony may change: always on bar starts, by chance on half and quarter bars
	String buildRandomPattern() {
		int n;
		beats.get(0).showHints = true;
		String progression = "" + "1" + " ";
		for (int i = 1; i < beats.size(); i++) {
			beats.get(i).showHints = false;
			try {
				// At noteType 16, rows 16, 32 and so on always change, rows 8, 24 and so on change
				// with harmonyChangeChance percent, and rows 4, 12 and so on with that value minus
				// 85, so 90 gives 5. At noteType 2 or 3, noteType / 2 is 1, so every row takes the
				// half-bar chance.
				if (i % MainActivity.noteType == 0) {
					n = 100;
				} else if (i % (MainActivity.noteType / 2) == 0) {
					n = MainActivity.harmonyChangeChance;
				} else if (i % (MainActivity.noteType / 4) == 0) {
					n = MainActivity.harmonyChangeChance - 85;
					if (n < 0) {n = 0;}
				} else {
					n = 0;
				}
				// The draw runs from 1 to 100 and uses <=, so n is an exact percentage: 100 always
				// passes and 0 never does.
				if (randomInRange(1, 100) <= n) {
					beats.get(i).showHints = true;
					progression += "1" + " ";
				} else {
					beats.get(i).showHints = false;
					progression += "-" + " ";
				}
			} catch (Exception e) {
				continue;
			}
		}
		return progression;
	}
	
	// Generate harmony pattern; "P" marks a pause position
	String generateHarmonyPattern(int baseNote) {
		String progression = "";
		// Upper end of the random cut-off for fillMode 1. With 16 rows and no fill this is 4 to 6;
		// when the range is inverted, randomInRange returns its lower bound.
		int random = randomInRange(fillLength + 4, (beats.size() / 2) - 2);
		assignAccents();
		// The chance carries over to the next step when no accent matches
		int n = 1;
		for (int i = 0; i < beats.size(); i++) {
			beats.get(i).showLabels = false;
			try {
				// Same level table as generateMelodyPattern, here stored in n; a level pair not
				// listed keeps the previous row's n.
				if (beats.get(i).strength == 4) {
					if (beats.get(i).subStrength == 4) {
						n = 73;
					} else if (beats.get(i).subStrength == 2) {
						n = 39;
					} else if (beats.get(i).subStrength == 1) {
						n = 9;
					} else if (beats.get(i).subStrength == 0) {
						n = 15;
					}
				} else if (beats.get(i).strength == 2) {
					if (beats.get(i).subStrength == 4) {
						n = 61;
					} else if (beats.get(i).subStrength == 2) {
						n = 44;
					} else if (beats.get(i).subStrength == 1) {
						n = 10;
					} else if (beats.get(i).subStrength == 0) {
						n = 15;
					}
				} else if (beats.get(i).strength == 1) {
					if (beats.get(i).subStrength == 4) {
						n = 52;
					} else if (beats.get(i).subStrength == 2) {
						n = 51;
					} else if (beats.get(i).subStrength == 1) {
						n = 10;
					} else if (beats.get(i).subStrength == 0) {
						n = 17;
					}
				} else if (beats.get(i).strength == 0) {
					if (beats.get(i).subStrength == 4) {
						n = 57;
					} else if (beats.get(i).subStrength == 2) {
						n = 52;
					} else if (beats.get(i).subStrength == 1) {
						n = 11;
					} else if (beats.get(i).subStrength == 0) {
						n = 15;
					}
				}
				// Row 0 gets 98, which the later switch and fill checks can still override.
				if (i == 0) {
					n = 98;
				}
				try {
					// Repeat modes override the chance: 101 forces a note and 0 forces a rest,
					// copying the row half a bar, one bar or half the track earlier. Only the
					// first flag that is set applies, checked in the order isSilent, lowDensity,
					// highDensity.
					if (isSilent) {
						if (i >= MainActivity.noteType / 2) {
							if (beats.get(i - (MainActivity.noteType / 2)).showLabels)
								n = 101;
							else
								n = 0;
						}
					} else if (lowDensity) {
						if (i >= MainActivity.noteType) {
							if (beats.get(i - MainActivity.noteType).showLabels)
								n = 101;
							else
								n = 0;
						}
					} else if (highDensity && i >= beats.size() / 2) {
						if (beats.get(i - (beats.size() / 2)).showLabels)
							n = 101;
						else
							n = 0;
					}
				} catch (Exception e) {
				}
				try {
					// Forces row 0 silent even when a repeat mode set it.
					if (delayed) {
						if (i == 0)
							n = 0;
					}
				} catch (Exception e) {
				}
				// x stays -1 on rows past the phrase end and turns them into "P"; x 1 means the
				// row takes part in the draw.
				int x = -1;
				try {
					switch (fillMode) {
					// At 32 rows and noteType 16: rows 0 to 15 are drawn, row 16 is forced on,
					// rows 17 to 19 are forced "-", and rows 20 to 31 become "P".
					case 3:
						if (i < beats.size() / 2) {
							x = 1;
						} else if (i == beats.size() / 2) {
							x = 1;
							n = 101;
						} else if (i < (beats.size() / 2) + (MainActivity.noteType / 4)) {
							x = 1;
							n = 0;
						} else {
							n = 0;
						}
						break;
					// Same shape cut at three quarters: at 32 rows, row 24 is forced on, rows 25
					// to 27 are "-", and rows 28 to 31 are "P".
					case 2:
						if (i < ((beats.size() / 2) + (beats.size() / 4))) {
							x = 1;
						} else if (i == (beats.size() / 2) + (beats.size() / 4)) {
							x = 1;
							n = 101;
						} else if (i < ((beats.size() / 2) + (beats.size() / 4) + (MainActivity.noteType / 4))) {
							x = 1;
							n = 0;
						} else {
							n = 0;
						}
						break;
					// Rows up to size / 2 + random are drawn and later ones become "P"; with 32
					// rows and random 5 that is rows 0 to 21.
					case 1:
						if (i <=  ((beats.size() / 2) + random)) {
							x = 1;
						} else {
							n = 0;
						}
						break;
					default:
						x = 1;
						break;
					}

				} catch (Exception e) {
				}
				try {
					// The last fillLength rows leave "P" and alternate by parity: at 32 rows with
					// fillLength 4, rows 28 and 30 are forced on and rows 29 and 31 off.
					if (fillsGenerated) {
						if (i > (beats.size() - 1) - fillLength) {
							x = 1;
							if (!(i % 2 == 0))
								n = 0;
							else
								n = 101;
						}
					}
				} catch (Exception e) {
				}
				if (x >= 0) {
					// With x = 1 the draw runs 1..100, so n works as a plain percentage, with 101
					// always on and 0 always off.
					if (randomInRange(x, 100) <= n) {
						beats.get(i).showLabels = true;
						progression += "1" + " ";
					} else {
						beats.get(i).showLabels = false;
						progression += "-" + " ";
					}
				} else {
					beats.get(i).showLabels = false;
					progression += "P" + " ";
				}
			} catch (Exception e) {
				progression = "";
			}
		}
		return progression;
	}

	// Like generateHarmonyPattern, but lowers the chance of a note shortly after the previous one
	String generateSwingPattern(int baseNote) {
		String progression = "";
		int random = randomInRange(fillLength + 4, (beats.size() / 2) - 2);
		assignAccents();
		// Local time, measured in units of 1/baseNote, separate from the field used by playBeat.
		double time=0.0;
		int n = 1;
		for (int i = 0; i < beats.size(); i++) {
			beats.get(i).showLabels = false;
			try {
				if (beats.get(i).strength == 4) {
					if (beats.get(i).subStrength == 4) {
						n = 73;
					} else if (beats.get(i).subStrength == 2) {
						n = 39;
					} else if (beats.get(i).subStrength == 1) {
						n = 9;
					} else if (beats.get(i).subStrength == 0) {
						n = 15;
					}
				} else if (beats.get(i).strength == 2) {
					if (beats.get(i).subStrength == 4) {
						n = 61;
					} else if (beats.get(i).subStrength == 2) {
						n = 44;
					} else if (beats.get(i).subStrength == 1) {
						n = 10;
					} else if (beats.get(i).subStrength == 0) {
						n = 15;
					}
				} else if (beats.get(i).strength == 1) {
					if (beats.get(i).subStrength == 4) {
						n = 52;
					} else if (beats.get(i).subStrength == 2) {
						n = 51;
					} else if (beats.get(i).subStrength == 1) {
						n = 10;
					} else if (beats.get(i).subStrength == 0) {
						n = 17;
					}
				} else if (beats.get(i).strength == 0) {
					if (beats.get(i).subStrength == 4) {
						n = 57;
					} else if (beats.get(i).subStrength == 2) {
						n = 52;
					} else if (beats.get(i).subStrength == 1) {
						n = 11;
					} else if (beats.get(i).subStrength == 0) {
						n = 15;
					}
				}
				// Integer division while time is below one unit, so 73 becomes 24 and 10 becomes
				// 3.
				if (time < 1.0/baseNote) {
					n = n / 3;
				}
				if (i == 0) {
					n = 98;
				}
				try {
					if (isSilent) {
						if (i >= MainActivity.noteType / 2) {
							if (beats.get(i - (MainActivity.noteType / 2)).showLabels)
								n = 101;
							else
								n = 0;
						}
					} else if (lowDensity) {
						if (i >= MainActivity.noteType) {
							if (beats.get(i - MainActivity.noteType).showLabels)
								n = 101;
							else
								n = 0;
						}
					} else if (highDensity && i >= beats.size() / 2) {
						if (beats.get(i - (beats.size() / 2)).showLabels)
							n = 101;
						else
							n = 0;
					}
				} catch (Exception e) {
				}
				try {
					if (delayed) {
						if (i == 0)
							n = 0;
					}
				} catch (Exception e) {
				}
				int x = -1;
				try {
					switch (fillMode) {
					case 3:
						if (i < beats.size() / 2) {
							x = 1;
						} else if (i == beats.size() / 2) {
							x = 1;
							n = 101;
						} else if (i < (beats.size() / 2) + (MainActivity.noteType / 4)) {
							x = 1;
							n = 0;
						} else {
							n = 0;
						}
						break;
					case 2:
						if (i < ((beats.size() / 2) + (beats.size() / 4))) {
							x = 1;
						} else if (i == (beats.size() / 2) + (beats.size() / 4)) {
							x = 1;
							n = 101;
						} else if (i < ((beats.size() / 2) + (beats.size() / 4) + (MainActivity.noteType / 4))) {
							x = 1;
							n = 0;
						} else {
							n = 0;
						}
						break;
					case 1:
						if (i <= ((beats.size() / 2) + random)) {
							x = 1;
						} else {
							n = 0;
						}
						break;
					default:
						x = 1;
						break;
					}

				} catch (Exception e) {
				}
				try {
					if (fillsGenerated && (i > (beats.size() - 1) - fillLength)) {
						x = 1;
						if (!(i % 2 == 0))
							n = 0;
						else
							n = 101;
					}
				} catch (Exception e) {
				}
				if (x >= 0) {
					if (randomInRange(x, 100) <= n) {
						beats.get(i).showLabels = true;
						progression += "1" + " ";
					} else {
						beats.get(i).showLabels = false;
						progression += "-" + " ";
					}
				} else {
					beats.get(i).showLabels = false;
					progression += "P" + " ";
				}
			} catch (Exception e) {
				progression = "";
			}
			// After a marked row time is one unit; each unmarked row adds one more unit.
			try {
				if (beats.get(i).showLabels) {
					time = 1.0/baseNote;
				} else {
					time+=1.0/baseNote;
				}
			} catch (Exception e) {}
		}
		return progression;
	}
	
	/**
	 * Places the row views side by side in a new horizontal layout inside activity.rowContainer
	 * and the track's panel in activity.labelContainer, then repaints the rows. The rows must not
	 * already belong to another layout, because Android refuses to add a view that already has a
	 * parent.
	 */
	void addToLayout() {
		Resources r = activity.getResources();
		int w = trackType.equals("drums") ? 50 : (trackType.equals("harmony") ? 60 : ((trackType.equals("system")) ? 55 : 70));
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, r.getDisplayMetrics());
		LinearLayout rl = new LinearLayout(activity);
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rl.setOrientation(LinearLayout.HORIZONTAL);
		rl.setGravity(Gravity.CENTER);
		activity.rowContainer.addView(rl);
		for (TrackRowView rb : beats) {
			rl.addView(rb);
		}
		LinearLayout rl2 = new LinearLayout(activity);
		rl2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rl2.setOrientation(LinearLayout.VERTICAL);
		rl2.setGravity(Gravity.CENTER);
		activity.labelContainer.addView(rl2);
		rl2.addView(panel);
		refreshBeats();
	}
	
	/**
	 * Writes one step to synth: it releases the held note and chord keys when a new note or a "P"
	 * pause arrives, and then closes the step with a velocity-0 event on key 0 whose first
	 * argument is the step length.
	 */
	void playNote(int row, int vol) {
		try {
			int note = 0;
			// Drum rows sound drumId when enabled; other tracks convert selectedNote, and "-", "P"
			// or an unreadable name give 0.
			if (trackType.equals("drums")) {
				if (beats.get(row).enabled) {
					note = drumId;
				} else {
					note = 0;
				}
			} else {
				note = noteToMidi(beats.get(row).selectedNote);
			}
			// Keys 0 and 1 count as no note, so a "-" or disabled row leaves the previous key
			// sounding across the step.
			if (note>1) { 
				synth.addNoteOff(0, lastKey);
				for (int i : chordKeys) {
					synth.addNoteOff(0, i);
				}
				chordKeys.clear();
				synth.addNoteOn(0, note, vol);
				lastKey = note;
			} else if (beats.get(row).selectedNote.equals("P")) {
				synth.addNoteOff(0, lastKey);
				for (int i : chordKeys) {
					synth.addNoteOff(0, i);
				}
				lastKey = 0;
			}
			// Swing lengthens one step of each pair and shortens the other
			int timing = 64/MainActivity.noteType;
			if (MainActivity.swingTiming || MainActivity.reverseSwingTiming) {
				if (MainActivity.swingTiming) {
					if (row%2==0) {
						timing = (timing * 4)/3;
					} else {
						timing = (timing * 2)/3;
					}
				} else if (MainActivity.reverseSwingTiming) {
					if (row%2!=0) {
						timing = (timing * 4)/3;
					} else {
						timing = (timing * 2)/3;
					}
				}
			}
			synth.addNoteOn(timing, 0, 0);
		} catch (Exception e) {
			// Even after a failure the step length is written, so later steps stay aligned in
			// time.
			synth.addNoteOn(64 / MainActivity.noteType, 0, 0);
		}
	}
	
	/**
	 * Variant of playNote that writes to the given writer and sends no chord note-offs; for drum
	 * tracks an empty step also releases lastKey, and no closing step event is written.
	 */
	void playNoteOn(MidiFileWriter synth, int row, int vol) {
		try {
			int note = 0;
			if (trackType.equals("drums")) {
				if (beats.get(row).enabled) {
					note = drumId;
				} else {
					note = 0;
				}
			} else {
				note = noteToMidi(beats.get(row).selectedNote);
			}
			if (note>1) {
				synth.addNoteOff(0, lastKey);
				synth.addNoteOn(0, note, vol);
				lastKey = note;
			} else if ((trackType.equals("drums") && note == 0) || beats.get(row).selectedNote.equals("P")) {
				synth.addNoteOff(0, lastKey);
				lastKey = 0;
			}
			// Swing is computed as in playNote; only non-drum tracks write it.
			if (!trackType.equals("drums")) {
				int timing = 64/MainActivity.noteType;
				if (MainActivity.swingTiming || MainActivity.reverseSwingTiming) {
					if (MainActivity.swingTiming) {
						if (row%2==0) {
							timing = (timing * 4)/3;
						} else {
							timing = (timing * 2)/3;
						}
					} else if (MainActivity.reverseSwingTiming) {
						if (row%2!=0) {
							timing = (timing * 4)/3;
						} else {
							timing = (timing * 2)/3;
						}
					}
				}
				synth.addNoteOn(timing, 0, 0);
			}
		} catch (Exception e) {
			synth.addNoteOn(64 / MainActivity.noteType, 0, 0);
		}
	}
	
	/**
	 * Builds a Chord for the row and sends its notes to playChordNotes: harmony tracks use
	 * selectedKey at octave 4, other tracks use selectedNote without its "*" marker.
	 */
	void playChord(int row, int vol) {
		try {
			Chord c = null;
			int oct = 2;
			// contains("C") already covers "C#" and contains("D") covers "D#", so any name
			// containing a capital C or D gets octave 3; oct is not used on the harmony path.
			if (beats.get(row).selectedNote.contains("C") || beats.get(row).selectedNote.contains("C#") || beats.get(row).selectedNote.contains("D") || beats.get(row).selectedNote.contains("D#")) {
				oct = 3;
			}
			String chord = "";
			if (trackType.equals("harmony")) {
				c =  new Chord(beats.get(row).selectedKey, 1, 4);
				c.octave = 4;
			} else {
				chord = beats.get(row).selectedNote.replace("*", "");
				c =  new Chord(chord, 1, oct);
				c.octave = oct;
			}
			playChordNotes(c.midiNotes, vol, row);
		} catch (Exception e) {}
	}
	
	/**
	 * Releases the held key and every recorded chord key, then starts each note name in midiNotes
	 * that converts to a key above 1 and records it in chordKeys, so the next step can release the
	 * chord.
	 */
	void playChordNotes(ArrayList midiNotes, int vol, int row) {
		try {
			// With null midiNotes nothing is released or started, so the previous sound continues
			// while the step time is still written.
			if (midiNotes!=null) {
				synth.addNoteOff(0, lastKey);
				for (int i : chordKeys) {
					synth.addNoteOff(0, i);
				}
				chordKeys.clear();
				// Elements must be note-name Strings; anything else throws mid-loop, leaving the
				// keys started so far in chordKeys, and the catch writes only the step length.
				for (String n : (ArrayList<String>)midiNotes) {
					int note = noteToMidi(n);
					if (note>1) {
						synth.addNoteOn(0, note, vol);
						chordKeys.add(note);
					}
				}
			}
			int timing = 64/MainActivity.noteType;
			if (MainActivity.swingTiming || MainActivity.reverseSwingTiming) {
				if (MainActivity.swingTiming) {
					if (row%2==0) {
						timing = (timing * 4)/3;
					} else {
						timing = (timing * 2)/3;
					}
				} else if (MainActivity.reverseSwingTiming) {
					if (row%2!=0) {
						timing = (timing * 4)/3;
					} else {
						timing = (timing * 2)/3;
					}
				}
			}
			synth.addNoteOn(timing, 0, 0);
		} catch (Exception e) {
			synth.addNoteOn(64 / MainActivity.noteType, 0, 0);
		}
	}
	
	 /**
	  * Guitar path of generateBeats: it selects the rows to fill in the same way, but runs a fresh
	  * MelodyGenerator with fixed bounds and passes each restored row through updateBeat.
	  */
	 public void generateAndPlay() {
		 	int f = 0;
			int e = 0;
			String iPattern = "";
			for (int i=0; i<beats.size(); i++) {
				try {
					if (beats.get(i).enabled) {
						f++;
					}
					if (!beats.get(i).enabled && !beats.get(i).selectedNote.equals("-") && !beats.get(i).selectedNote.equals("P")) {
						e++;
					}
				} catch (Exception ex) {
				}
			}
			boolean generate = false;
			if (f == 0) {
				clearBeats();
				if (!MainActivity.swingPatternMode) {
					iPattern = generateHarmonyPattern(baseNote);
				} else {
					iPattern = generateSwingPattern(baseNote);
				}
				generate = true;
			}
			if (f!=0 && e==0) {
				clearBeats();
				for (int i=0; i<beats.size(); i++) {
					if (beats.get(i).enabled) {
						beats.get(i).showLabels = true;
					} else {
						beats.get(i).showLabels = false;
					}
				}
			}
		 // patName holds the composer type copied in generateBeats.
		 MelodyGenerator generator = new MelodyGenerator(this, patName);
	     generator.strictMode = true;
	     generator.lowerBound = 40;
	     generator.upperBound = 59;
	     generator.maxSpan = 6;
	     generator.minSpan = 8;
	     noteString = "";
	     stepString = "";
	     String melodyPat = "";
	     String chordPat = "";
	     for (int i = 0; i < beats.size(); i++) {
	    	 
	    	 if ((!beats.get(i).enabled) && ((iPattern.equals("")) || ((!iPattern.equals("")) && (!iPattern.split(" ")[i].equals("1"))))) {
	    		 noteString += beats.get(i).selectedNote + " ";
	    		 melodyPat += beats.get(i).selectedNote + " ";
	    		 chordPat += beats.get(i).selectedKey + " ";
	    	 } else {
	    		 noteString += beats.get(i).selectedNote + " ";
	    		 melodyPat += "*" + " ";
	    		 chordPat += beats.get(i).selectedKey + " ";
	    	 }
	    	 stepString += beats.get(i).selectedKey + " ";
	    	 // selectedInterval carries the last non-empty key forward: keys "Am", "" and "-" give
	    	 // "Am", "Am" and "-", because only an empty key inherits.
	    	 if (i != 0) {
	    		 if (!beats.get(i).selectedKey.equals("")) {
		    		 beats.get(i).selectedInterval = beats.get(i).selectedKey;
		    	 } else {
		    		 beats.get(i).selectedInterval = beats.get(i - 1).selectedInterval;
		    	 }
	    	 } else {
	    		 beats.get(i).selectedInterval = beats.get(i).selectedKey; 
	    	 }
	     }
	     // stepString is passed with a trailing space here; collectAllStrings rebuilds and trims
	     // it at the end.
	     generator.initialize(noteString, stepString, MainActivity.rootSetting, MainActivity.modeSetting, melodyPat, chordPat, iPattern, "", MainActivity.noteType, generate);
	     pattern.updateAll();
	     pattern.mergeMinLevels();
	     restoreFromPattern();
	     // Same precedence as in generateBeats; unlike there, no separate middle-row step follows.
	     if ((beats.get(0).enabled) || (f == 0) && (beats.get(0).showLabels)) {
			beats.get(0).restoreNote(generator);
			beats.get(0).showLabels = false;
			updateBeat(0, generator);
		}
		// Each restored row is passed to updateBeat right away, so its duration and candidate
		// notes come from pattern at that moment.
		for (int j = 8; j >= 0; j--) {
			try {
				for (int i = beats.size() - 1; i > 0; i--) {
					if ((beats.get(i).accent == j) && ((beats.get(i).enabled) || (((f == 0) && (beats.get(i).showLabels))))) {
						beats.get(i).restoreNote(generator);
						beats.get(i).showLabels = false;
						updateBeat(i, generator);
					}
				}
			} catch (Exception ex) {
			}
		}
		collectAllStrings();
		pattern.mergeMaxLevels();
		prevPattern = new NoteSequence(pattern.notes);
		prevPattern.updateAll();
	 }
	
	
	/**
	 * Starts a fresh MidiFileWriter at the current tempo and resets the held-note state, so no
	 * note-off targets keys from an earlier writer; the track name and program change are the
	 * first events written.
	 */
	void initSynth(int channel) {
		synth = new MidiFileWriter(MainActivity.tempo, channel);
		lastKey = 0;
		lastBass = 0;
		synth.addTextEvent(name);
		synth.addProgramChange(program);
		chordKeys.clear();
	}
	
	/**
	 * Expects a pitch class followed by a single octave digit, e.g. "C4" or "F#3". With
	 * octaveShift 0, "C4" gives (4 + 1) * 12 = 60 and "A4" gives 69. "-", "P", unknown names
	 * and results outside 0 to 127 all give 0, which callers treat as no note.
	 */
	int noteToMidi(String note) {
		int v = 0;
		try {
			if (!note.equals("-") && !note.equals("P")) {
				// Only the last character is read as the octave, so "C10" is split into "C1" and
				// 0, matches no name, and gives 0; null or empty input throws, and the catch also
				// returns 0.
				Integer noteInt = Integer.parseInt(note.substring(note.length() - 1));
				if (note.substring(0, note.length() - 1).equals("C")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 0;
				} else if (note.substring(0, note.length() - 1).equals("C#")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 1;
				} else if (note.substring(0, note.length() - 1).equals("D")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 2;
				} else if (note.substring(0, note.length() - 1).equals("D#")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 3;
				} else if (note.substring(0, note.length() - 1).equals("E")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 4;
				} else if (note.substring(0, note.length() - 1).equals("F")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 5;
				} else if (note.substring(0, note.length() - 1).equals("F#")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 6;
				} else if (note.substring(0, note.length() - 1).equals("G")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 7;
				} else if (note.substring(0, note.length() - 1).equals("G#")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 8;
				} else if (note.substring(0, note.length() - 1).equals("A")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 9;
				} else if (note.substring(0, note.length() - 1).equals("A#")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 10;
				} else if (note.substring(0, note.length() - 1).equals("B")) {
					v = (noteInt + 1 + MainActivity.octaveShift) * 12 + 11;
				}
			}
			if (v < 0 || v > 127) {
				v = 0;
			}
		} catch (Exception e) {}
		return v;
	}
	
	/**
	 * Like the string-driven part of rebuildBeats, but applies beatString to the existing rows
	 * without rebuilding them or reloading key and scale choices; it stops at the first missing
	 * element or row.
	 */
	void restoreSelection() {
		try {
			if (!beatString.trim().equals("")) {
				String[] elms = beatString.split(" ");
				for (int i=0; i<beatCount; i++) {
					TrackRowView rb = beats.get(i);
					if (trackType.equals("drums")) {
						if (elms[i].equals("1")) {
							rb.enabledCheckBox.setChecked(true);
						} else {
							rb.enabledCheckBox.setChecked(false);
						}
					}
					if (trackType.equals("harmony") || trackType.equals("system")) {
						rb.selectedKey = elms[i];
						rb.selectKey();
					}
					if (trackType.equals("melody")) {
						rb.selectedNote = elms[i];
						rb.selectNote();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Plays a single preview sample for the track: the drum sample under drumNote, a fixed pitch
	 * for the melody names VOCAL, BASS and any containing GUITAR, and C4 for harmony. A missing
	 * map entry throws while unboxing, and the catch leaves the track silent.
	 */
	void playSound() {
		try {
			int sid = 0;
			if (trackType.equals("drums")) {
				sid = MainActivity.drumSoundIds.get(drumNote);
				if (MainActivity.nativePlayerFailed) {
					// SoundPool.play takes left and right volume, priority, loop count and rate,
					// so this plays once at normal speed, scaled by rhythmVolume and volumeScale.
					MainActivity.drumSoundPool.play(sid, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, 1, 0, 1.0f);
				} else {
					MainActivity.playerJni.play(sid);
				}
			} else if (trackType.equals("melody")) {
				if (name.equals("VOCAL")) {
					sid = MainActivity.vocalSoundIds.get("C5");
					if (MainActivity.nativePlayerFailed) {
						MainActivity.vocalSoundPool.play(sid, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, 1, 0, 1.0f);
					} else {
						MainActivity.playerJni.play(sid);
					}
				} else if (name.equals("BASS")) {
					sid = MainActivity.bassSoundIds.get("C2");
					if (MainActivity.nativePlayerFailed) {
						MainActivity.bassSoundPool.play(sid, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, 1, 0, 1.0f);
					} else {
						MainActivity.playerJni.play(sid);
					}
				} else if (name.contains("GUITAR")) {
					sid = MainActivity.guitarSoundIds.get("C3");
					if (MainActivity.nativePlayerFailed) {
						MainActivity.guitarSoundPool.play(sid, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, 1, 0, 1.0f);
					} else {
						MainActivity.playerJni.play(sid);
					}
				}
			} else if (trackType.equals("harmony")) {
				sid = MainActivity.harmonySoundIds.get("C4");
				if (MainActivity.nativePlayerFailed) {
					MainActivity.harmonySoundPool.play(sid, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, (MainActivity.rhythmVolume / 100.0f) * MainActivity.volumeScale, 1, 0, 1.0f);
				} else {
					MainActivity.playerJni.play(sid);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sounds one step from samples and returns the ids it started, or null on an unexpected
	 * failure. A rest may let the previous sound ring, a note or chord first stops what is
	 * ringing, and "P" silences it at once.
	 */
	public ArrayList playBeat(int row, int vol) {
		// vol reaches SoundPool.play only as its priority argument, so this gives VOCAL one step
		// higher priority; the native player path ignores vol.
		if (name.equals("VOCAL")) vol++;
		// Names other than PIANO, VOCAL, BASS or ones containing GUITAR keep the previous soundPool
		// and soundMap.
		if (name.equals("PIANO")) {
			soundPool = MainActivity.harmonySoundPool;
			soundMap = MainActivity.harmonySoundIds;
		} else if (name.equals("VOCAL")) {
			soundPool = MainActivity.vocalSoundPool;
			soundMap = MainActivity.vocalSoundIds;
		} else if (name.contains("GUITAR")) {
			soundPool = MainActivity.guitarSoundPool;
			soundMap = MainActivity.guitarSoundIds;
		} else if (name.equals("BASS")) {
			soundPool = MainActivity.bassSoundPool;
			soundMap = MainActivity.bassSoundIds;
		}
		ArrayList<Integer> startedSounds = new ArrayList<Integer>();
		ArrayList<String> startedNotes = new ArrayList<String>();
		String noteName = "-";
		// Harmony keys get a "*" prefix to mark a chord, a "P" key is a pause, and every other
		// trackType leaves noteName "-", so those tracks only ever take the rest path.
		if (trackType.equals("melody")) {
			noteName = beats.get(row).selectedNote;
		} else if (trackType.equals("harmony")) {
			if (!(beats.get(row).selectedKey.equals("-")) && !(beats.get(row).selectedKey.equals("P"))) {
				noteName = "*" + beats.get(row).selectedKey;
			} else if (!beats.get(row).selectedKey.equals("-") && (beats.get(row).selectedKey.equals("P"))) {
				noteName = "P";
			} else {
				noteName = "-";
			}
		}
		try {
			time += (1.0 / ((double)(MainActivity.noteType)));
			// A rest keeps the previous sound ringing until the sustain time has passed
			if ((noteName.equals("-")) && (time < sustainTime)) {
				return startedSounds;
			} else if (noteName.equals("-") && (time >= sustainTime)) {
				time = 0;
				try {
					try {
						for (int i : currentSounds) {
							try {
								if (MainActivity.nativePlayerFailed) {
									soundPool.stop(i);
								} else {
									if (i>=0) MainActivity.playerJni.stop(i);
								}
							} catch (Exception e) {}
						}
						currentSounds.clear();
					} catch (Exception e) {}
					if (MainActivity.noteTrackingEnabled) {
						currentNotes.clear();
					}
				} catch (Exception e) {}
				return startedSounds;
			}
			// Reached by notes, chords and pauses, all of which first stop whatever is ringing.
			time = 0;
			try {
				try {
					for (int i : currentSounds) {
						try {
							if (MainActivity.nativePlayerFailed) {
								// On the SoundPool path, streams are stopped here only below
								// MainActivity.soundPoolStopMaxSdk.
								if (Build.VERSION.SDK_INT < MainActivity.soundPoolStopMaxSdk) soundPool.stop(i);
							} else {
								if (i>=0) MainActivity.playerJni.stop(i);
							}
						} catch (Exception e) {}
					}
					currentSounds.clear();
				} catch (Exception e) {}
				if (MainActivity.noteTrackingEnabled) {
					currentNotes.clear();
				}
			} catch (Exception e) {}
			// noteName cannot be "-" here, because both rest branches above already returned.
			if (noteName.equals("-")) {
				return startedSounds;
			} else if (!noteName.equals("P")) {
				time = 0;
				if (!noteName.contains("*")) {
					if (!MainActivity.noteTrackingEnabled || (MainActivity.noteTrackingEnabled && !MainActivity.silentPlayback)) {
						// On the native path the stored value is the sample id from soundMap, and
						// that id is what later stop calls receive. With silent playback on,
						// nothing plays and currentSounds simply becomes empty.
						int i = soundMap.get(noteName);
						if (MainActivity.nativePlayerFailed) {
							i = soundPool.play(i, (volume / 100.0f) * MainActivity.volumeScale, (volume / 100.0f) * MainActivity.volumeScale, vol, 0, 1.0f);
						} else {
							MainActivity.playerJni.play(i);
						}
						if (i != -1) {
							startedSounds.add(i);
						}
					}
					// The returned list is the same object now held in currentSounds; currentNotes
					// is set to a list that nothing here fills.
					currentSounds = startedSounds;
					currentNotes = startedNotes;
					return startedSounds;
				} else {
					// Guitar chords whose name contains C or D use octave 3, piano always uses 3,
					// and others use 2.
					int octNo = 2;
					if (instrument.contains("guitar")) {
						if (noteName.contains("C") || noteName.contains("C#") || noteName.contains("D") || noteName.contains("D#")) {
							octNo = 3;
						}
					} else if (instrument.contains("piano")) {
						octNo = 3;
					}
					// Each chord note name is looked up in soundMap; a name missing from the map
					// throws inside its own catch, so the chord plays without that note.
					Chord c = new Chord(noteName.replace("*", ""), 1, octNo);
					for (String note : (ArrayList<String>)c.midiNotes) {
						try {
							if (!MainActivity.noteTrackingEnabled || (MainActivity.noteTrackingEnabled && !MainActivity.silentPlayback)) {
								int i = soundMap.get(note);
								if (MainActivity.nativePlayerFailed) {
									i = soundPool.play(i, (volume / 100.0f) * MainActivity.volumeScale, (volume / 100.0f) * MainActivity.volumeScale, vol, 0, 1.0f);
								} else {
									MainActivity.playerJni.play(i);
								}
								if (i != -1) {
									startedSounds.add(i);
								}
							}
						} catch (Exception e) {}
					}
					// Guitar chords with fewer than three notes are padded with silent streams
					try {
						if (MainActivity.nativePlayerFailed && Build.VERSION.SDK_INT >= MainActivity.soundPoolStopMaxSdk) {
							if (instrument.contains("guitar") && c.midiNotes.size() < 3) {
								// A two-note chord adds one zero-volume C3 stream, giving three
								// entries in startedSounds.
								for (int j = c.midiNotes.size(); j < 3; j++) {
									if (!MainActivity.noteTrackingEnabled || (MainActivity.noteTrackingEnabled && !MainActivity.silentPlayback)) {
										int i = soundMap.get("C3");
										int silentStream = -1;
										if (MainActivity.nativePlayerFailed) {
											silentStream = soundPool.play(i, 0.0f, 0.0f, vol, 0, 1.0f);
										}
										if (silentStream != -1) {
											startedSounds.add(silentStream);
										}
									}
								}
							}
						}
					} catch (Exception e) {}
					currentSounds = startedSounds;
					currentNotes = startedNotes;
					return startedSounds;
				}
			}
			// Only a "P" step reaches this point.
			time = 0;
		} catch (Exception e) {
			// Callers receive null rather than a list when the step fails before any branch
			// returns.
			return null;
		}
		try {
			for (int i : currentSounds) {
				if (!MainActivity.nativePlayerFailed) {
					if (i>=0) MainActivity.playerJni.stop(i);
					continue;
				}
				try {
					soundPool.stop(i);
				} catch (Exception e) {}
			}
			currentSounds.clear();
		} catch (Exception e) {}
		return startedSounds;
	}
	
	/**
	 * Plays the drum sample for an enabled row, stopping the previous hit first, and returns the
	 * id kept in soundRef; a disabled row or a failure returns -1.
	 */
	int playSustain(int row, int vol) {
		try {
			if (beats.get(row).enabled) {
				if (!MainActivity.noteTrackingEnabled || (MainActivity.noteTrackingEnabled && !MainActivity.silentPlayback)) {
					try {
						if (MainActivity.nativePlayerFailed) {
							// On the SoundPool path the previous hit is stopped only below
							// soundPoolStopMaxSdk; on newer versions it keeps ringing under the
							// new hit.
							if (Build.VERSION.SDK_INT < MainActivity.soundPoolStopMaxSdk)  MainActivity.drumSoundPool.stop(soundRef);
						} else {
							if (soundRef>=0) MainActivity.playerJni.stop(soundRef);
						}
					} catch (Exception e) {}
					int sid = MainActivity.drumSoundIds.get(drumNote);
					if (MainActivity.nativePlayerFailed) {
						noteRef = MainActivity.drumSoundPool.play(sid, (volume / 100.0f) * MainActivity.volumeScale, (volume / 100.0f) * MainActivity.volumeScale, vol, 0, 1.0f);
					} else {
						// The native player receives the sample id, so soundRef then holds the
						// sample id rather than a stream id.
						MainActivity.playerJni.play(sid);
						noteRef = sid;
					}
					if (noteRef!=-1) {
						soundRef = noteRef;
					}
				}
				// With silent playback on, no sound starts and the previously stored soundRef is
				// returned.
				return soundRef;
			}
		} catch (Exception e) {}
		return -1;
	}
	
	/**
	 * Refreshes row n from pattern and may swap its note for a chord marker when the note's root
	 * matches the row's carried chord, then redraws the row.
	 */
	void updateBeat(int n, MelodyGenerator generator) {
		try {
			// duration, pendingNotes and selectedBass are reset before any branch, so every
			// restored row starts from the pattern's duration with no candidates.
			beats.get(n).duration = pattern.getNote(n).duration;
			beats.get(n).pendingNotes.clear();
			beats.get(n).selectedBass = "-";
			// Only notes held for at least a quarter bar are reconsidered, and only when accent
			// is at least 4. At noteType 16 that needs a duration of 4 or more.
			if ((beats.get(n).accent >= 4) && (beats.get(n).duration*4 >= MainActivity.noteType)) {
				Note nn = new Note(beats.get(n).selectedNote);
				Chord ch = new Chord(beats.get(n).selectedInterval);
				// Compares the root of the carried chord (selectedInterval) with the root of the
				// chosen note.
				if (!ch.rootName.equals(nn.rootName)) {
					try {
						ArrayList<String> chords = generator.scaleChords();
						if (!chords.contains(beats.get(n).selectedNote.substring(0, beats.get(n).selectedNote.length() - 1))) {
							chords.contains(beats.get(n).selectedNote.substring(0, beats.get(n).selectedNote.length() - 1) + "m");
						}
						if (beats.get(n).pendingNotes.size() > 0) {
							int i1 = randomInRange(1, beats.get(n).pendingNotes.size());
							beats.get(n).selectedNote = (String) beats.get(n).pendingNotes.get(i1 - 1);
						}
					} catch (Exception ex) {
					}
				} else {
					// Same root: for interval "Am" the candidates are "*A5" and "*Am", and one is
					// picked at random, each with chance one half.
					beats.get(n).pendingNotes.add("*"  + beats.get(n).selectedInterval.replace("m", "") + "5");
					beats.get(n).pendingNotes.add("*"  + beats.get(n).selectedInterval);
					if (beats.get(n).pendingNotes.size() > 0) {
						int i1 = randomInRange(1, beats.get(n).pendingNotes.size());
						beats.get(n).selectedNote = (String) beats.get(n).pendingNotes.get(i1 - 1);
					}
				}
			} else if ((beats.get(n).accent == 4) && (beats.get(n).duration*4 >= MainActivity.noteType)) {
				ArrayList<String> chords = generator.scaleChords();
				if (!chords.contains(beats.get(n).selectedNote.substring(0, beats.get(n).selectedNote.length() - 1))) {
					chords.contains(beats.get(n).selectedNote.substring(0, beats.get(n).selectedNote.length() - 1) + "m");
				}
				if (beats.get(n).pendingNotes.size() > 0) {
					int i = randomInRange(1, beats.get(n).pendingNotes.size());
					beats.get(n).selectedNote = (String) beats.get(n).pendingNotes.get(i - 1);
				}
			} else if ((beats.get(n).duration*4 >= MainActivity.noteType)) {
				ArrayList<String> chords = generator.scaleChords();
				if (!chords.contains(beats.get(n).selectedNote.substring(0, beats.get(n).selectedNote.length() - 1))) {
					chords.contains(beats.get(n).selectedNote.substring(0, beats.get(n).selectedNote.length() - 1) + "m");
				}
				if (beats.get(n).pendingNotes.size() > 0) {
					int i = randomInRange(1, beats.get(n).pendingNotes.size());
					beats.get(n).selectedNote = (String) beats.get(n).pendingNotes.get(i - 1);
				}
			}
			beats.get(n).selectNote();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Recolours every row and, for harmony, system and melody tracks, reloads the key and scale
	 * choices from MainActivity; drum rows are only recoloured.
	 */
	void refreshBeats() {
		try {
			for (TrackRowView rb: beats) {
				rb.updateRowColor();	
				if (trackType.equals("harmony") || trackType.equals("system")) {
					rb.loadSelection(MainActivity.keyAndScale);
				}
				if (trackType.equals("melody")) {
					rb.loadSelection(MainActivity.keyAndScale);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores "1" for each enabled row and "0" for the rest, the format rebuildBeats and
	 * restoreSelection read back for drum tracks.
	 */
	void updateBeatString() {
		try {
			beatString = "";
			for (TrackRowView rb : beats) {
				beatString += rb.enabled ? "1" + " " : "0" + " ";
			}
			beatString = beatString.trim();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Mirror of checkBeatsInRange that clears checkboxes instead: in rows min..max at the given
	 * spacing, each passes with chance (noteChance + 1) / 101.
	 */
	void muteRange(int min, int max, int lowStart, int minStep, int noteChance) {
		try {
			for (TrackRowView rb : beats) {
				if ((rb.rowIndex >= min && rb.rowIndex <= max)) {
					if (((rb.rowIndex) + lowStart) % minStep == 0) {
						int r = randomInRange(0, 100);
						if (r <= noteChance) {
							rb.enabledCheckBox.setChecked(false);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The int parameter beats shadows the list field, which is why the list is always reached
	 * through this.beats here.
	 */
	public PatternTrack(Context c, int i, String instrument, String name, int beats, int volume, String trackType) {
		this.context = c;
		this.instrument = instrument;
		this.name = name;
		this.volume = volume;
		beatCount = beats;
		this.trackType = trackType;
		// Must be cast before InstrumentRow is built, because the panel receives activity.
		activity = (MainActivity) context;
		panel = new InstrumentRow(activity, i, this);
		setPitchRange();
		resolveDrumNote();
		// Rows are created before writer and before updateRhythmFlags, which reads beats.size()
		// for highDensity.
		this.beats = new ArrayList<TrackRowView>();
		activity = (MainActivity) context;
		for (int j = 0; j < beats; j++) {
			TrackRowView rb = new TrackRowView(context, j, this, trackType);
			this.beats.add(rb);
		}
		// Starts with the fixed mode name; generateBeats sets writer.mode from
		// MainActivity.composerType before each use.
		writer = new MelodyGenerator(this, "ADVANCED");
		setProbabilities();
		// Rolls the random flags once at construction; generateBeats rolls them again on every
		// run.
		updateRhythmFlags();
		classifyInstrument();
	}
}
