package com.meldelix.basic.interfaces;

/**
 * The steps of an AsyTask: doInBackground runs off the main thread, the others on it.
 */
public interface SyncTaskCallbacker {
    String doInBackground(String... params);

    void onPreExecute();

    void onPostExecute(String result);

    void onProgressUpdate(Integer[] values);
}
