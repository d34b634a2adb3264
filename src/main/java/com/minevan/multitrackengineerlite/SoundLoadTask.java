/*
 * Loads the app's five SoundPool banks in the background and reports, through MainActivity's
 * static soundsLoaded flag, a toast and the version label, when every requested bank is ready.
 * onPreExecute stops playback if the play button reads STOP, resets the per-bank loaded flags from
 * the needsLoad flags and shows a loading message. loadSounds then builds a fresh pool for each
 * requested bank, registers a completion listener on it and refills the matching static id map.
 * Each listener waits for one sample id, equal to the number of load calls its bank makes, and
 * whichever listener finds every other flag already set publishes the all-loaded state. The
 * needsLoad flags and expectedLoadId are read in onPreExecute and loadSounds, so they must be set
 * before execute.
 */
package com.minevan.multitrackengineerlite;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Subclasses can override onLoadProgress and onLoadFinished, which the AsyncTask callbacks forward
 * to. The String result handed on is null on every path through loadSounds, so it carries no
 * information.
 */
class SoundLoadTask extends AsyncTask<Void, Integer, String> {

    /**
     * Used as the Context for every SoundPool.load call and every toast, and as the source of the
     * views, resources, package name and player touched here.
     */
    private MainActivity activity;

    /**
     * Sample id the drum pool's listener waits for. It equals the drum block's load count: 13
     * named sounds plus notes 35 through 81, which is 47 more, for 60 in all. If the drum loads
     * change and this value does not, the listener waits for an id that is not the last one
     * issued.
     */
    int expectedLoadId = 60;
    /**
     * Selects which banks loadSounds rebuilds. A bank left false keeps its current static pool and
     * id map in MainActivity untouched, and onPreExecute marks it loaded so that it never holds up
     * completion.
     */
    boolean needsLoadBank1 = true;
    boolean needsLoadBank2 = true;
    boolean needsLoadBank3 = true;
    boolean needsLoadBank4 = true;
    boolean needsLoadClicks = true;

    /**
     * onPreExecute clears the flag of each bank that is to load, before any listener can run. A
     * bank skipped through its needsLoad flag never holds back the all-loaded check.
     */
    boolean bank1Loaded = true;
    boolean bank2Loaded = true;
    boolean bank3Loaded = true;
    boolean bank4Loaded = true;
    boolean clicksLoaded = true;

    /**
     * Only stores the activity; nothing is read from it until the task runs.
     */
    public SoundLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // If the button reads STOP, playback is stopped before any static pool or id map is
        // replaced. Any exception here, for example from a null button or player, is swallowed, so
        // the loading below still runs.
        try {
            Button playButton = activity.findViewById(R.id.playButton);
            if (playButton.getText().equals("STOP")) {
                playButton.setText("PLAY");
                activity.player.complete(true);
                activity.player.stopped = true;
            }
        } catch (Exception e) {

        }
        // Example: with only needsLoadBank2 false, bank2Loaded becomes true and the other four
        // flags become false, so completion waits on just the other four listeners.
        bank1Loaded = !needsLoadBank1;
        bank2Loaded = !needsLoadBank2;
        bank3Loaded = !needsLoadBank3;
        bank4Loaded = !needsLoadBank4;
        clicksLoaded = !needsLoadClicks;
        // This is cleared on the UI thread before doInBackground starts, so anything reading the
        // static flag sees false for the whole load. Only a completion listener sets it back to
        // true.
        MainActivity.soundsLoaded = false;
        TextView label = activity.findViewById(R.id.versionLabel);
        // This text stays until the last listener to finish replaces it.
        label.setText("Loading sounds...");

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Passes the published values straight to the overridable hook.
        onLoadProgress(values);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // All of the work is in loadSounds, and its result goes to onPostExecute unchanged.
        return loadSounds(arg0);
    }

    /**
     * Empty hook that onProgressUpdate calls; override it to show progress.
     */
    protected void onLoadProgress(Integer... values) {
    }

    /**
     * Empty hook that onPostExecute calls. It runs once the load calls have been issued, not when
     * the samples are ready, because SoundPool.load is asynchronous. Readiness is signalled only
     * through the listeners and soundsLoaded.
     */
    protected void onLoadFinished(String result) {
    }

    @Override
    protected void onPostExecute(String result) {
        onLoadFinished(result);
    }

    /**
     * Builds the requested banks in a fixed order: vocal, harmony, bass, guitar, then drums. Each
     * SoundPool.load call only starts loading and returns a sample id, so this method can return
     * before any sample is ready. If a bank throws outside its inner try, the method returns at
     * once and every later bank is skipped, and any skipped bank that was requested keeps the
     * false flag onPreExecute gave it.
     */
    protected String loadSounds(Void... params) {

        if (needsLoadBank1) {
            try {
                // onPreExecute has already cleared this, but clearing it again here means a direct
                // call to loadSounds also starts the bank as unloaded.
                bank1Loaded = false;
                SoundPool.Builder builder;
                // Audio attributes are set only when SDK_INT is at least
                // MainActivity.minSdkForAudioAttributes; below that the builder keeps its defaults.
                if (Build.VERSION.SDK_INT >= MainActivity.minSdkForAudioAttributes) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    // Caps this pool at one stream, so only one of its samples sounds at a time.
                    builder = new SoundPool.Builder()
                            .setAudioAttributes(audioAttributes)
                            .setMaxStreams(1);
                } else {
                    builder = new SoundPool.Builder()
                            .setMaxStreams(1);
                }
                // Each run replaces the static pool with a new one. Sample ids belong to the pool
                // that issued them, so the id map is cleared and refilled below to match.
                MainActivity.vocalSoundPool = builder.build();
                // The listener is registered before any load call is made, so the completions of
                // the loads below reach it.
                MainActivity.vocalSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // The listener ignores every completion except the one for sample id 37,
                        // the last of this bank's 37 load calls. Which sample ends the wait for
                        // this bank therefore depends on the number and order of the load calls
                        // below, and adding, removing or reordering a load shifts it.
                        if (sampleId == 37) {
                            bank1Loaded = true;
                            // Each listener tests only the other four flags, because it has just
                            // set its own. Whichever bank finishes last finds them all true and
                            // publishes soundsLoaded, the toast and the label.
                            if (bank4Loaded && bank3Loaded && bank2Loaded && clicksLoaded) {
                                MainActivity.soundsLoaded = true;
                                Toast.makeText(activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();
                                TextView label = activity.findViewById(R.id.versionLabel);
                                // Replaces the "Loading sounds..." text set in onPreExecute.
                                label.setText("\u00A9 Example Audio Works");
                            }
                        }

                    }
                });

                // Removes ids that belong to the previous pool before the new ids are stored.
                MainActivity.vocalSoundIds.clear();
                // This load is made before any note, so "P" takes the first sample id of the new
                // pool.
                MainActivity.vocalSoundIds.put("P", MainActivity.vocalSoundPool.load(activity, R.raw.p0_0, 1));
                // Counts down through octaves 6, 5 and 4, loading twelve notes for each.
                int octave = 6;
                while (octave > 3) {
                    // If any load in this octave throws, the catch drops the rest of the octave's
                    // notes and moves on to the next octave, so the bank makes fewer than its
                    // usual number of load calls.
                    try {

                        // Keys are the note name plus the octave. Resource names are the lowercase
                        // note, with "s" marking a sharp, then the octave, an underscore and
                        // vocalSoundNumber. Example: octave 5 with vocalSoundNumber 2 maps key
                        // "C#5" to the sample loaded from raw resource cs5_2. Because the name is
                        // resolved at run time, a missing resource only shows up here.
                        MainActivity.vocalSoundIds.put("C" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("c" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("C#" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("cs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("D" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("d" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("D#" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("ds" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("E" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("e" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("F" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("f" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("F#" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("fs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("G" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("g" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("G#" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("gs" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("A" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("a" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("A#" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("as" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.vocalSoundIds.put("B" + octave, MainActivity.vocalSoundPool.load(activity, activity.getResources().getIdentifier("b" + octave + "_" + MainActivity.vocalSoundNumber, "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                    // After octave 4 this gives 3 and the loop ends, so octave 3 is never loaded
                    // into this bank.
                    octave--;
                }
            } catch (Exception e) {
                // Any failure outside the per-octave try ends loadSounds here, so the harmony,
                // bass, guitar and drum banks are not built in this run.
                return null;
            }
        }

        // Same steps as the vocal bank, applied to harmonySoundPool and harmonySoundIds.
        if (needsLoadBank2) {
            try {
                bank2Loaded = false;
                SoundPool.Builder builder;
                if (Build.VERSION.SDK_INT >= MainActivity.minSdkForAudioAttributes) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    builder = new SoundPool.Builder()
                            .setAudioAttributes(audioAttributes)
                            .setMaxStreams(3);
                } else {
                    builder = new SoundPool.Builder()
                            .setMaxStreams(3);
                }
                MainActivity.harmonySoundPool = builder.build();
                MainActivity.harmonySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Same rule as the first bank, but keyed to sample id 25. This bank issues
                        // 25 load calls: "P" plus octaves 4 and 3.
                        if (sampleId == 25) {
                            bank2Loaded = true;
                            // Publishes only when the vocal, guitar, bass and drum flags are all
                            // already true.
                            if (bank1Loaded && bank4Loaded && bank3Loaded && clicksLoaded) {
                                MainActivity.soundsLoaded = true;
                                Toast.makeText(activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();
                                TextView label = activity.findViewById(R.id.versionLabel);
                                label.setText("\u00A9 Example Audio Works");
                            }
                        }

                    }
                });
                // Drops the ids of the replaced harmony pool.
                MainActivity.harmonySoundIds.clear();
                MainActivity.harmonySoundIds.put("P", MainActivity.harmonySoundPool.load(activity, R.raw.p0_0, 1));

                // Runs for octave 4 and then octave 3, and stops before octave 2.
                int octave = 4;
                while (octave > 2) {
                    try {

                        // Example: octave 3 with harmonySoundNumber 1 maps key "A#3" to the sample
                        // from resource as3_1. The names follow the same rule as the vocal bank
                        // but use harmonySoundNumber.
                        MainActivity.harmonySoundIds.put("C" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("c" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("C#" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("cs" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("D" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("d" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("D#" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("ds" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("E" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("e" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("F" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("f" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("F#" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("fs" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("G" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("g" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("G#" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("gs" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("A" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("a" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("A#" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("as" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.harmonySoundIds.put("B" + octave, MainActivity.harmonySoundPool.load(activity, activity.getResources().getIdentifier("b" + octave + "_" + MainActivity.harmonySoundNumber, "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                    octave--;
                }
            } catch (Exception e) {
                // Returning here skips the bass, guitar and drum banks.
                return null;
            }
        }

        // Same steps again, applied to bassSoundPool and bassSoundIds, with one stream.
        if (needsLoadBank3) {
            try {
                bank3Loaded = false;
                SoundPool.Builder builder;
                if (Build.VERSION.SDK_INT >= MainActivity.minSdkForAudioAttributes) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    builder = new SoundPool.Builder()
                            .setAudioAttributes(audioAttributes)
                            .setMaxStreams(1);
                } else {
                    builder = new SoundPool.Builder()
                            .setMaxStreams(1);
                }
                MainActivity.bassSoundPool = builder.build();
                MainActivity.bassSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Keyed to sample id 37. This bank issues 37 load calls: "P" plus octaves
                        // 3 down to 1.
                        if (sampleId == 37) {
                            bank3Loaded = true;
                            if (bank1Loaded && bank4Loaded && bank2Loaded && clicksLoaded) {
                                MainActivity.soundsLoaded = true;
                                Toast.makeText(activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();
                                TextView label = activity.findViewById(R.id.versionLabel);
                                label.setText("\u00A9 Example Audio Works");
                            }
                        }

                    }
                });
                // Drops the ids of the replaced bass pool.
                MainActivity.bassSoundIds.clear();
                MainActivity.bassSoundIds.put("P", MainActivity.bassSoundPool.load(activity, R.raw.p0_0, 1));

                int octave = 3;
                // Loads octaves 3, 2 and 1; the loop ends before octave 0 is reached.
                while (octave > 0) {
                    try {

                        // Example: octave 1 with bassSoundNumber 3 maps key "E1" to the sample
                        // from resource e1_3.
                        MainActivity.bassSoundIds.put("C" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("c" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("C#" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("cs" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("D" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("d" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("D#" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("ds" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("E" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("e" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("F" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("f" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("F#" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("fs" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("G" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("g" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("G#" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("gs" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("A" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("a" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("A#" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("as" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.bassSoundIds.put("B" + octave, MainActivity.bassSoundPool.load(activity, activity.getResources().getIdentifier("b" + octave + "_" + MainActivity.bassSoundNumber, "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                    octave--;
                }
            } catch (Exception e) {
                // Returning here skips the guitar and drum banks.
                return null;
            }
        }

        // Same steps again, applied to guitarSoundPool and guitarSoundIds, with three streams.
        if (needsLoadBank4) {
            try {
                bank4Loaded = false;
                SoundPool.Builder builder;
                if (Build.VERSION.SDK_INT >= MainActivity.minSdkForAudioAttributes) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    builder = new SoundPool.Builder()
                            .setAudioAttributes(audioAttributes)
                            .setMaxStreams(3);
                } else {
                    builder = new SoundPool.Builder()
                            .setMaxStreams(3);
                }
                MainActivity.guitarSoundPool = builder.build();
                MainActivity.guitarSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Keyed to sample id 49. This bank issues 49 load calls: "P" plus octaves
                        // 5 down to 2.
                        if (sampleId == 49) {
                            bank4Loaded = true;
                            // Publishes only when the vocal, bass, harmony and drum flags are all
                            // already true.
                            if (bank1Loaded && bank3Loaded && bank2Loaded && clicksLoaded) {
                                MainActivity.soundsLoaded = true;
                                Toast.makeText(activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();
                                TextView label = activity.findViewById(R.id.versionLabel);
                                label.setText("\u00A9 Example Audio Works");
                            }
                        }

                    }
                });
                // Drops the ids of the replaced guitar pool.
                MainActivity.guitarSoundIds.clear();
                MainActivity.guitarSoundIds.put("P", MainActivity.guitarSoundPool.load(activity, R.raw.p0_0, 1));
                int octave = 5;
                // Runs for octaves 5, 4, 3 and 2, which is 48 notes, plus "P" for 49 loads in all.
                while (octave > 1) {
                    try {

                        // Example: octave 2 with guitarSoundNumber 4 maps key "G#2" to the sample
                        // from resource gs2_4.
                        MainActivity.guitarSoundIds.put("C" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("c" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("C#" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("cs" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("D" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("d" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("D#" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("ds" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("E" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("e" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("F" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("f" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("F#" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("fs" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("G" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("g" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("G#" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("gs" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("A" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("a" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("A#" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("as" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                        MainActivity.guitarSoundIds.put("B" + octave, MainActivity.guitarSoundPool.load(activity, activity.getResources().getIdentifier("b" + octave + "_" + MainActivity.guitarSoundNumber, "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                    octave--;
                }
            } catch (Exception e) {
                // Returning here skips the drum bank.
                return null;
            }
        }

        // The drum pool gets four streams, thirteen named sounds and then one sound for each note
        // number.
        if (needsLoadClicks) {
            try {
                clicksLoaded = false;
                SoundPool.Builder builder;
                if (Build.VERSION.SDK_INT >= MainActivity.minSdkForAudioAttributes) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    builder = new SoundPool.Builder()
                            .setAudioAttributes(audioAttributes)
                            .setMaxStreams(4);
                } else {
                    builder = new SoundPool.Builder()
                            .setMaxStreams(4);
                }
                MainActivity.drumSoundPool = builder.build();
                MainActivity.drumSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // The listener compares against the field rather than a literal, so the
                        // target can be changed before execute. With the 60 loads below, the last
                        // id issued is 60.
                        if (sampleId == expectedLoadId) {
                            clicksLoaded = true;
                            // Publishes only when all four melodic bank flags are already true.
                            if (bank1Loaded && bank4Loaded && bank3Loaded && bank2Loaded) {
                                MainActivity.soundsLoaded = true;
                                Toast.makeText(activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();
                                TextView label = activity.findViewById(R.id.versionLabel);
                                label.setText("\u00A9 Example Audio Works");
                            }
                        }

                    }
                });
                // Drops the ids of the replaced drum pool.
                MainActivity.drumSoundIds.clear();
                // click and click2 are loaded through compile-time R.raw ids; every other drum
                // sound is looked up by name at run time.
                MainActivity.drumSoundIds.put("click", MainActivity.drumSoundPool.load(activity, R.raw.c, 1));
                MainActivity.drumSoundIds.put("click2", MainActivity.drumSoundPool.load(activity, R.raw.c2, 1));
                // These named loads sit outside any inner try. One that throws goes to the outer
                // catch, so the note loop below is skipped as well.
                MainActivity.drumSoundIds.put("kick", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("kick", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("snare", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("snare", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hats", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hats", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("cymbal", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("cymbal", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("lowtom", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("lowtom", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("midtom", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("midtom", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hightom", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hightom", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hihatsopen", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hihatsopen", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("hihatspedal", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("hihatspedal", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("handclap", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("handclap", "raw", activity.getPackageName()), 1));
                MainActivity.drumSoundIds.put("ride", MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("ride", "raw", activity.getPackageName()), 1));

                // Covers note numbers 35 to 81 inclusive, which is 47 loads. Example: note 40
                // stores key "d40" for the sample from resource d40_0.
                int note = 35;
                while (note <= 81) {
                    // Unlike the melodic banks, a throw here skips only this one note, and the
                    // loop goes on with the next number.
                    try {
                        MainActivity.drumSoundIds.put("d" + note, MainActivity.drumSoundPool.load(activity, activity.getResources().getIdentifier("d" + note + "_0", "raw", activity.getPackageName()), 1));
                    } catch (Exception e) {
                    }
                    note ++;
                }


            } catch (Exception e) {
                // A throw from the pool setup or a named load ends the method here.
                return null;
            }
        }

        // Null on every path, so how far loading got is known only through the bank flags and
        // soundsLoaded.
        return null;
    }
}
