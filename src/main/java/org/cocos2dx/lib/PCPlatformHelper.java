/*
 * Returns platform facts as strings: the external storage path, the package name, available system
 * memory and the summed Dalvik private dirty memory of running processes. init stores the activity
 * these lookups depend on. It must run before the two memory methods, which use the activity
 * without a null test.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

public class PCPlatformHelper{
    private static Activity sActivity = null;
    public static void init(Activity activity)  {
        sActivity = activity;
    }

    /**
     * Returns an empty string, not null, when the storage directory is missing or is not a
     * directory.
     */
    public static String getExternalStoragePath() {
        File externalFile = Environment.getExternalStorageDirectory();
        if ( externalFile != null && externalFile.exists()
                && externalFile.isDirectory() && externalFile.exists()) {
            return externalFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Returns an empty string until init has supplied an activity.
     */
    public static String getPackageName() {
        if ( null != sActivity ){
            return sActivity.getApplication().getPackageName();
        } 
        return "";       
    }   

    /**
     * availMem is in bytes and is turned into a short readable size with a unit; the exact text
     * depends on the platform and locale.
     */
    public static String getSysAvailableMemory() {
        ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);    
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();     
        am.getMemoryInfo(mi);     
          
        return formateFileSize(mi.availMem);
    }

    public static String getRunningAppProcessInfo() {
        ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);  
        int totalMemory = 0;  
        for (ActivityManager.RunningAppProcessInfo running : activityManager.getRunningAppProcesses()) {   
            int pid = running.pid;
            int uid = running.uid;
            String processName = running.processName;
            android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});    
            // Each lookup asks for a single pid, so index 0 is that process's entry. For example,
            // 1500, 900 and 700 kB sum to 3100, which the division below truncates to 3.
            totalMemory += memInfo[0].dalvikPrivateDirty;
        }
        // dalvikPrivateDirty is in kB; the result is in MB
        return String.valueOf(totalMemory / 1024);
    }

    private static String formateFileSize(long size) {   
        return Formatter.formatFileSize(sActivity, size);   
    }  
}
