/*
 * Forwards each AsyncTask step to the callbacker given at construction: onPreExecute and
 * onPostExecute run on the main thread, doInBackground runs on a worker thread, and the string it
 * returns becomes onPostExecute's argument.
 */
package com.meldelix.basic.utils;

import android.os.AsyncTask;

import com.meldelix.basic.interfaces.SyncTaskCallbacker;

/**
 * An AsyncTask that hands each step to its SyncTaskCallbacker.
 */
public class AsyTask extends AsyncTask<String, Integer, String> {
    private final SyncTaskCallbacker callbacker;

    public AsyTask(SyncTaskCallbacker callbacker) {
        this.callbacker = callbacker;
    }

    @Override
    protected void onPreExecute() {
        callbacker.onPreExecute();
    }

    /**
     * The params passed to execute reach the callbacker unchanged.
     */
    @Override
    protected String doInBackground(String... params) {
        return callbacker.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callbacker.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        callbacker.onPostExecute(result);
    }
}
