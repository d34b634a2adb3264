/*
 * Prints the main screen as text. It starts MainActivity and waits for sound loading to finish. It
 * then prints the last toast, the status label and the three button captions, followed by one line
 * per instrument track.
 */
package com.minevan.multitrackengineerlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: opens the app under Robolectric and prints its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {

    @Test
    public void show() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Runs the looper until soundsLoaded is true, so the printout shows the loaded status
        // rather than the loading one.
        TestApp.idleUntil(() -> MainActivity.soundsLoaded);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("status: " + TestApp.text(activity, R.id.versionLabel));
        System.out.println("buttons: [" + TestApp.text(activity, R.id.playButton) + "] ["
                + TestApp.text(activity, R.id.drumComposeButton) + "] [" + TestApp.text(activity, R.id.melodyComposeButton) + "]");
        for (PatternTrack track : MainActivity.instrumentTracks) {
            StringBuilder rows = new StringBuilder();
            for (TrackRowView row : track.beats) {
                rows.append(' ').append(TestApp.shown(row));
            }
            // The label is padded to 12 characters and the switch text to 3, followed by each
            // row's shown value after a bar.
            System.out.printf("%-12s %-3s |%s%n", track.panel.label.getText(), track.panel.toggleButton.getText(), rows);
        }
    }
}
