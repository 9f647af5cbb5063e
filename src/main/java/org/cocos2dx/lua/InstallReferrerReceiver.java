/*
 * Logs the "referrer" extra of each received broadcast under the tag "zqj". A non-empty referrer
 * is logged a second time, and the value is used for nothing else.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.e("zqj", "install referrer:" + referrer);
        if (referrer != null && referrer.length() > 0) {
            Log.e("zqj", "install referrer:" + referrer);
        }
    }
}
