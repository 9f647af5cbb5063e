/*
 * Lazily created singleton that holds the AppActivity reference in m_app_activity. Its static
 * helpers classify the device by screen aspect ratio and start or stop vibration. Each helper
 * dereferences m_app_activity, so that field must be set before any helper is called.
 */
package org.cocos2dx.obb;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import org.cocos2dx.lua.AppActivity;

public class Wrapper {
    private static Wrapper _inctance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static Wrapper getInstance() {
        if(_inctance == null) {
            _inctance = new Wrapper();
        }
        return _inctance;
    }

    /**
     * The two values getDeviceType can return.
     */
    private static final int ANDROID_PHONE = 5;
    private static final int ANDROID_PAD = 6;

    public static int getDeviceType() {
        Log.d("kof.jni", "getDeviceType");
        WindowManager wm = (WindowManager) getInstance().m_app_activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = dm.widthPixels;
        double y = dm.heightPixels;
        Log.i("kof.jni", "width = " + x);
        Log.i("kof.jni", "height= " + y);
        // The width-to-height ratio. For example, 1920x1080 gives 1.78 (phone) and 2048x1536
        // gives 1.33 (pad). A portrait screen gives a ratio below 1 and is always classed as pad.
        double aspectRatio = x / y;
        Log.i("kof.jni", "x / y =" + aspectRatio);
        // The test is strict, so a 2160x1440 screen (ratio exactly 1.5) is classed as pad.
        if (aspectRatio > 1.5) {
            Log.i("kof.jni", "is phone");
            return ANDROID_PHONE;
        } else {
            Log.i("kof.jni", "is pad");
            return ANDROID_PAD;
        }
    }

    /**
     * Vibrates for duration milliseconds through the activity's vibrator service.
     */
    public static void vibrate(int duration) {
        Vibrator vibrator = (Vibrator) getInstance().m_app_activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    public static void cancelVibrate() {
        Vibrator vibrator = (Vibrator) getInstance().m_app_activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * Set from outside this class; it stays null until then.
     */
    public AppActivity m_app_activity;    
}
