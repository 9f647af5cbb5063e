/*
 * Singleton facade for a host app: initApplication creates device, package, CPU-score and
 * temperature helpers and a key-value store, and most other methods delegate to them. onCreate,
 * setLocalPush, requestNeedPermission and getTestString use the stored Application, so
 * initApplication has to run first. Location and screenshot watching go through
 * requestNeedPermission, which may launch PCPermissionActivity; in that case the result arrives
 * only when the host forwards onActivityResult. Network reporting and CPU scoring each run on a
 * new thread and call their listeners from that thread.
 */
package com.meldelix.basic.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.meldelix.basic.interfaces.BaiscSDKCPUScoreListener;
import com.meldelix.basic.interfaces.BasicSDKLocationListener;
import com.meldelix.basic.interfaces.BasicSDKPermissionListener;
import com.meldelix.basic.interfaces.BasicSDKReportListener;
import com.meldelix.basic.interfaces.BasicSDKScreenshotListener;
import com.meldelix.basic.model.BasicLocationManager;
import com.meldelix.basic.model.MeldelixCPUScore;
import com.meldelix.basic.model.MeldelixDevice;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.basic.model.MeldelixPushReceiver;
import com.meldelix.basic.model.MeldelixTemp;
import com.meldelix.basic.model.SimulateKeychain;
import com.meldelix.basic.utils.NetUtil;
import com.meldelix.basic.utils.ScreenShotListenManager;
import com.meldelix.basic.widgets.MeldelixWebViewActivity;
import com.meldelix.basic.widgets.MeldelixWebViewActivityMars;
import com.meldelix.basic.widgets.MeldelixWebViewActivitySimple;
import com.meldelix.basic.widgets.PCPermissionActivity;
import com.meldelix.basicsdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicSDK {
    /**
     * Request code used to start PCPermissionActivity; onActivityResult forwards only results that
     * carry it.
     */
    private static final int PERMISSION_STATUS = 666;
    /**
     * Static, so stopLocationService stops the manager created by the latest granted
     * startLocationService.
     */
    private static BasicLocationManager location;
    private Application app;
    private BroadcastReceiver batteryReceiver;
    private ScreenShotListenManager manager;
    private MeldelixCPUScore mstCPUScore;
    private MeldelixDevice mstDevice;
    private MeldelixPackage mstPackage;
    private MeldelixTemp mstTemp;
    private BasicSDKPermissionListener permissionListener;
    private AlarmManager pushAlarm;
    private SimulateKeychain sk;
    /**
     * Created when the class loads, so every caller of getInstance shares this state.
     */
    private static BasicSDK usdk = new BasicSDK();
    /**
     * initApplication sets this to 2 when the display is wider than it is tall.
     */
    public static int orientation = 1;
    /**
     * Holds each PendingIntent scheduled by setLocalPush so that cancelLocalPush can cancel them.
     */
    private List<PendingIntent> lpi = new ArrayList<>();
    /**
     * A fraction from 0 to 1; it stays 1.0 until the first battery broadcast arrives.
     */
    private float batteryPercent = 1.0f;

    private BasicSDK() {
    }

    public static BasicSDK getInstance() {
        return usdk;
    }

    public void initApplication(Application ap) {
        // The helpers are created only on the first call, but the key-value store is replaced on
        // every call.
        if (this.mstPackage == null) {
            this.mstPackage = new MeldelixPackage(ap);
        }
        if (this.mstDevice == null) {
            this.mstDevice = new MeldelixDevice(ap);
        }
        if (this.mstCPUScore == null) {
            this.mstCPUScore = new MeldelixCPUScore();
        }
        if (this.mstTemp == null) {
            this.mstTemp = new MeldelixTemp();
        }
        DisplayMetrics dm = ap.getResources().getDisplayMetrics();
        this.sk = new SimulateKeychain();
        // A later call with portrait metrics does not set orientation back to 1.
        if (dm.widthPixels > dm.heightPixels) {
            orientation = 2;
        }
        this.app = ap;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A zero scale would divide by zero, so such a broadcast keeps the last value.
                if (scale != 0) {
                    // Integer division truncates to a whole percent before scaling: level 57 of
                    // scale 100 gives 57 and then 0.57, and level 1 of scale 3 gives 33 and then
                    // 0.33.
                    BasicSDK.this.batteryPercent = (level * 100) / scale;
                    BasicSDK.this.batteryPercent /= 100.0f;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so the receiver also gets the current level right
        // after it registers.
        this.app.registerReceiver(this.batteryReceiver, filter);
    }

    public void onDestroy() {
        try {
            if (this.batteryReceiver != null) {
                this.app.unregisterReceiver(this.batteryReceiver);
                this.batteryReceiver = null;
            }
        } catch (Exception e) {
            // An exception from unregistering is only logged, and batteryReceiver then stays set.
            BasicSDKLog.e("unregisterReceiver error");
        }
    }

    public MeldelixPackage getMeldelixPackage() {
        return this.mstPackage;
    }

    public MeldelixDevice getMeldelixDevice() {
        return this.mstDevice;
    }

    public String getDeviceID() {
        // Throws NullPointerException before initApplication, because mstDevice is still null.
        return this.mstDevice.getDeviceID();
    }

    public String getDeviceInfo() {
        return this.mstDevice.getDeviceDetail();
    }

    public void loadUrl(final Activity gameAct, final String url, final int type) {
        // A null or empty url is only logged and nothing is opened.
        if (url == null || "".equals(url)) {
            BasicSDKLog.e("url is empty");
        } else if (type == 2) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            gameAct.startActivity(it);
        } else {
            gameAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // Types 3 and 4 pick their own web-view activities, and any other value,
                    // including 1, falls back to the simple one; each gets type and url as extras.
                    if (type == 3) {
                        intent = new Intent(gameAct, MeldelixWebViewActivity.class);
                    } else if (type == 4) {
                        intent = new Intent(gameAct, MeldelixWebViewActivityMars.class);
                    } else {
                        intent = new Intent(gameAct, MeldelixWebViewActivitySimple.class);
                    }
                    intent.putExtra("type", type);
                    intent.putExtra("url", url);
                    gameAct.startActivity(intent);
                }
            });
        }
    }

    public String getNetworkStatus() {
        // Reported as the string "1" or "0" rather than a boolean.
        if (this.mstDevice.getNetworkStatus()) {
            return "1";
        }
        return "0";
    }

    public void saveDataInDevice(String key, String value) {
        // A null key or value is ignored without any log.
        if (key == null || value == null) {
            return;
        }
        this.sk.saveData(key, value);
    }

    public String getDataFromDevice(String key) {
        return this.sk.getData(key);
    }

    public void setLocalPush(Activity act, long time, String message) {
        // The Application is only checked here, but mstPackage, which supplies the notification
        // title, comes from initApplication as well.
        if (this.app == null) {
            BasicSDKLog.e("set local push failed");
            return;
        }
        this.pushAlarm = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(act, MeldelixPushReceiver.class);
        intent.setAction(MeldelixPushReceiver.LOCAL_PUSH_RECEIVER);
        intent.putExtra("title", this.mstPackage.getAppName());
        intent.putExtra("message", message);
        // Request code 0 with the same intent yields the same PendingIntent each call, so a new
        // push replaces the previous alarm's message.
        PendingIntent sender = PendingIntent.getBroadcast(act.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // time is wall-clock milliseconds since the epoch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the alarm can fire even while the device is idle.
            this.pushAlarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and 22 an alarm clock is used, which the system treats as visible to the
            // user.
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(time, sender);
            this.pushAlarm.setAlarmClock(info, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.pushAlarm.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        } else {
            this.pushAlarm.set(AlarmManager.RTC_WAKEUP, time, sender);
        }
        // Repeated calls add equal PendingIntents, and cancelLocalPush cancels each of them in
        // turn.
        this.lpi.add(sender);
    }

    public void cancelLocalPush() {
        // pushAlarm is set only by setLocalPush, so cancelling before any push is scheduled only
        // logs.
        if (this.pushAlarm == null) {
            BasicSDKLog.e("cancel push failed");
            return;
        }
        for (int i = 0; i < this.lpi.size(); i++) {
            this.pushAlarm.cancel(this.lpi.get(i));
        }
    }

    public float getBatteryPercent() {
        return this.batteryPercent;
    }

    public void startLocationService(final Activity activity, final BasicSDKLocationListener listener, final long mindistance, final long mintime) {
        ArrayList<String> names = new ArrayList<>();
        names.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        names.add(Manifest.permission.ACCESS_FINE_LOCATION);
        requestNeedPermission(activity, names, new BasicSDKPermissionListener() {
            @Override
            public void finish(int permissionstatus) {
                Log.d("BasicSDKDebug", "定位权限申请返回：" + permissionstatus);
                if (permissionstatus == BasicSDKPermissionListener.PERMISSION_GRANTED) {
                    location = new BasicLocationManager();
                    // mintime is given in seconds and passed on in milliseconds: 5 becomes 5000.
                    location.startLocation(activity, listener, mindistance, 1000 * mintime);
                    return;
                }
                // Any status other than granted shows a toast pointing the user to the location
                // settings.
                String message = activity.getResources().getString(R.string.permission_location_setting);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void registerScreenshotNotification(final Activity activity, final BasicSDKScreenshotListener listener, int statu) {
        // Any statu other than 1 stops the current manager, if there is one, and keeps its
        // reference.
        if (statu != 1) {
            if (this.manager != null) {
                Log.d("BasicSDKDebug", "停止监听");
                this.manager.stopListen();
                return;
            }
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        names.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestNeedPermission(activity, names, new BasicSDKPermissionListener() {
            @Override
            public void finish(int permissionstatus) {
                Log.d("BasicSDKDebug", "截屏权限申请返回：" + permissionstatus);
                if (permissionstatus == BasicSDKPermissionListener.PERMISSION_GRANTED) {
                    // The previous manager is stopped before it is replaced, so only the new one
                    // keeps listening.
                    if (BasicSDK.this.manager != null) {
                        BasicSDK.this.manager.stopListen();
                    }
                    BasicSDK.this.manager = ScreenShotListenManager.newInstance(activity);
                    BasicSDK.this.manager.setListener(listener);
                    BasicSDK.this.manager.startListen();
                    return;
                }
                String message = activity.getResources().getString(R.string.permission_storage_setting);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void stopLocationService() {
        if (location == null) {
            return;
        }
        location.stopLocation();
    }

    public void requestNeedPermission(Activity activity, ArrayList<String> permissions, BasicSDKPermissionListener listener) {
        // Only one listener is stored, so a second request made before the first result arrives
        // takes over that result.
        this.permissionListener = listener;
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            // The first permission not yet granted launches PCPermissionActivity with the whole
            // list and returns; the answer comes back later through onActivityResult.
            if (!checkIsAskPermission(activity, permission)) {
                // Built from the stored Application, so initApplication must have run.
                Intent intent = new Intent(this.app, PCPermissionActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent.putExtra("permissions", permissions);
                    intent.putExtra("needGrant", true);
                } else {
                    Log.d("BasicSDKDebug", " 6.0以下不用做权限处理");
                    // Below API 23 there are no runtime requests, so the activity is told not to
                    // ask.
                    intent.putExtra("needGrant", false);
                }
                activity.startActivityForResult(intent, PERMISSION_STATUS);
                return;
            } else {
                Log.d("BasicSDKDebug", "权限已经获取");
            }
        }
        // Reached when every permission is already granted or the list is empty; the listener then
        // runs synchronously on the calling thread.
        this.permissionListener.finish(BasicSDKPermissionListener.PERMISSION_GRANTED);
    }

    private boolean checkIsAskPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_STATUS) {
            // The host activity must forward its onActivityResult here, and the resultCode set by
            // PCPermissionActivity becomes the listener's status.
            this.permissionListener.finish(resultCode);
        }
    }

    public void reportDeviceInfo(final String url, final JSONObject obj, final BasicSDKReportListener listener) {
        // The request runs on a new thread, so both listener callbacks arrive off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = NetUtil.doPostJson(url, obj);
                try {
                    JSONObject j = new JSONObject(out);
                    // onSuccess(1) when the response's "_shards" object has a "failed" count of 0,
                    // otherwise onFail(0), also when the response can't be parsed.
                    if (j != null && j.getJSONObject("_shards") != null) {
                        JSONObject shard = j.getJSONObject("_shards");
                        if (shard.getInt("failed") == 0) {
                            listener.onSuccess(1, out);
                        } else {
                            listener.onFail(0, out);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail(0, out);
                }
            }
        }).start();
    }

    public int getMaxCpuFreq() {
        return this.mstDevice.getMaxCpuFreq();
    }

    public int getMinCpuFreq() {
        return this.mstDevice.getMinCpuFreq();
    }

    public int getCurCpuFreq() {
        return this.mstDevice.getCurCpuFreq();
    }

    public void runCpuScore(final int times, final BaiscSDKCPUScoreListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each test type runs for times rounds and all results are summed before dividing
                // by times, so the average covers three tests per round: with times 2 and each
                // test returning 10, the total is 60 and the average is 30.
                double totalTime = 0.0d;
                for (int i = 0; i < times; i++) {
                    totalTime += BasicSDK.this.mstCPUScore.cpuInitTest();
                }
                for (int i = 0; i < times; i++) {
                    totalTime += BasicSDK.this.mstCPUScore.cpuFloatTest();
                }
                for (int i = 0; i < times; i++) {
                    totalTime += BasicSDK.this.mstCPUScore.cpuPITest();
                }
                // With times 0 the average is 0.0/0, which is NaN; JSONObject.put rejects NaN, so
                // the result holds only times.
                double avgTime = totalTime / times;
                JSONObject j = new JSONObject();
                try {
                    j.put("times", times);
                    j.put("avgCostMS", avgTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The listener is called on the worker thread.
                listener.finish(j.toString());
            }
        }).start();
    }

    public float getCpuTemp() {
        return this.mstTemp.getCpuTemp();
    }

    public float getGpuTemp() {
        return this.mstTemp.getGpuTemp();
    }

    public String getTestString() {
        // app is null until initApplication runs.
        return this.app.getResources().getString(R.string.mst_back);
    }
}
