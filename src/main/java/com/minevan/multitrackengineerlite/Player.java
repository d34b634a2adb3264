/*
 * Runs a step sequencer in the background. For each step of the pattern it reports the step index,
 * triggers the active drum, melody and harmony tracks, and then sleeps so that each step lasts its
 * tempo-based length, less the time spent triggering and a stored timing correction. Progress
 * strings go from playSequence through publishProgress to onProgress and handleProgress, which
 * highlight the grid column, start automatic composition or report calibration results. In
 * calibration mode the first eight steps measure how late each step arrives and store the average
 * as the new correction. Settings and tracks are shared with MainActivity through its static
 * fields.
 */
package com.minevan.multitrackengineerlite;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.midi.BackgroundJob;

/**
 * Holds timing and calibration state for a playback run, and stopped is only ever set to true,
 * never back to false.
 */
class Player extends BackgroundJob {

    private MainActivity activity = null;

    /**
     * Set by onFinished and checked before each step; once it is true, the current step is skipped
     * and both loops end.
     */
    boolean stopped = false;
    int counter = 0;
    /**
     * Running sum of the per-step lateness values for the first eight calibration steps.
     */
    int calibrateTotal = 0;

    /**
     * True from onPreExecute until onFinished or onPostExecute sets it back to false.
     */
    boolean calibrating = false;
    /**
     * Time at which the previous calibration step ended; it starts at construction time, so the
     * first measured interval runs from when the Player was created.
     */
    Long lastTickTime = System.currentTimeMillis();
    Long tickTime = System.currentTimeMillis();
    /**
     * Milliseconds by which a step exceeded its planned length wait2, or a negative value if it
     * came early.
     */
    int diffLocal = 0;


    /**
     * Counts the steps measured in the current calibration and is reset in onPreExecute when
     * calibrateMode is set.
     */
    int calibrationCount = 0;

    public Player(MainActivity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    protected String doInBackground() {
        try {
            // Always plays in cycle mode; any exception ends the run quietly, and the result is
            // null.
            playSequence(true);
        } catch (Exception e) {
        };
        return null;
    }

    @Override
    protected void onFinished() {
        // Raising stopped makes playSequence skip the current step, leave both loops and stop any
        // remaining melody and harmony streams.
        calibrating = false;
        stopped = true;
    }

    @Override
    protected void onPostExecute() {
        calibrating = false;
        // Restores the play button label once the run is over.
        Button playButton = (Button) activity.findViewById(R.id.playButton);
        playButton.setText("PLAY");
    }

    @Override
    protected void onPreExecute() {
        calibrating = true;

        // calibrationCount must restart at zero so that the eighth step of this run triggers the
        // averaging.
        if (MainActivity.calibrateMode) {
            calibrationCount = 0;
            Toast.makeText(activity, "Calibration is running. Please wait...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgress(Object[] progress) {
        // Progress arrives as Object[], and copyOf with String[].class rebuilds it as the String[]
        // that handleProgress expects.
        handleProgress(java.util.Arrays.copyOf(progress, progress.length, String[].class));
    }

    public void playSequence(boolean cycle) {
        // Starts at 100 and rises by one per step up to a cap of 1000000; drums receive this value
        // minus 50, while melody and harmony receive the value itself.
        int drumstrength = 100;

        Long ltime = System.currentTimeMillis();

        // Number of pattern passes: 1000 in auto mode, 200 otherwise, or a single pass when cycle
        // is false.
        int cycleCount = 0;
        if (cycle) {
                if (MainActivity.autoMode)
                    cycleCount = 1000;
                else
                    cycleCount = 200;
        } else
            cycleCount = 1;
        for (int k = 0; k < cycleCount; k++) {
            if (k > 0) {
                // In auto mode every melodyHuntCount-th pass, never the first, asks handleProgress
                // for new material; the harmony flag wins over the melody and drums flags, which
                // win over the unused flag.
                if (k % MainActivity.melodyHuntCount == 0 && MainActivity.autoMode) {
                    if (MainActivity.autoHarmonyFlag)
                        publishProgress("melodyhuntsurpriseme", "", "");
                    else
                        if (MainActivity.autoMelodyFlag || MainActivity.autoDrumsFlag)
                        publishProgress("melodyhuntautocompose", "", "");
                        else
                        if (MainActivity.autoUnusedFlag)
                        publishProgress("melodyhuntharmony", "", "");
                }
            }

            // Steps run from 0 to notesCount - 1; once stopped is set, the next step takes the
            // else branch instead of playing.
            for (int i = 0; i < MainActivity.notesCount; i++) {
                if (!stopped) {
                    try {
                        // The bare step index makes handleProgress highlight this column and
                        // restore the previous one.
                        publishProgress(String.valueOf(i));

                        // Beat length in seconds times 4000/noteType gives the step length in
                        // milliseconds; with tempo 120 and noteType 16, 0.5 times 250 gives a
                        // wait2 of 125.
                        double wait = 60./ MainActivity.tempo;
                        double q = 4000/MainActivity.noteType;
                        int wait2 = (int) (wait*q);
                        // Swing alternates long and short steps so each pair stays close to two
                        // plain steps; 125 becomes 166 then 83. swingTiming starts long,
                        // reverseSwingTiming starts short, and swingTiming wins if both are set.
                        if (MainActivity.swingTiming || MainActivity.reverseSwingTiming) {
                            if (MainActivity.swingTiming) {
                                if (i % 2 == 0)
                                    wait2 = wait2 * 4 / 3;
                                else
                                    wait2 =  wait2 * 2 / 3;
                            } else if (MainActivity.reverseSwingTiming) {
                                if (i % 2 == 0)
                                    wait2 = wait2 * 2 / 3;
                                else
                                    wait2 = wait2 * 4 / 3;
                            }
                        }

                        drumstrength++;
                        if (drumstrength >= 1000000)
                            drumstrength = 1000000;
                        try {
                            // Each drum track has its own try, so one failing track does not keep
                            // the later drum tracks from playing; without the native player, each
                            // sound starts on a new thread so that playSustain runs apart from
                            // this timing loop.
                            for (final PatternTrack track : MainActivity.drumTracks) {
                            try {
                                if (track.panel.on) {
                                    if (!MainActivity.nativePlayerFailed) {
                                        track.playSustain(i, drumstrength - 50);
                                    }   else {
                                        final int iNo = i;
                                        final int drumstrength1 = drumstrength;
                                        Thread drumThread = new Thread(new Runnable() {
                                            public void run() {
                                                track.playSustain(iNo, drumstrength1 - 50);
                                            }
                                        });
                                        drumThread.start();
                                    }
                                }
                            }
                            catch (Exception e) {};
                            }
                        }
                        catch (Exception e) {};

                        try {
                            // Unlike the drum loop, a single try wraps the whole melody loop, so
                            // an exception skips the remaining melody tracks for this step.
                            for (final PatternTrack track : MainActivity.melodyTracks) {
                            if (track.panel.on) {
                                if (!MainActivity.nativePlayerFailed) {
                                    track.playBeat(i, drumstrength);
                                } else {
                                    final int iNo = i;
                                    final int drumstrength1 = drumstrength;
                                    Thread melodyThread = new Thread(new Runnable() {
                                        public void run() {
                                            track.playBeat(iNo, drumstrength1);
                                        }
                                    });
                                    melodyThread.start();
                                }
                            }
                        }
                        }
                        catch (Exception e) {};


                        try {
                            // Harmony tracks follow the same rules as melody tracks, including the
                            // single try around the loop.
                            for (final PatternTrack track : MainActivity.harmonyTracks) {
                            if (track.panel.on) {
                                if (!MainActivity.nativePlayerFailed) {
                                    track.playBeat(i, drumstrength);
                                } else {
                                    final int iNo = i;
                                    final int drumstrength1 = drumstrength;
                                    Thread melodyThread = new Thread(new Runnable() {
                                        public void run() {
                                            track.playBeat(iNo, drumstrength1);
                                        }
                                    });
                                    melodyThread.start();
                                }
                            }
                           }
                        }
                        catch (Exception e) {};

                        long now = System.currentTimeMillis();

                        try {
                            // ltime was set at the end of the previous step, so diff is the time
                            // this step spent on progress and triggering sounds; the last step of
                            // a pass also adds timingCorrectionCycle.
                            long diff = now - ltime;
                            if (i == (MainActivity.notesCount - 1))
                                diff += MainActivity.timingCorrectionCycle;
                            int diff1 = (int) diff;
                            int diff2 = MainActivity.timingCorrection + diff1;
                            // Example: a wait2 of 125, a timingCorrection of 10 and a diff of 5
                            // give a 110 ms sleep; any negative result becomes 1 ms, while exactly
                            // 0 sleeps for 0 ms.
                            int sleepTime = (wait2 - diff2);
                            if (sleepTime < 0) sleepTime = 1;
                            SystemClock.sleep(sleepTime);
                        }
                        catch (Exception e) {}

                        try {
                            if (MainActivity.calibrateMode) {
                                calibrationCount++;
                                tickTime = System.currentTimeMillis();
                                // Actual interval since the previous measured step minus the
                                // planned wait2; an interval of 135 ms against a wait2 of 125
                                // gives 10.
                                diffLocal = (int) (tickTime - lastTickTime) - wait2;

                                // Only the first eight measured steps are added to the sum.
                                if (calibrationCount <= 8) {
                                    calibrateTotal += diffLocal;
                                } else {
                                    MainActivity.calibrateMode = false;
                                }

                                if (calibrationCount == 8) {
                                    // the calibration procedure is finished
                                    int diffLocalGlob = calibrateTotal / 8;
                                    if (diffLocalGlob >= 0 && diffLocalGlob < 280) {
                                        MainActivity.timingCorrection = diffLocalGlob;
                                        MainActivity.calibrateMode = false;
                                        SharedPreferences prefs = PreferenceManager
                                                .getDefaultSharedPreferences(activity.getApplicationContext());
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // The correction is stored as a string under
                                        // timingcorrection2 and the calibrate flag is cleared in
                                        // the default shared preferences; commit writes
                                        // synchronously.
                                        editor.putString("timingcorrection2", String.valueOf(diffLocalGlob));
                                        editor.putBoolean("calibrate", false);
                                        editor.commit();
                                        publishProgress("calibrate", String.valueOf(diffLocalGlob));
                                    } else {
                                        MainActivity.calibrateMode = false;
                                        publishProgress("calibrateno", String.valueOf(diffLocalGlob));
                                    }

                                }

                                // Taken after the calibration work, so the next interval is
                                // measured from here.
                                lastTickTime = System.currentTimeMillis();
                            }
                        } catch (Exception e) {
                        }

                        // Taken after the sleep and the calibration work, so the next step's diff
                        // covers only that step's own triggering.
                        ltime = System.currentTimeMillis();

                    }
                        catch (Exception e) {};

                }
                else {
                    try {
                        if (MainActivity.unusedFlagE)  {
                            try {
                            for (final PatternTrack track : MainActivity.harmonyTracks) {
                            }
                            }
                            catch (Exception e) {};
                            for (final PatternTrack track : MainActivity.melodyTracks) {
                            }
                        }
                    }
                    catch (Exception e) {};
                    // break only leaves the step loop; setting cycleCount to 1 makes the pass
                    // loop's test k < 1 fail as well, so playback ends.
                    cycleCount = 1;
                    break;
                }
            }
        }
        try {
            // Stops every stream still listed for harmony and melody tracks when the SDK level is
            // below MainActivity.soundPoolStopMaxSdk or playback was stopped; drum tracks are not
            // stopped here. Ids go to the native player or to the track's SoundPool, matching
            // whichever one played them.
            if (Build.VERSION.SDK_INT < MainActivity.soundPoolStopMaxSdk || stopped) {
                for (final PatternTrack track : MainActivity.harmonyTracks) {
                    for (final int j : track.currentSounds) {
                        try {
                            if (!MainActivity.nativePlayerFailed) {
                                MainActivity.playerJni.stopStream(j);
                            } else {
                                track.soundPool.stop(j);
                            }
                        } catch (Exception e3) {
                        }
                    }
                }

                for (final PatternTrack track : MainActivity.melodyTracks) {
                    for (final int j : track.currentSounds) {
                        try {
                            if (!MainActivity.nativePlayerFailed) {
                                MainActivity.playerJni.stopStream(j);
                            } else {
                                track.soundPool.stop(j);
                            }
                        } catch (Exception e3) {
                        }
                    }
                }
            }
        }
        catch (Exception e) {};

    }

    /**
     * Dispatches on the first element: named tags start composition or report calibration, and
     * anything else is read as a step index for the grid.
     */
    protected void handleProgress(String... progress) {
        if (progress[0].equals("melodyhuntautocompose")) {
            try {
                if (MainActivity.autoMelodyFlag) {
                    MelodyComposeTask composeTask = new MelodyComposeTask(activity);
                    composeTask.cancelled = false;
                    // THREAD_POOL_EXECUTOR lets the compose task run alongside other AsyncTasks
                    // instead of queueing behind them.
                    composeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                if (MainActivity.autoDrumsFlag)
                  activity.generateDrums(true);
            }
            catch (Exception e) {};
        }
        else
        if (progress[0].equals("melodyhuntharmony")) {
            // harmony requests need no work here
        }   else
        if (progress[0].equals("calibrate")) {
            try {
                // The debug line shows timingCorrection and timingCorrectionCycle only while the
                // correction is above zero, and is hidden otherwise.
                TextView dbg = (TextView) activity.findViewById(R.id.tvDebug);
                if (MainActivity.timingCorrection > 0) {
                    dbg.setVisibility(View.VISIBLE);
                    dbg.setText("Timing correction: " + String.valueOf(MainActivity.timingCorrection) + "ms, " + String.valueOf(MainActivity.timingCorrectionCycle) + "ms");
                } else
                    dbg.setVisibility(View.GONE);
                activity.PlaySound(null);
                // progress[1] carries the accepted average sent by playSequence.
                Toast.makeText(activity, "Calibration finished. Timing correction set to " + progress[1] + "ms\nThe app is ready to start.",
                                                Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {};
        }   else if (progress[0].equals("calibrateno")) {
            try {
                // Shows the same display as after a successful calibration, and the correction
                // shown is the value left unchanged.
                TextView dbg = (TextView) activity.findViewById(R.id.tvDebug);
                if (MainActivity.timingCorrection > 0) {
                    dbg.setVisibility(View.VISIBLE);
                    dbg.setText("Timing correction: " + String.valueOf(MainActivity.timingCorrection) + "ms, " + String.valueOf(MainActivity.timingCorrectionCycle) + "ms");
                } else
                    dbg.setVisibility(View.GONE);
                activity.PlaySound(null);
                Toast.makeText(activity, "Calibration is unsuccessfull. Please try again.",
                        Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {};
            }
            else {
                if (progress[0].equals("-")) {
                }
                try {

                    for (PatternTrack track : MainActivity.instrumentTracks) {
                        // Marks the current step in every instrument track; a tag that is not a
                        // number, such as melodyhuntsurpriseme, makes Integer.valueOf throw, and
                        // the catch leaves the grid unchanged.
                        track.beats.get(Integer.valueOf(progress[0])).setErrorBackground();
                    }
                }
                catch (Exception e) {};
                try {

                    // Restores the normal color of the previous step; step 0 follows the last step.
                    int previousCounter = Integer.valueOf(progress[0]) - 1;

                        for (PatternTrack track : MainActivity.instrumentTracks) {
                            if (previousCounter == -1) {
                                // The wrap uses each track's own beats size rather than
                                // notesCount.
                                track.beats.get(track.beats.size() - 1).applyRowColor();
                            } else {
                                track.beats.get(previousCounter).applyRowColor();
                            }

                        }

                }
                catch (Exception e) {};
                }
    }
}
