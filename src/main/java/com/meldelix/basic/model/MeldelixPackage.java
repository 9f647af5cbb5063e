/*
 * Reads the app's version name, version code and label once, in the constructor. If the package is
 * not found, an error is logged and "" and 0 are kept, but the label is still read.
 */
package com.meldelix.basic.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meldelix.basic.core.BasicSDKLog;

/**
 * The app's version text, version code and name, read once from the package manager.
 */
public class MeldelixPackage {
    private String versionText = "";
    private int versionCode = 0;
    private String appName;

    public MeldelixPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // versionName can be null for a package that declares none, and that null replaces the
            // "" default.
            versionText = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            BasicSDKLog.e("package info not found");
        }
        appName = context.getApplicationInfo().loadLabel(pm).toString();
    }

    public String getVersionText() {
        return versionText;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }
}
