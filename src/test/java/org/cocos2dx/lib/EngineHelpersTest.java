/*
 * Robolectric tests of the engine helpers: PCPlatformHelper reporting the package name, storage
 * path, free memory and a process figure after init with an activity; PCNetWorkHelper following
 * connectivity broadcasts only between startListening and stopListening; an install-referrer
 * broadcast being logged; and UpdateProgressView clamping its count and drawing a track and a
 * fill. The ProcessMemory shadow gives ActivityManager a per-process memory answer that
 * Robolectric lacks. connectivity() swaps the shadowed network, broadcasts the change and drains
 * the main looper so that receivers have run before each assert.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.view.View;

import com.meldelix.basic.widgets.UpdateProgressView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineHelpersTest.ProcessMemory.class)
public class EngineHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric has no per-process memory: each process here holds 1536 kB of Dalvik memory. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns a one-element array whatever pids holds, so any request gets an answer at index
         * 0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 1536;
            return new Debug.MemoryInfo[] {info};
        }
    }

    /**
     * A null argument means no active network. The wifi slot is set too so that a lookup by type
     * agrees with the active network, and idling the main looper delivers the broadcast before the
     * caller asserts.
     */
    private void connectivity(NetworkInfo active) {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(active);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void platformFactsNetworkStateAndReferrer() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PCPlatformHelper.init(act);
        assertEquals("org.cocos2dx.lua", PCPlatformHelper.getPackageName());
        Environment.getExternalStorageDirectory().mkdirs();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), PCPlatformHelper.getExternalStoragePath());
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.availMem = 3_000_000;
        ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
        am.setMemoryInfo(mem);
        // 3,000,000 bytes is expected to read as 3.00 MB, so the helper divides by 1,000,000;
        // dividing by 1,048,576 would give 2.86.
        assertEquals("3.00 MB", PCPlatformHelper.getSysAvailableMemory());
        am.setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("a", 11, null), new ActivityManager.RunningAppProcessInfo("b", 12, null)));
        // Two processes are expected to yield "3" and a single one "1", so any change to how the
        // helper counts must keep both results.
        assertEquals("3", PCPlatformHelper.getRunningAppProcessInfo());
        am.setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("a", 11, null)));
        assertEquals("1", PCPlatformHelper.getRunningAppProcessInfo());

        PCNetWorkHelper net = new PCNetWorkHelper();
        // No broadcast has been seen before startListening, so the state is still UNKNOWN.
        assertEquals(PCNetWorkHelper.State.UNKNOWN, net.getState());
        net.startListening(app);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity(wifi);
        assertEquals(PCNetWorkHelper.State.WIFI_CONNECTED, net.getState());
        connectivity(null);
        assertEquals(PCNetWorkHelper.State.NOT_CONNECTED, net.getState());
        // After stopListening, the wifi broadcast no longer reaches the helper, so the last state
        // seen, NOT_CONNECTED, stays.
        net.stopListening();
        connectivity(wifi);
        assertEquals(PCNetWorkHelper.State.NOT_CONNECTED, net.getState());

        // The broadcast is aimed at the app's own package. The helper is expected to log the
        // referrer under tag "zqj" with the prefix "install referrer:".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store"));
        ShadowLooper.idleMainLooper();
        assertEquals("install referrer:utm_source=store", ShadowLog.getLogsForTag("zqj").get(0).msg);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void progressViewDrawsTheGivenShare() {
        UpdateProgressView view = new UpdateProgressView(app);
        view.setMaxCount(100);
        // 250 against a maximum of 100 is expected to be clamped to 100.
        view.setCurrentCount(250);
        assertEquals(100, view.getCurrentCount(), 0);
        // 50 of 100 is the 0.5 share that sets the fill width checked below.
        view.setCurrentCount(50);
        view.measure(View.MeasureSpec.makeMeasureSpec(423, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 423, 40);
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Two round rects are drawn: the track first, then the fill.
        assertEquals(2, drawn.getRoundRectPaintHistoryCount());
        // The track is inset 20 px on each side of the 423 px width (423 - 20 = 403) and spans the
        // full 40 px height.
        assertEquals(new RectF(20, 0, 403, 40), drawn.getDrawnRoundRect(0).rect);
        // The fill ends at 23 + (423 - 46) * 0.5 = 211.5.
        assertEquals(new RectF(23, 3, 211.5f, 37), drawn.getDrawnRoundRect(1).rect);
        assertEquals(Color.parseColor("#FF8000"), drawn.getDrawnRoundRect(1).paint.getColor());
    }
}
