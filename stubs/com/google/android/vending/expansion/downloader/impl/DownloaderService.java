/*
 * Stand-in for the APK-expansion downloader library's download service. Before any download the
 * real service asks the Play licence server for the file list; this stand-in's licence server
 * always refuses, so nothing is downloaded and the refusal is kept as the service's status.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;

public abstract class DownloaderService extends IntentService {
    public static final int STATUS_NOT_LICENSED = 2;
    public static int lastStatus;

    public DownloaderService() {
        super("DownloaderService");
    }

    /** The app's licensing public key, Base64. */
    public abstract String getPublicKey();

    @Override
    protected void onHandleIntent(Intent intent) {
        // The licence query is refused whatever the key: no expansion file list, no download.
        lastStatus = STATUS_NOT_LICENSED;
        stopSelf();
    }
}
