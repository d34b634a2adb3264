/*
 * Supplies the helpers the multitrack tests share: a start that runs AsyncTasks inline, fake
 * SoundPool load notices, draining and polling of the main looper, view readers, and a clock
 * shadow. Tests call start first, then click and idleUntil, and each click drains the looper so
 * the work the click posted has run before the next assertion.
 */
package com.minevan.multitrackengineerlite;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Starts the app under Robolectric and does what a device does by itself: runs the main thread's
 * messages and reports loaded samples.
 */
class TestApp {

    /**
     * Opens the main screen; the loaders and composers run their AsyncTask work at once, on the
     * calling thread.
     */
    static ActivityController<MainActivity> open() {
        // The executor is swapped before setup, so tasks started while the activity is created
        // already run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Opens the main screen and lets its sounds load.
     */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = open();
        // Load notices are sent only when MainActivity.nativePlayerFailed is set; otherwise start
        // only drains the looper.
        if (MainActivity.nativePlayerFailed) {
            reportSoundsLoaded();
        }
        idle();
        return controller;
    }

    /**
     * Robolectric's SoundPool loads nothing: every sample each bank asked for is reported loaded,
     * but for the samples notYet.
     */
    static void reportSoundsLoaded(int... notYet) {
        SoundPool[] pools = {MainActivity.harmonySoundPool, MainActivity.guitarSoundPool, MainActivity.bassSoundPool,
                MainActivity.vocalSoundPool, MainActivity.drumSoundPool};
        try {
            for (SoundPool pool : pools) {
                // Every static field of R.raw is read by reflection, which is why getInt takes
                // null, and each pool is offered every id.
                for (Field sample : R.raw.class.getFields()) {
                    int id = sample.getInt(null);
                    // Ids listed in notYet are skipped, and with no arguments every id is
                    // reported.
                    if (Arrays.stream(notYet).anyMatch(skipped -> skipped == id)) {
                        continue;
                    }
                    try {
                        // A pool that never loaded this id throws IllegalArgumentException, which
                        // is swallowed so the loop goes on to the next id.
                        shadowOf(pool).notifyResourceLoaded(id, true);
                    } catch (IllegalArgumentException notInThisPool) {
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of running
            // without sounds.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's messages until done holds, for ten seconds at most.
     */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The short sleep gives the player's own thread time to post its next step between
            // drains.
            Thread.sleep(5);
        }
        // The condition is tested once more, so a condition met right at the deadline still
        // counts.
        return done.getAsBoolean();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A row as the screen shows it: x or . for a drum row, else the spinner's note or key.
     */
    static String shown(TrackRowView row) {
        // When a row has both spinners, the note spinner wins.
        Spinner spinner = row.noteSpinner != null ? row.noteSpinner : row.keySpinner;
        if (spinner == null) {
            return row.enabledCheckBox.isChecked() ? "x" : ".";
        }
        return String.valueOf(spinner.getSelectedItem());
    }

    static void click(View view) {
        // performClick only runs the listener, and idle then runs whatever that listener posted to
        // the main thread.
        view.performClick();
        idle();
    }

    /**
     * A device's SystemClock.sleep takes real time, where Robolectric's returns at once: the
     * player then keeps its tempo.
     */
    @Implements(value = android.os.SystemClock.class, isInAndroidSdk = false)
    public static class RealTimeSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
