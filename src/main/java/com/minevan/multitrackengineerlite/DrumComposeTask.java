/*
 * Runs a drum composition through the activity's drumComposer as an AsyncTask, but all the
 * composing happens in onPreExecute on the UI thread, and doInBackground returns null at once.
 * Mode 0 first calls prepareDrumComposition. Both modes then configure the composer from
 * MainActivity's static noteType, drumTracks, mode and notesCount, and call generate after that.
 * onPostExecute then re-enables the drum compose button and shows a toast, unless cancelled is
 * set.
 */
package com.minevan.multitrackengineerlite;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

class DrumComposeTask extends AsyncTask<Void, Integer, String> {
    String status = "";
    String message = "";

    /**
     * This class's own flag, separate from AsyncTask's cancel state. When it is true, onComposed
     * leaves the button alone and skips the toast.
     */
    boolean cancelled = false;

    private MainActivity activity;

    public DrumComposeTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }
    protected void onPreExecute()
    {
        // Any exception is swallowed and the task still reaches onPostExecute, so the button is
        // re-enabled and the toast shown even if generation failed.
        try {
            if (activity.drumComposeMode == 0) {
                activity.prepareDrumComposition();
                activity.drumComposer.configure(
                        MainActivity.noteType,
                        MainActivity.drumTracks,
                        MainActivity.mode,
                        MainActivity.notesCount
                );
                activity.drumComposer.generate();
            }
            else {
                activity.drumComposer.configure(
                        MainActivity.noteType,
                        MainActivity.drumTracks,
                        MainActivity.mode,
                        MainActivity.notesCount
                );
                activity.drumComposer.generate();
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
                Button drumComposeButton = (Button) activity.findViewById(R.id.drumComposeButton);
                drumComposeButton.setEnabled(true);
                Toast.makeText(activity, "Drums are composed.", Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex){

        }
    }

    protected void onPostExecute(String result) {
        onComposed(result);
    }

}
