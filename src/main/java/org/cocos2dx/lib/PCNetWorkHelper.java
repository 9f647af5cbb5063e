/*
 * Watches Android connectivity broadcasts and reduces each one to one of four states. The latest
 * state is kept in mState for getState, and a matching "wifi", "mobile" or "none" label is pushed
 * to native code. startListening registers the inner receiver once against the given context, and
 * stopListening unregisters it through that same stored context. mListening guards both, so
 * repeated calls do nothing. Until the first broadcast is handled, getState returns UNKNOWN.
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PCNetWorkHelper{
    private static final String TAG = "PCNetWorkHelper";

    private Context mContext;
    private BroadcastReceiver mReceiver;
    private State mState;
    /**
     * Blocks double registration and makes the receiver ignore any broadcast that arrives after
     * stopListening.
     */
    private boolean mListening;

    public static enum State {
        UNKNOWN,
        WIFI_CONNECTED,
        MOBILE_CONNECTED,
        NOT_CONNECTED
    }

    public PCNetWorkHelper() {
        mState = State.UNKNOWN;
        mReceiver = new ConnectivityBroadcastReceiver();
    }

    /**
     * A second call while already listening is ignored, including its context, so the receiver
     * stays bound to the first context.
     */
    public synchronized void startListening(Context ctx) {
        if(!mListening) {
            mContext = ctx;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            ctx.registerReceiver(mReceiver,filter);
            mListening = true;
        }
    }

    /**
     * mState is not reset, so getState keeps returning the last state seen before stopping.
     */
    public synchronized void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
            mListening = false;
        }
    }

    public State getState() {
        return mState;
    }

    private class ConnectivityBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive (Context context, Intent intent) {
            if (intent != null && context != null) {
                final String action = intent.getAction();
                if (mListening == true && action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        return;
                    }
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    boolean network_isAvailable = false;
                    // The active network must be connected before Wi-Fi or mobile can be reported.
                    // A Wi-Fi link that is only connecting, with no connected active network,
                    // still ends as NOT_CONNECTED.
                    if ( netInfo != null && netInfo.isConnected()) {
                        network_isAvailable = true;
                    }

                    NetworkInfo wifiInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobileInfo = connectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                    try{
                        // Wi-Fi is tested first, so when Wi-Fi and mobile are both up, the result
                        // is WIFI_CONNECTED and the native side receives "wifi".
                        if (network_isAvailable == true && wifiInfo != null
                                && wifiInfo.isAvailable()
                                && (wifiInfo.getState() == NetworkInfo.State.CONNECTED
                                        || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
                            // The Java state is set before the native call in each branch, so
                            // getState stays current even when that call fails below.
                            mState = State.WIFI_CONNECTED;
                            nativeUpdateNetworkStatus("wifi");
                        } else if (network_isAvailable == true && mobileInfo != null
                                && mobileInfo.isAvailable()
                                && (mobileInfo.getState() == NetworkInfo.State.CONNECTED
                                        || mobileInfo.getState() == NetworkInfo.State.CONNECTING)) {
                            mState = State.MOBILE_CONNECTED;
                            nativeUpdateNetworkStatus("mobile");
                        } else {
                            mState = State.NOT_CONNECTED;
                            nativeUpdateNetworkStatus("none");
                        }
                    } catch( UnsatisfiedLinkError e) {
                        // native library not loaded yet; status update is skipped
                    }
                }
            }
        }
    }
    
    public native void nativeUpdateNetworkStatus(String status);
}
