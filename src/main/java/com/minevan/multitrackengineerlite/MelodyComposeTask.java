/*
 * Regenerates the melody and copies its step string into the main track and the other melody
 * tracks. It is an AsyncTask whose work all runs in onPreExecute on the UI thread; doInBackground
 * returns null. Mode 0 always generates a fresh pattern and rebuilds every melody track. Other
 * modes keep the existing pattern unless regenerateMelody is set or the pattern has no notes, and
 * update only tracks whose panel checkbox is checked. onPostExecute re-enables the melody compose
 * button and shows a toast, unless cancelled is set.
 */
package com.minevan.multitrackengineerlite;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

class MelodyComposeTask extends AsyncTask<Void, Integer, String> {
    String status = "";
    String message = "";

    /**
     * This class's own flag, separate from AsyncTask's cancel state. When it is true, the button
     * and toast are skipped.
     */
    boolean cancelled = false;

    private MainActivity activity;

    public MelodyComposeTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }
    protected void onPreExecute()
    {
        try {
            if (activity.melodyComposeMode == 0) {
                // Both branches clear the beats before generating a pattern.
                activity.melodyTrack.clearBeats();
                activity.melodyTrack.generateMelodyPattern();
                activity.mainTrack.applyStepValues();
                activity.mainTrack.stepString = activity.melodyTrack.stepString;
                activity.mainTrack.buildPattern();
                activity.mainTrack.applyStepValues();
                activity.mainTrack.applyMelodyNotes();
                // Every track in the static melodyTracks list receives the same step string as the
                // main track.
                for (PatternTrack t : MainActivity.melodyTracks) {
                    t.stepString = activity.melodyTrack.stepString;
                    t.applyMelodyNotes();
                    t.applyStepValues();
                    t.generateBeats();
                }
            }
            else {
                // Example: with regenerateMelody false and notes already present, the old pattern
                // is kept and only its step string is copied out.
                if (activity.regenerateMelody == true || activity.melodyTrack.hasAnyNotes() == false) {
                    activity.melodyTrack.clearBeats();
                    activity.melodyTrack.generateMelodyPattern();
                }
                // Only checked rows are rebuilt; unchecked tracks keep their earlier step string.
                if (activity.mainTrack.panel.checked) {
                    activity.mainTrack.stepString = activity.melodyTrack.stepString;
                    activity.mainTrack.buildPattern();
                    activity.mainTrack.applyStepValues();
                    activity.mainTrack.applyMelodyNotes();
                }
                for (PatternTrack t : MainActivity.melodyTracks) {
                    if (t.panel.checked) {
                        t.stepString = activity.melodyTrack.stepString;
                        t.applyStepValues();
                        t.generateBeats();
                    }
                }
            }
        }catch(Exception ex){

        }
    }

    protected String compose(Void... params){
        return null;
    }

    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected String doInBackground(Void... unused) {
        return compose(unused);
    }

    protected void onComposed(String result) {
        try {
            if (!cancelled) {
                Button melodyComposeButton = (Button) activity.findViewById(R.id.melodyComposeButton);
                melodyComposeButton.setEnabled(true);
                Toast.makeText(activity, "Melody is composed.", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex){

        }
    }

    protected void onPostExecute(String result) {
        onComposed(result);
    }

}
