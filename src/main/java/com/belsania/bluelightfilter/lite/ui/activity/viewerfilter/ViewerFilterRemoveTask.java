/*
 * Runs the viewer activity's filter removal off the main thread through AsyncTask. doInBackground
 * calls removeFilterInBackground on a worker thread. onPostExecute then runs back on the UI thread
 * and calls onRemoveFilterFinished, unless the activity is finishing. The task holds the activity
 * and calls both methods on it in that order.
 */
package com.belsania.bluelightfilter.lite.ui.activity.viewerfilter;

import android.os.AsyncTask;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.ui.activity.ViewerActivity;

public class ViewerFilterRemoveTask extends AsyncTask<Void, Void, String> {
    private final ViewerActivity viewerActivity;

    public ViewerFilterRemoveTask(ViewerActivity viewerActivity) {
        this.viewerActivity = viewerActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPreExecute - start");

        // Do nothing...

        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPreExecute - end");
    }

    @Override
    protected String doInBackground(Void... params) {
        AppLogger.log("ViewerRemoveFilterAsyncTask", "doInBackground - start");

        viewerActivity.removeFilterInBackground();

        AppLogger.log("ViewerRemoveFilterAsyncTask", "doInBackground - end");
        // No result is produced, so onPostExecute always receives null.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPostExecute - start");

        // Skips the completion callback when the activity is already closing.
        if (!viewerActivity.isFinishing()) {
            viewerActivity.onRemoveFilterFinished();
        }
        AppLogger.log("ViewerRemoveFilterAsyncTask", "onPostExecute - end");
        super.onPostExecute(response);
    }
}
