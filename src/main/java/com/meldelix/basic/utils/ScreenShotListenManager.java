/*
 * Watches the internal and external image collections through two content observers that run on a
 * main-looper handler. On each change the newest image row is read, and its path is reported once
 * when it was added after startListen and the lower-cased path holds one of the keywords.
 * startListen resets the start time and re-registers both observers, and stopListen removes them;
 * setListener may be called before or after either.
 */
package com.meldelix.basic.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.meldelix.basic.core.BasicSDKLog;
import com.meldelix.basic.interfaces.BasicSDKScreenshotListener;

import java.util.Locale;

/**
 * Watches the media store's images; an image added since startListen whose path names a
 * screenshot is reported once to the listener, on the main thread.
 */
public class ScreenShotListenManager {
    /**
     * Matched as substrings of the lower-cased path, so any case in the file or folder name
     * matches.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    private final ContentResolver resolver;
    /**
     * Both observers post their onChange here, so the query and the listener call run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BasicSDKScreenshotListener listener;
    private MediaObserver internalObserver;
    private MediaObserver externalObserver;
    /**
     * Wall-clock milliseconds when listening began; compared against DATE_ADDED, which is in
     * seconds.
     */
    private long startTime;
    /**
     * Path of the last reported image; a repeat notification for the same image is dropped by
     * comparing with it.
     */
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        resolver = context.getContentResolver();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(BasicSDKScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * Unregisters any earlier observers first, so calling this twice never leaves duplicate
     * registrations.
     */
    public void startListen() {
        stopListen();
        startTime = System.currentTimeMillis();
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The true flag also delivers changes to descendant URIs, such as a single new image's
        // row.
        resolver.registerContentObserver(internalObserver.uri, true, internalObserver);
        resolver.registerContentObserver(externalObserver.uri, true, externalObserver);
    }

    public void stopListen() {
        if (internalObserver != null) {
            resolver.unregisterContentObserver(internalObserver);
            internalObserver = null;
        }
        if (externalObserver != null) {
            resolver.unregisterContentObserver(externalObserver);
            externalObserver = null;
        }
    }

    /**
     * Sorting by DATE_ADDED descending and reading only the first row takes the newest image in
     * the collection that changed.
     */
    private void handleMediaChange(Uri uri) {
        String path;
        long added;
        try (Cursor cursor = resolver.query(uri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            // A null cursor or an empty collection yields no report.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            path = cursor.getString(0);
            added = cursor.getLong(1);
        } catch (Exception e) {
            BasicSDKLog.e("query media failed: " + e);
            return;
        }
        // DATE_ADDED is in seconds.
        if (path == null || added < startTime / 1000 || path.equals(lastPath) || !isScreenshot(path)) {
            return;
        }
        // Recorded even when no listener is set, so an image seen now is not reported later.
        lastPath = path;
        if (listener != null) {
            listener.screenshotFinish(path);
        }
    }

    private static boolean isScreenshot(String path) {
        String lower = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carries its own collection URI, so a change is queried in the collection that fired it.
     */
    private class MediaObserver extends ContentObserver {
        private final Uri uri;

        MediaObserver(Uri uri) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            handleMediaChange(uri);
        }
    }
}
