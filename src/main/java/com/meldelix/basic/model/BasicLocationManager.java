/*
 * Requests location updates from the network or GPS provider and delivers each fix, with
 * reverse-geocoded address fields added, as a JSON object to a BasicSDKLocationListener.
 * startLocation picks a provider and registers the inner DetectiveListener. Each fix writes
 * latitude and longitude into a shared static JSON object. getStreetInfo then geocodes in an
 * AsyTask background step, and the post-execute step hands that same object to the listener. When
 * no provider is usable, the listener gets a localized tip at once instead. All state is static,
 * so stopLocation ends whichever session was started last.
 */
package com.meldelix.basic.model;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.meldelix.basic.interfaces.BasicSDKLocationListener;
import com.meldelix.basic.interfaces.SyncTaskCallbacker;
import com.meldelix.basic.utils.AsyTask;
import com.meldelix.basicsdk.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicLocationManager {

    /**
     * These are statics shared by all instances, so only one location session is live at a time. A
     * new startLocation replaces the listener of any earlier one.
     */
    private static BasicSDKLocationListener listener;
    private static LocationManager location_manager;
    private static DetectiveListener detective_listener;

    /**
     * One result object is reused for every delivery. Keys are only added or overwritten, never
     * removed, so a delivery can still carry tip or address keys written by an earlier fix or
     * call.
     */
    private static JSONObject jsonObject = new JSONObject();

    private static Context context;

    public void startLocation(Context mContext, BasicSDKLocationListener mlistener, long minDistance, long minTime) {
        // A running start is stopped first, so stopLocation can still remove its listener.
        stopLocation();
        context = mContext;
        listener = mlistener;
        location_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);//获取地理位置管理器
        detective_listener = new DetectiveListener();
        String provider = getBestProvider();
        String resLocate = "获取网络：" + provider;
        Log.d("loc_debug", resLocate);
        // An empty provider means neither the network nor GPS can be used. The caller then gets
        // the localized tip synchronously, and no updates are registered.
        if (provider.equals("") || provider.isEmpty()) {
            try {
                String tip = context.getResources().getString(R.string.permission_location_open_tip);
                jsonObject.put("tip", tip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.locationFinish(jsonObject);
            return;
        }
        // Android takes the minimum time before the minimum distance, the reverse of this method's
        // parameter order, so minTime is passed first. The provider is chosen again here.
        location_manager.requestLocationUpdates(getBestProvider(), minTime, minDistance, detective_listener);
    }

    /**
     * This unregisters the listener and drops the manager, so a second call does nothing. The
     * stored callback and the result object are kept.
     */
    public void stopLocation() {
        if (location_manager != null) {
            if (detective_listener != null)
                location_manager.removeUpdates(detective_listener);
            location_manager = null;
        }
    }

    /**
     * 判断是否有网络连接
     */
    private static boolean isNetworkAvailable() {
        // This reads the static context, so it works only after startLocation has stored one.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 有网络连接时用网络定位，否则使用GPS，在设置中开启后才有效
     */
    private static String getBestProvider() {
        // The network provider wins only when a connection is active and the provider both exists
        // and is enabled. Otherwise GPS is used if it is enabled, and an empty string is returned
        // if neither applies.
        String res = "";
        List<String> prodiverList = location_manager.getAllProviders();
        if (isNetworkAvailable() && prodiverList.contains(LocationManager.NETWORK_PROVIDER)
                && location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            res = LocationManager.NETWORK_PROVIDER;
        } else if (location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            res = LocationManager.GPS_PROVIDER;
        }

        return res;
    }

    private static void getStreetInfo(final double Latitude, final double Longitude) {
        AsyTask task = new AsyTask(new SyncTaskCallbacker() {
            @Override
            public String doInBackground(String... params) {
                try {
                    String district = "";
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // getFromLocation blocks on network I/O, which is why it runs in the task's
                    // background step. Only one result is requested.
                    List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        String addressLine = address.getAddressLine(0);
                        // The district is cut from just after the first 市 up to and including the
                        // next 区 or 县, so 省A市B区C路 gives B区. When both suffixes follow, the 县
                        // result overwrites the 区 one. Without 市 the district stays empty.
                        int startIndex_1 = addressLine.indexOf("市");
                        int endIndex_1 = addressLine.indexOf("区", startIndex_1);
                        int endIndex_2 = addressLine.indexOf("县", startIndex_1);
                        if (startIndex_1 != -1 && endIndex_1 != -1) {
                            district = addressLine.substring(startIndex_1 + 1, endIndex_1 + 1);
                        }
                        if (startIndex_1 != -1 && endIndex_2 != -1) {
                            district = addressLine.substring(startIndex_1 + 1, endIndex_2 + 1);
                        }
                        // A fix on the main thread writes the same object, so both write under its lock.
                        synchronized (jsonObject) {
                            jsonObject.put("country", address.getCountryName());
                            jsonObject.put("province", address.getAdminArea());
                            jsonObject.put("city", address.getLocality());
                            jsonObject.put("district", district);
                            jsonObject.put("street", address.getFeatureName());
                            jsonObject.put("locationDescribe", address.getAddressLine(0));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(String result) {
                // The background step catches its own exceptions and returns, so the listener
                // receives the object, with at least the coordinates, even when no address was
                // found.
                listener.locationFinish(jsonObject);
            }

            @Override
            public void onProgressUpdate(Integer[] values) {

            }
        });
        task.execute();
    }

    /**
     * Receives fixes from the requested provider. Each fix stores its coordinates and starts its
     * own geocoding task, so rapid updates can leave several tasks writing the shared object at
     * once.
     */
    class DetectiveListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            try {
                synchronized (jsonObject) {
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("longitude", location.getLongitude());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getStreetInfo(location.getLatitude(), location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {


        }

        @Override
        public void onProviderEnabled(String provider) {


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }
}
