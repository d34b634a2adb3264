/*
 * Builds the main screen and keeps the program's shared state in static fields that the other
 * classes read. onCreate reads the settings and creates the tracks in a fixed order, restoring
 * each from the "grid" preferences. It then wires the two compose buttons to background tasks and
 * starts loading sounds, through the native player when its library loads and through SoundPools
 * otherwise. onPause writes every track's rows and ON state back to "grid", and onResume rereads
 * the settings and refreshes the rows when the key or scale has changed. exportMidi replays each
 * track's rows into MidiFileWriter objects and writes them one after another.
 */
package com.minevan.multitrackengineerlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.midi.MidiFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The main screen: the track names down the left, each track's rows beside them, and the PLAY and
 * compose buttons. Every other class reads the settings, the sound pools and the track lists kept
 * here.
 */
public class MainActivity extends Activity {

    // Read from the settings screen (res/xml/settings) by readSettings.
    static int tempo = 120;
    /**
     * rootSetting and modeSetting come from the "key" and "scale" preferences. readSettings copies
     * modeSetting into currentScale and joins the two into keyAndScale, so "D" and "Minor" give
     * "D-Minor".
     */
    static String rootSetting = "C";
    static String modeSetting = "Major";
    static String currentScale = "Major";
    /**
     * Key and scale as loadSelection reads them, "C-Major".
     */
    static String keyAndScale = "C-Major";
    /**
     * Comes from the "composertype" preference.
     */
    static String composerType = "ADVANCED";
    /**
     * The drum composer's style: GROOVE, FILL or MIXED.
     */
    static String mode = "GROOVE";
    /**
     * These four come from the "automode", "automelody", "autodrums" and "calibrate" preferences.
     */
    static boolean autoMode = false;
    static boolean autoMelodyFlag = true;
    static boolean autoDrumsFlag = true;
    static boolean calibrateMode = false;
    /**
     * Comes from the "timingcorrection2" preference; a value that is not a whole number falls back
     * to 0 instead of throwing.
     */
    static int timingCorrection = 0;
    // Swing of playback and of the exported MIDI: long step first, or short step first.
    static boolean swingTiming = false;
    /**
     * Both come from the single "swing" preference, so at most one is true: "swing" sets the
     * first, "reverse" the second, and any other value clears both.
     */
    static boolean reverseSwingTiming = false;
    /**
     * readSettings uses these same defaults, so a preference that is unset leaves the starting
     * value in place.
     */
    static int vocalVolume = 100;
    static int harmonyVolume = 50;
    static int guitarVolume = 80;
    static int bassVolume = 100;
    static int kickVolume = 100;
    static int snareVolume = 100;
    static int openHatsVolume = 100;
    static int closedHatsVolume = 100;
    static int tom1Volume = 100;
    static int tom2Volume = 100;
    static int floorTomVolume = 100;
    static int rideVolume = 100;
    static int crashVolume = 100;

    // The grid: 16 rows of sixteenth notes in 4/4.
    static int noteType = 16;
    /**
     * notesCount is the number of rows given to every track and the length of harmonyCheckedList,
     * so the two match after onCreate.
     */
    static int notesCount = 16;
    static int beatsPerBar = 4;
    static int beatUnit = 4;

    // Kit pieces with no track of their own.
    static int sideStickVolume = 100, handClapVolume = 100, pedalHiHatVolume = 100, tom3Volume = 100,
            tom4Volume = 100, tom5Volume = 100, tom6Volume = 100, chineseCymbalVolume = 100,
            tambourineVolume = 100, cowbellVolume = 100, vibraslapVolume = 100, crash2Volume = 100,
            ride2Volume = 100, hiBongoVolume = 100, lowBongoVolume = 100, muteHiCongaVolume = 100,
            openHiCongaVolume = 100, lowCongaVolume = 100, hiTimbaleVolume = 100, lowTimbaleVolume = 100,
            hiAgogoVolume = 100, lowAgogoVolume = 100, cabasaVolume = 100, maracasVolume = 100,
            shortWhistleVolume = 100, longWhistleVolume = 100, shortGuiroVolume = 100,
            longGuiroVolume = 100, clavesVolume = 100, hiWoodBlockVolume = 100, lowWoodBlockVolume = 100,
            muteCuicaVolume = 100, openCuicaVolume = 100, muteTriangleVolume = 100, openTriangleVolume = 100;

    /**
     * Load gains, divided by 90 by the loaders: 90 is full gain.
     */
    static int vocalLoadGain = 90, harmonyLoadGain = 90, bassLoadGain = 90, guitarLoadGain = 90,
            kickLoadGain = 90, snareLoadGain = 90, openHatsLoadGain = 90, closedHatsLoadGain = 90,
            tom1LoadGain = 90, tom2LoadGain = 90, floorTomLoadGain = 90, rideLoadGain = 90,
            crashLoadGain = 90, sideStickLoadGain = 90, handClapLoadGain = 90, pedalHiHatLoadGain = 90,
            tom3LoadGain = 90, tom4LoadGain = 90, tom5LoadGain = 90, tom6LoadGain = 90,
            chineseCymbalLoadGain = 90, tambourineLoadGain = 90, cowbellLoadGain = 90,
            vibraslapLoadGain = 90, crash2LoadGain = 90, ride2LoadGain = 90, hiBongoLoadGain = 90,
            lowBongoLoadGain = 90, muteHiCongaLoadGain = 90, openHiCongaLoadGain = 90,
            lowCongaLoadGain = 90, hiTimbaleLoadGain = 90, lowTimbaleLoadGain = 90, hiAgogoLoadGain = 90,
            lowAgogoLoadGain = 90, cabasaLoadGain = 90, maracasLoadGain = 90, shortWhistleLoadGain = 90,
            longWhistleLoadGain = 90, shortGuiroLoadGain = 90, longGuiroLoadGain = 90,
            clavesLoadGain = 90, hiWoodBlockLoadGain = 90, lowWoodBlockLoadGain = 90,
            muteCuicaLoadGain = 90, openCuicaLoadGain = 90, muteTriangleLoadGain = 90,
            openTriangleLoadGain = 90;
    /**
     * Global percents of the settings screen's volumes, divided by 100.
     */
    static int vocalGainPercent = 100, harmonyGainPercent = 100, guitarGainPercent = 100,
            bassGainPercent = 100, drumGainPercent = 100;
    /**
     * MelodyGenerator's roulette weights: root, third, fifth, major, minor and seventh, as its
     * defaults.
     */
    static int rootWeight = 1, thirdWeight = 2, fifthWeight = 1, majorWeight = 2, minorWeight = 1,
            seventhWeight = 1;
    /**
     * The weighted picker's counts, by interval from the chord root: one set for major chords,
     * whose chord tones count twice, and one for every other quality.
     */
    static int majorChordRootCount = 2, majorChordThirdCount = 2, majorChordFifthCount = 2,
            majorChordMajorSeventhCount = 1, majorChordMajorSixthCount = 1,
            majorChordSecondCount = 1, majorChordFourthCount = 1, majorChordMinorSecondCount = 1,
            majorChordMinorThirdCount = 1, majorChordTritoneCount = 1,
            majorChordMinorSixthCount = 1, majorChordMinorSeventhCount = 1;
    /**
     * Every count in this set is 1, so the picker favours no interval for chords that are not
     * major.
     */
    static int otherChordRootCount = 1, otherChordThirdCount = 1, otherChordFifthCount = 1,
            otherChordMinorSeventhCount = 1, otherChordMinorSixthCount = 1,
            otherChordSecondCount = 1, otherChordFourthCount = 1, otherChordMinorSecondCount = 1,
            otherChordMajorThirdCount = 1, otherChordTritoneCount = 1,
            otherChordMajorSixthCount = 1, otherChordMajorSeventhCount = 1;
    static boolean unusedFlagE = false;
    static boolean autoHarmonyFlag = false;
    static boolean autoUnusedFlag = false;

    // SDK levels: audio attributes from 21 on; streams are stopped by hand below 24.
    static int minSdkForAudioAttributes = 21;
    static int soundPoolStopMaxSdk = 24;

    /**
     * In auto mode, composing again every this many cycles.
     */
    static int melodyHuntCount = 4;
    /**
     * Octaves added by noteToMidi.
     */
    static int octaveShift = 0;
    static int timingCorrectionCycle = 0;

    static int vocalSoundNumber = 1;
    static int harmonySoundNumber = 2;
    static int bassSoundNumber = 3;
    static int guitarSoundNumber = 4;
    static float volumeScale = 1.0f;
    static int rhythmVolume = 100;
    static boolean useDrumKitNames = false;
    static boolean noteTrackingEnabled = false;
    static boolean silentPlayback = false;
    static boolean melodyEnabled = true;
    static boolean swingPatternMode = false;
    static boolean adsReady = false;

    // The composers' chances and ranges (MIDI numbers).
    static int barRepeatChance = 50;
    static int halfBarRepeatChance = 20;
    static int harmonyChangeChance = 90;
    static int pianoMelodyChance = 50, vocalMelodyChance = 50, guitarMelodyChance = 50,
            soloGuitarMelodyChance = 50, bassMelodyChance = 50;
    static int vocalBaseNote = 8, guitarBaseNote = 8, soloGuitarBaseNote = 8, bassBaseNote = 8;
    static int vocalDelayedThreshold = 20, guitarDelayedThreshold = 30, bassDelayedThreshold = 30;
    static int vocalEndingThreshold = 30, vocalPickupThreshold = 30;
    static int vocalRhythmA = 12, vocalRhythmB = 9, guitarRhythmA = 12, guitarRhythmB = 9,
            soloGuitarRhythmA = 12, soloGuitarRhythmB = 9, bassRhythmA = 12, bassRhythmB = 9;
    static int vocalMelodyMin = 60, vocalMelodyMax = 79, guitarMelodyMin = 48, guitarMelodyMax = 72,
            soloGuitarMelodyMin = 57, soloGuitarMelodyMax = 81, bassMelodyMin = 28, bassMelodyMax = 52;

    // Sounds: the native player, or else one SoundPool per bank (SoundLoadTask).
    static NativePlayer playerJni;
    /**
     * Starts true and turns false only once onCreate has constructed NativePlayer; while it is
     * true, the SoundPools and id maps below hold the sounds.
     */
    static boolean nativePlayerFailed = true;
    static boolean soundsLoaded = false;
    static SoundPool harmonySoundPool, guitarSoundPool, bassSoundPool, vocalSoundPool, drumSoundPool;
    static HashMap<String, Integer> drumSoundIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> harmonySoundIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> guitarSoundIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> bassSoundIds = new HashMap<String, Integer>();
    static HashMap<String, Integer> vocalSoundIds = new HashMap<String, Integer>();

    /**
     * Every track is kept here in creation order, and each track's index is its position here,
     * because addTrack passes instrumentTracks.size() before adding it. The other three lists are
     * subsets by type; the chord track, of type "system", appears only here.
     */
    static ArrayList<PatternTrack> instrumentTracks = new ArrayList<PatternTrack>();
    static ArrayList<PatternTrack> drumTracks = new ArrayList<PatternTrack>();
    static ArrayList<PatternTrack> melodyTracks = new ArrayList<PatternTrack>();
    static ArrayList<PatternTrack> harmonyTracks = new ArrayList<PatternTrack>();
    /**
     * Accent levels that the melody tracks share while composing, one per row.
     */
    static ArrayList<Integer> harmonyCheckedList = new ArrayList<Integer>();

    DrumComposer drumComposer;
    /**
     * The harmony track, built on the chord track's progression.
     */
    PatternTrack mainTrack;
    /**
     * The chord track, which composes the progression; referenceTrack is the same track.
     */
    PatternTrack melodyTrack;
    PatternTrack referenceTrack;
    /**
     * A new Player is made for every PLAY, and STOP acts on the one from the latest PLAY.
     */
    Player player;
    LinearLayout rowContainer;
    LinearLayout labelContainer;
    /**
     * 0 composes afresh; otherwise only over the checked tracks.
     */
    int drumComposeMode = 0;
    /**
     * melodyComposeMode is 1 when the piano or any melody track is checked; regenerateMelody
     * follows the chord track's checkbox.
     */
    int melodyComposeMode = 0;
    boolean regenerateMelody = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BillingManager(this).verifySignatures(this);
        setContentView(R.layout.activity_main);
        // Writes the defaults from the settings XML before readSettings runs; with false as the
        // last argument this happens only once, so later changes made on the settings screen are
        // not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        readSettings();
        rowContainer = (LinearLayout) findViewById(R.id.rowContainer);
        labelContainer = (LinearLayout) findViewById(R.id.labelContainer);
        drumComposer = new DrumComposer(this);
        // The lists are static and outlive the activity, so they are replaced here; otherwise a
        // second onCreate in the same process would add every track a second time.
        instrumentTracks = new ArrayList<PatternTrack>();
        drumTracks = new ArrayList<PatternTrack>();
        melodyTracks = new ArrayList<PatternTrack>();
        harmonyTracks = new ArrayList<PatternTrack>();
        // Holds one 0 per row. Wrapping nCopies in an ArrayList makes the list writable, which
        // NoteSequence.mergeMaxLevels needs for its set calls.
        harmonyCheckedList = new ArrayList<Integer>(Collections.nCopies(notesCount, 0));

        SharedPreferences grid = getSharedPreferences("grid", MODE_PRIVATE);
        // Creation order fixes each track's index: the chord track is 0 and piano is 1, followed
        // by vocal, guitar, solo guitar and bass, then the nine drums.
        melodyTrack = addTrack("chords", "CHORDS", "system", grid);
        referenceTrack = melodyTrack;
        mainTrack = addTrack("piano", "PIANO", "harmony", grid);
        addTrack("vocal", "VOCAL", "melody", grid);
        addTrack("guitar", "GUITAR", "melody", grid);
        addTrack("sologuitar", "SOLO GUITAR", "melody", grid);
        addTrack("bass", "BASS", "melody", grid);
        // Pairs of preference name and display name. The first is joined with "volume" to name the
        // volume setting, so "kick" gives "kickvolume"; the second is the key under which "grid"
        // keeps the rows.
        String[] drums = {"kick", "KICK", "snare", "SNARE", "openhats", "OPEN HATS", "closedhats", "CLOSED HATS",
                "tom1", "TOM 1", "tom2", "TOM 2", "floortom", "FLOOR TOM", "ride", "RIDE", "crash", "CRASH"};
        for (int i = 0; i < drums.length; i += 2) {
            addTrack(drums[i], drums[i + 1], "drums", grid);
        }

        findViewById(R.id.drumComposeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drumComposeMode = anyChecked(drumTracks) ? 1 : 0;
                generateDrums(false);
            }
        });
        findViewById(R.id.melodyComposeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the task starts, so repeated presses cannot queue more
                // compositions while the button stays off.
                view.setEnabled(false);
                melodyComposeMode = mainTrack.panel.checked || anyChecked(melodyTracks) ? 1 : 0;
                regenerateMelody = melodyTrack.panel.checked;
                // Zeroes the shared accent levels, so the merges of this composition start from
                // nothing rather than from the previous composition's values.
                Collections.fill(harmonyCheckedList, 0);
                new MelodyComposeTask(MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Constructing NativePlayer loads the native library. If that throws UnsatisfiedLinkError,
        // playerJni is set back to null and SoundLoadTask fills SoundPools instead of SoundLoader
        // running.
        try {
            playerJni = new NativePlayer(this);
            nativePlayerFailed = false;
            new SoundLoader(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnsatisfiedLinkError e) {
            playerJni = null;
            nativePlayerFailed = true;
            new SoundLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Creates a track, lists it, brings back its kept rows and lays it out.
     */
    PatternTrack addTrack(String instrument, String name, String type, SharedPreferences grid) {
        // The starting volume comes from the default preferences under instrument + "volume", with
        // "100" when that key is unset; a value that is not a whole number throws here.
        PatternTrack track = new PatternTrack(this, instrumentTracks.size(), instrument, name, notesCount,
                Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(instrument + "volume", "100")), type);
        instrumentTracks.add(track);
        if (type.equals("drums")) {
            drumTracks.add(track);
        } else if (type.equals("melody")) {
            melodyTracks.add(track);
        } else if (type.equals("harmony")) {
            harmonyTracks.add(track);
        }
        // Rows are kept under the display name. "" means nothing was saved, and then the track
        // keeps the rows its constructor made.
        track.beatString = grid.getString(name, "");
        if (!track.beatString.equals("")) {
            track.rebuildBeats();
        }
        track.addToLayout();
        // An ON state that was never saved counts as on, so only tracks saved as off are turned
        // off.
        if (!grid.getBoolean(name + " on", true)) {
            track.panel.turnOff();
        }
        return track;
    }

    /**
     * Returns false for an empty list.
     */
    static boolean anyChecked(ArrayList<PatternTrack> tracks) {
        for (PatternTrack track : tracks) {
            if (track.panel.checked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Settings may have changed on the settings screen; a new key or scale changes what the rows
     * offer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Kept before readSettings overwrites keyAndScale, so a change of key or scale can be
        // detected.
        String previousKeyAndScale = keyAndScale;
        readSettings();
        if (!previousKeyAndScale.equals(keyAndScale)) {
            for (PatternTrack track : instrumentTracks) {
                track.refreshBeats();
            }
        }
    }

    /**
     * Keeps the grid for the next start: the drum rows as updateBeatString writes them, the melody
     * notes, the keys and each track's ON/OFF.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor grid = getSharedPreferences("grid", MODE_PRIVATE).edit();
        for (PatternTrack track : instrumentTracks) {
            // Each type is saved in its own string format, all under the display name that
            // addTrack reads back; the chord and piano tracks take the last branch.
            if (track.trackType.equals("drums")) {
                track.updateBeatString();
                grid.putString(track.name, track.beatString);
            } else if (track.trackType.equals("melody")) {
                track.collectMelodyString();
                grid.putString(track.name, track.melodyString);
            } else {
                track.collectHarmonyString();
                grid.putString(track.name, track.stepString);
            }
            grid.putBoolean(track.name + " on", track.panel.on);
        }
        // commit writes synchronously, so the grid is stored before onPause returns.
        grid.commit();
    }

    void readSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the timing correction is guarded; a tempo or volume that is not a whole number
        // makes parseInt throw.
        tempo = Integer.parseInt(prefs.getString("tempo", "120"));
        rootSetting = prefs.getString("key", "C");
        modeSetting = prefs.getString("scale", "Major");
        currentScale = modeSetting;
        keyAndScale = rootSetting + "-" + modeSetting;
        composerType = prefs.getString("composertype", "ADVANCED");
        mode = prefs.getString("drummode", "GROOVE");
        String swing = prefs.getString("swing", "none");
        swingTiming = swing.equals("swing");
        reverseSwingTiming = swing.equals("reverse");
        autoMode = prefs.getBoolean("automode", false);
        autoMelodyFlag = prefs.getBoolean("automelody", true);
        autoDrumsFlag = prefs.getBoolean("autodrums", true);
        calibrateMode = prefs.getBoolean("calibrate", false);
        try {
            timingCorrection = Integer.parseInt(prefs.getString("timingcorrection2", "0"));
        } catch (NumberFormatException e) {
            timingCorrection = 0;
        }
        vocalVolume = Integer.parseInt(prefs.getString("vocalvolume", "100"));
        // The harmony volume is read from the "pianovolume" key, with 50 as its default.
        harmonyVolume = Integer.parseInt(prefs.getString("pianovolume", "50"));
        guitarVolume = Integer.parseInt(prefs.getString("guitarvolume", "80"));
        bassVolume = Integer.parseInt(prefs.getString("bassvolume", "100"));
        kickVolume = Integer.parseInt(prefs.getString("kickvolume", "100"));
        snareVolume = Integer.parseInt(prefs.getString("snarevolume", "100"));
        openHatsVolume = Integer.parseInt(prefs.getString("openhatsvolume", "100"));
        closedHatsVolume = Integer.parseInt(prefs.getString("closedhatsvolume", "100"));
        tom1Volume = Integer.parseInt(prefs.getString("tom1volume", "100"));
        tom2Volume = Integer.parseInt(prefs.getString("tom2volume", "100"));
        floorTomVolume = Integer.parseInt(prefs.getString("floortomvolume", "100"));
        rideVolume = Integer.parseInt(prefs.getString("ridevolume", "100"));
        crashVolume = Integer.parseInt(prefs.getString("crashvolume", "100"));
    }

    /**
     * PLAY starts the player and turns the button to STOP; STOP, or the player reaching its end,
     * turns it back.
     */
    public void PlaySound(View view) {
        // The button's label doubles as the playing state: "PLAY" means nothing is playing.
        Button playButton = (Button) findViewById(R.id.playButton);
        if (playButton.getText().equals("PLAY")) {
            player = new Player(this);
            player.start();
            playButton.setText("STOP");
        } else {
            player.complete(true);
            playButton.setText("PLAY");
        }
    }

    /**
     * The drum compose button calls this with false, and auto mode with true, which leaves the
     * button and the message alone.
     */
    void generateDrums(boolean cancelled) {
        if (!cancelled) {
            findViewById(R.id.drumComposeButton).setEnabled(false);
        }
        DrumComposeTask task = new DrumComposeTask(this);
        task.cancelled = cancelled;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A fresh composition starts from cleared drum rows.
     */
    void prepareDrumComposition() {
        for (PatternTrack track : drumTracks) {
            track.restoreBeats();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the ones onOptionsItemSelected dispatches on.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.settings);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.export_midi);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (item.getItemId() == 2) {
            exportMidi();
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    /**
     * Writes the grid as a MIDI file: the tempo track, one track per melody and harmony track, then
     * the drums together on channel 9. From API 29 on it goes to Music/ through MediaStore.
     */
    void exportMidi() {
        // A copy, so adding the harmony tracks leaves melodyTracks unchanged. The order is vocal,
        // guitar, solo guitar, bass, then piano, which is also the order of their channels 0 to 4
        // below.
        ArrayList<PatternTrack> voices = new ArrayList<PatternTrack>(melodyTracks);
        voices.addAll(harmonyTracks);
        // Putting the current time in the name gives each export a new file.
        String fileName = "sequence" + System.currentTimeMillis() + ".mid";
        File file = new File(getExternalFilesDir(null), fileName);
        // Created with voices.size() + 1 and the tempo; that count is 6 for the five voice tracks
        // made in onCreate.
        MidiFileWriter header = new MidiFileWriter(voices.size() + 1, tempo, 0);
        try {
            OutputStream stream = null;
            // Before API 29 the header is written to a file in the app's external files directory,
            // and each track is then appended to that file. From API 29 on, everything goes to the
            // one stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                stream = header.createMediaOutputStream(fileName, getContentResolver());
            } else {
                header.writeToFile(file.getPath());
                header.close();
            }
            int channel = 0;
            for (PatternTrack track : voices) {
                track.initSynth(channel++);
                for (int row = 0; row < track.beats.size(); row++) {
                    // Harmony tracks, and melody rows whose selected note starts with "*", are
                    // written as chords; every other row is written as a single note.
                    if (track.trackType.equals("harmony") || track.beats.get(row).selectedNote.startsWith("*")) {
                        track.playChord(row, 100);
                    } else {
                        track.playNote(row, 100);
                    }
                }
                writeTrack(track.synth, stream, file);
            }
            // The drums share one writer on channel 9, the General MIDI percussion channel.
            MidiFileWriter drums = new MidiFileWriter(tempo, 9);
            // Works row by row: each drum track adds its hit for the row, then addNoteOn receives
            // 64 / noteType, which is 4 with sixteenth notes, before the next row starts.
            for (int row = 0; row < notesCount; row++) {
                for (PatternTrack track : drumTracks) {
                    track.playNoteOn(drums, row, 100);
                }
                drums.addNoteOn(64 / noteType, 0, 0);
            }
            writeTrack(drums, stream, file);
            // Only the API 29 path opens a stream; on the file path, writeTrack has already closed
            // each writer.
            if (stream != null) {
                stream.close();
            }
            Toast.makeText(this, "MIDI saved to " + (stream != null ? "Music/" + fileName : file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "MIDI export failed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With a stream, the track is written straight into it; otherwise the track is appended to the
     * file the header was written to, and the writer is closed.
     */
    void writeTrack(MidiFileWriter track, OutputStream stream, File file) throws IOException {
        if (stream != null) {
            track.writeToStream(stream);
        } else {
            track.appendToFile(file.getPath());
            track.close();
        }
    }
}
