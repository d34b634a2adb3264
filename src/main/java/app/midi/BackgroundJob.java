/*
 * Runs a job off the UI thread with its callbacks on the activity's UI thread. start posts
 * onPreExecute to the UI thread, then startBackground runs doInBackground on a new thread and
 * posts onPostExecute back once it returns. publishProgress lets the worker pass values to
 * onProgress on the UI thread. complete calls onFinished and then sets finished.
 */
package app.midi;

import com.minevan.multitrackengineerlite.MainActivity;

public abstract class BackgroundJob {

    private MainActivity activity = null;
    public BackgroundJob(MainActivity activity)
    {
        this.activity = activity;
    }

    protected abstract void onPreExecute();
    protected abstract String doInBackground();
    protected abstract void onPostExecute();

    protected abstract void onFinished();

    public boolean finished = false;

    protected abstract void onProgress(Object... args);

    public void publishProgress(final Object... args)
    {
        final BackgroundJob job = this;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                job.onProgress(args);
            }
        });
    }

    private void startBackground()
    {
        final BackgroundJob job = this;
        (new Thread(new Runnable() {
            public void run() {
                // The String that doInBackground returns is discarded here.
                job.doInBackground();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        job.onPostExecute();
                    }
                });

            }
        })).start();
    }

    public void start()
    {
        final BackgroundJob job = this;
        // Exceptions from onPreExecute or from posting it are swallowed. The worker thread starts
        // right after posting, so when start is called off the UI thread, doInBackground can begin
        // before onPreExecute has run.
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try
                    {
                        job.onPreExecute();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });
        }
        catch (Exception e)
        {

        }

        startBackground();
    }

    public void complete(boolean cancelled)
    {
        onFinished();
        finished = true;
    }
}
