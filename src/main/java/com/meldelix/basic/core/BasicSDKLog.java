package com.meldelix.basic.core;

import android.util.Log;

/**
 * The SDK's log, all under one tag.
 */
public class BasicSDKLog {
    private static final String TAG = "BasicSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
