package com.utils.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import brasaria.android.pay.Brasaria_Entry_Model;
import platformserver.PlatformServer;

/** Shared set-up for tests of the game's SDKUtils calls through the platform SDK and its channel, against the server stand-in. */
public abstract class PlatformTestBase {
    protected PlatformServer server;
    protected Activity activity;
    protected final List<Object[]> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer(0, "brasaria");
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle md = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        for (String key : new String[] {"brasaria_user_url", "brasaria_billing_url", "brasaria_statistics_url"}) {
            md.putString(key, "http://127.0.0.1:" + server.getPort());
        }
        Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
        init(0);
    }

    /** loginType: the stored login type the channel's Init reads (0 guest, 1 Google). */
    protected void init(int loginType) {
        activity.getSharedPreferences("usfbplay", 0).edit().putInt("up_login", loginType).commit();
        events.clear();
        SDKUtils.init(activity, (code, data) -> {
            synchronized (events) {
                events.add(new Object[] {code, data});
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected String await(int code) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (Object[] e : events) {
                    if (e[0].equals(code)) return (String) e[1];
                }
            }
        }
        fail("no event " + code + " in " + events.size());
        return null;
    }

    /** Idles the main looper until the latest dialog is of the given class. */
    protected <T extends Dialog> T awaitDialog(Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !type.isInstance(ShadowDialog.getLatestDialog()); Thread.sleep(20)) {
            assertTrue("no " + type.getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** A view of the latest dialog or the activity found by its resource name. */
    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
