/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.utils.core;

import android.util.Log;

public class LOG {
    private static final String TAG = "WAR";
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
    
}
