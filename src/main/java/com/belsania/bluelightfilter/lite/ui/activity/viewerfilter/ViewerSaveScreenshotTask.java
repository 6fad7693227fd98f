/*
 * AsyncTask that calls saveScreenshotInBackground on a worker thread and then
 * onSaveScreenshotFinished on the main thread. As with any AsyncTask, an instance runs only once,
 * so each save needs a new task. The activity stays referenced until the task completes.
 */
package com.belsania.bluelightfilter.lite.ui.activity.viewerfilter;

import android.os.AsyncTask;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.ui.activity.ViewerActivity;

/**
 * Saves a screenshot through the activity on a worker thread, then reports completion on the main
 * thread.
 */
public class ViewerSaveScreenshotTask extends AsyncTask<Void, Void, String> {
    private final ViewerActivity viewerActivity;

    public ViewerSaveScreenshotTask(ViewerActivity viewerActivity) {
        this.viewerActivity = viewerActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Every log line in this task uses the tag ViewerRemoveFilterAsyncTask, so filter the log
        // by that name to follow a save.
        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPreExecute - start");

        // Do nothing...

        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPreExecute - end");
    }

    @Override
    protected String doInBackground(Void... params) {
        AppLogger.log("ViewerRemoveFilterAsyncTask", "doInBackground - start");

        // Runs off the main thread. The null return means onPostExecute always receives a null
        // response.
        viewerActivity.saveScreenshotInBackground();

        AppLogger.log("ViewerRemoveFilterAsyncTask", "doInBackground - end");
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPostExecute - start");

        // No completion callback once the activity is finishing.
        if (!viewerActivity.isFinishing()) {
            // Runs on the main thread, so the callback may update views.
            viewerActivity.onSaveScreenshotFinished();
        }
        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPostExecute - end");
        super.onPostExecute(response);
    }
}
