/*
 * Checks that preferences changed on SettingsActivity reach MainActivity when it resumes. Each
 * test starts the main screen and opens settings through menu item 1. It then pauses main and
 * builds SettingsActivity from the started intent. Finally it changes a value, pauses settings and
 * resumes main, in the order a device would follow.
 */
package com.minevan.multitrackengineerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.RealTimeSleep.class)
public class SettingsTest {

    @Test
    public void aVolumeChangedOnTheSettingsScreenReachesItsTrack() throws Exception {
        ActivityController<MainActivity> main = TestApp.start();
        shadowOf(main.get()).clickMenuItem(1);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        // The snare volume is stored as the string 40; after main resumes, drum track 1 holds 40
        // and its d38_0 playback uses a left volume of 0.4, that is 40 divided by 100.
        PreferenceManager.getDefaultSharedPreferences(settings.get()).edit().putString("snarevolume", "40").commit();
        settings.pause();
        main.resume();

        PatternTrack snare = MainActivity.drumTracks.get(1);
        assertEquals(40, snare.volume);
        TestApp.click(snare.beats.get(0).enabledCheckBox);
        TestApp.click(main.get().findViewById(R.id.playButton));
        assertTrue(TestApp.idleUntil(() -> shadowOf(MainActivity.drumSoundPool).wasResourcePlayed(R.raw.d38_0)));
        TestApp.click(main.get().findViewById(R.id.playButton));
        ShadowSoundPool.Playback played = shadowOf(MainActivity.drumSoundPool).getResourcePlaybacks(R.raw.d38_0).get(0);
        assertEquals(0.4f, played.leftVolume, 0.001f);
    }

    @Test
    public void anEmptiedTimingCorrectionPlaysWithNone() throws Exception {
        // The stored correction of 30 is read on start, so the later 0 can only come from the
        // settings change.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("timingcorrection2", "30").commit();
        ActivityController<MainActivity> main = TestApp.start();
        assertEquals(30, MainActivity.timingCorrection);
        shadowOf(main.get()).clickMenuItem(1);
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference("timingcorrection2")).setText("");
        settings.pause();
        main.resume();

        assertFalse(main.get().isFinishing());
        assertEquals(0, MainActivity.timingCorrection);
    }
}
