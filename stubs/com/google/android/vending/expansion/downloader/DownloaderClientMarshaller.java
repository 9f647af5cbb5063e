/*
 * Stand-in for the APK-expansion downloader library's client entry point: it really looks for the
 * app's main expansion file (main.<versionCode>.<package>.obb in
 * Android/obb/<package> on the shared storage) and starts
 * the given download service when it is missing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationIntent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String pkg = context.getPackageName();
        long versionCode = context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
        if (main.isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra("notification", notificationIntent));
        return DOWNLOAD_REQUIRED;
    }
}
