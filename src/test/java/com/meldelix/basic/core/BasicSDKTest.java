/*
 * Runs BasicSDK under Robolectric against a fresh Application and a plain Activity built in setUp.
 * Each test drives one area through the shared singleton: battery broadcasts, device facts and
 * stored values, local pushes, location, screenshot alerts, permission requests, device-info
 * reports and web pages. Android services are faked through Robolectric shadows, the media store
 * through FakeMediaStore, and the report endpoint through a loopback HTTP server. Because the SDK
 * instance is shared, each test starts or stops what it uses so later tests see no leftover
 * receivers or listeners.
 */
package com.meldelix.basic.core;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.basic.interfaces.BasicSDKReportListener;
import com.meldelix.basic.model.MeldelixDevice;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.basic.utils.UIHelper;
import com.meldelix.basic.widgets.*;
import com.meldelix.basicsdk.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BasicSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BasicSDK sdk = BasicSDK.getInstance();
    private Activity act;

    @Before
    public void setUp() {
        // Re-binds the singleton to this test's application before each test.
        sdk.initApplication(app);
        // The singleton keeps its first device; a new one points the shared services at this app.
        new MeldelixDevice(app);
        // A started activity, used wherever the SDK needs one to launch pages or show dialogs.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void batteryFollowsBroadcastsUntilDestroy() {
        // onCreate starts listening for battery broadcasts; onDestroy below stops it.
        sdk.onCreate(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 8));
        ShadowLooper.idleMainLooper();
        // Level 5 of scale 8 is 0.625, which the SDK reports as 0.62.
        assertEquals(0.62f, sdk.getBatteryPercent(), 1e-6);
        sdk.onDestroy();
        // Sent after onDestroy, so the value must stay 0.62 instead of becoming 0.5.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 1).putExtra("scale", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(0.62f, sdk.getBatteryPercent(), 1e-6);
    }

    @Test
    public void deviceFacts() throws Exception {
        // The device id is the secure ANDROID_ID, both directly and as device_id in the info JSON.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", sdk.getDeviceID());
        JSONObject info = new JSONObject(sdk.getDeviceInfo());
        assertEquals("a1b2c3", info.getString("device_id"));
        assertTrue(info.getLong("total_memory") > 0);
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives status "1" and network "WIFI"; no active network gives
        // "0".
        assertEquals("1", sdk.getNetworkStatus());
        assertEquals("WIFI", new JSONObject(sdk.getDeviceInfo()).getString("network"));
        cm.setActiveNetworkInfo(null);
        assertEquals("0", sdk.getNetworkStatus());
        MeldelixPackage pkg = sdk.getMeldelixPackage();
        // Version text, version code and app name all come from the test build's package and
        // resources.
        assertEquals("1.0 1 Security", pkg.getVersionText() + " " + pkg.getVersionCode() + " " + pkg.getAppName());
        assertEquals("Back", sdk.getTestString());
    }

    @Test
    public void deviceDataRoundTripIgnoresNulls() {
        // Neither a null value nor a null key may overwrite or add data, so "uid" keeps "42".
        sdk.saveDataInDevice("uid", "42");
        sdk.saveDataInDevice("uid", null);
        sdk.saveDataInDevice(null, "7");
        // Calling initApplication again must keep stored values, as the later reads show.
        sdk.initApplication(app);
        sdk.saveDataInDevice("lv", "3");
        sdk.initApplication(app);
        assertEquals("42", sdk.getDataFromDevice("uid"));
        assertEquals("3", sdk.getDataFromDevice("lv"));
        // A key never stored reads as "".
        assertEquals("", sdk.getDataFromDevice("none"));
    }

    @Test
    public void localPushNotifiesAndTapRelaunchesGame() throws Exception {
        // Registers the game activity as the launcher entry, so the notification's tap can find
        // it.
        ComponentName game = new ComponentName(app, "org.cocos2dx.lua.AppActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        sdk.setLocalPush(act, System.currentTimeMillis() + 60000, "Energy is full");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The scheduled alarm's PendingIntent must be immutable.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // Firing the alarm should post a notification titled with the app name and carrying the
        // push text.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Security", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        // Tapping the notification must start the launcher activity with isPush set to true.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(game, started.getComponent());
        assertTrue(started.getBooleanExtra("isPush", false));
        sdk.setLocalPush(act, System.currentTimeMillis() + 60000, "later");
        // Cancelling must remove the alarm scheduled just before.
        sdk.cancelLocalPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void locationAfterPermissionResultAndToastOnRefusal() throws Exception {
        List<JSONObject> fixes = new CopyOnWriteArrayList<>();
        // Without location permission the SDK starts PCPermissionActivity for a result, and only
        // one such start is expected.
        sdk.startLocationService(act, fixes::add, 10, 5);
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(PCPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        // A refusal result for request code 666 must show the location-settings toast.
        sdk.onActivityResult(666, 1, null);
        assertEquals(app.getString(R.string.permission_location_setting), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        // No active network, yet the GPS fix below must still reach the listener.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.startLocationService(act, fixes::add, 10, 5);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(48.85);
        loc.setLongitude(2.35);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(loc);
        // Waits up to 500 rounds of 10 ms, idling the main looper each round, until the first fix
        // arrives.
        for (int i = 0; i < 500 && fixes.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(48.85, fixes.get(0).getDouble("latitude"), 1e-9);
        // Stops updates so the shared singleton leaves no listener for later tests.
        sdk.stopLocationService();
    }

    @Test
    public void locationTakesEnabledProviderAndStopsEveryStart() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // With the network provider off, the listener must go to GPS.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        sdk.startLocationService(act, fix -> { }, 10, 5);
        sdk.startLocationService(act, fix -> { }, 10, 5);
        // Two starts leave one GPS listener, so each start must drop the listener of the one
        // before.
        assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        sdk.stopLocationService();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    /**
     * Stands in for the media store: every query returns a single row holding newest under the
     * requested columns.
     */
    public static class FakeMediaStore extends ContentProvider {
        static Object[] newest;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(newest);
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public String getType(Uri uri) { return null; }

        public int delete(Uri uri, String sel, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    private void addImage(String path) {
        // DATE_ADDED is in seconds, so the row counts as added now, after listening began.
        FakeMediaStore.newest = new Object[] {path, System.currentTimeMillis() / 1000};
        // The change is announced on the external images URI, which the screenshot observer
        // watches.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Runs the observer's main-thread callback before the next image.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenshotsReachListenerUntilStopped() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        List<String> shots = new ArrayList<>();
        // The last argument 1 starts listening; 0 below stops it.
        sdk.registerScreenshotNotification(act, shots::add, 1);
        addImage("/sdcard/Screenshots/s1.png");
        // No screenshot keyword in this path, so it is not reported.
        addImage("/sdcard/DCIM/p2.jpg");
        sdk.registerScreenshotNotification(act, shots::add, 0);
        // Added after listening stopped, so it is not reported either.
        addImage("/sdcard/Screenshots/s3.png");
        assertEquals(Arrays.asList("/sdcard/Screenshots/s1.png"), shots);
    }

    /**
     * Requests CAMERA with the given rationale flag, runs the permission page on the answers in
     * grants, and returns the status the callback received.
     */
    private int askPermission(boolean rationale, int... grants) {
        int[] status = {-1};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        // A list the SDK may extend is passed, since storage permissions are asked along with
        // CAMERA.
        sdk.requestNeedPermission(act, new ArrayList<>(Collections.singletonList(CAMERA)), s -> status[0] = s);
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        PCPermissionActivity page = Robolectric.buildActivity(PCPermissionActivity.class, ask).create().get();
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        // A second recorded request on the activity must carry request code 100.
        assertEquals(100, shadowOf(act).getNextStartedActivityForResult().requestCode);
        // CAMERA comes first, then the two storage permissions; grants has one answer per asked
        // permission, so its length picks how many are expected.
        assertEquals(Arrays.asList(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE).subList(0, grants.length), Arrays.asList(asked));
        page.onRequestPermissionsResult(100, asked, grants);
        assertTrue(page.isFinishing());
        // The page's result code is fed back as request 666, which delivers the status to the
        // callback.
        sdk.onActivityResult(666, shadowOf(page).getResultCode(), null);
        return status[0];
    }

    @Test
    public void neverAskAgainLeadsToAppSettings() {
        // All refused with no rationale to show yields status 2.
        assertEquals(2, askPermission(false, -1, -1, -1));
        Dialog first = UIHelper.showSettingDialog(act, true);
        Dialog dialog = UIHelper.showSettingDialog(act, true);
        // Cancelling the first dialog must close only that one.
        first.findViewById(R.id.mst_setting_cancel_btn).performClick();
        assertFalse(first.isShowing());
        assertTrue(dialog.isShowing());
        // Confirming opens the app's details page in system settings for this package and closes
        // the dialog.
        dialog.findViewById(R.id.mst_setting_confirm_btn).performClick();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:org.cocos2dx.lua", settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void permissionResultCodes() {
        // With rationale: all refused gives 1, all granted gives 0, and one refused among granted
        // gives 2.
        assertEquals(1, askPermission(true, -1, -1, -1));
        assertEquals(0, askPermission(true, 0, 0, 0));
        assertEquals(2, askPermission(true, 0, -1, 0));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Once storage is granted only CAMERA is asked, and refusing it gives 1.
        assertEquals(1, askPermission(true, -1));
        int[] status = {-1};
        shadowOf(app).grantPermissions(CAMERA, ACCESS_FINE_LOCATION);
        // The callback adds one to -1, so ending at 0 proves it ran exactly once.
        sdk.requestNeedPermission(act, new ArrayList<>(Arrays.asList(CAMERA, ACCESS_FINE_LOCATION)), s -> status[0]++);
        // When everything is already granted no permission page is started.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertEquals(0, status[0]);
        Intent noGrant = new Intent(app, PCPermissionActivity.class).putExtra("needGrant", false);
        // A page told needGrant false must finish with result code 0.
        assertEquals(0, shadowOf(Robolectric.buildActivity(PCPermissionActivity.class, noGrant).create().get()).getResultCode());
    }

    @Test
    public void reportDeviceInfoReadsShards() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> bodies = new CopyOnWriteArrayList<>();
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            bodies.add(ex.getRequestMethod() + " " + body);
            // The reply reports one failed shard when the posted body contains "bad", none
            // otherwise.
            byte[] reply = ("{\"_shards\":{\"failed\":" + (body.contains("bad") ? 1 : 0) + "}}").getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        BasicSDKReportListener listener = new BasicSDKReportListener() {
            // Both callbacks record code plus body, so the leading 1 or 0 is what separates
            // success from failure.
            public void onSuccess(int code, String result) { results.add(code + result); }

            public void onFail(int code, String result) { results.add(code + result); }
        };
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/dev/_doc";
        try {
            sdk.reportDeviceInfo(url, new JSONObject().put("model", "ok"), listener);
            // No failed shards gives code 1 with the raw reply; one failed shard gives code 0.
            assertEquals("1{\"_shards\":{\"failed\":0}}", results.poll(10, TimeUnit.SECONDS));
            sdk.reportDeviceInfo(url, new JSONObject().put("model", "bad"), listener);
            assertEquals("0{\"_shards\":{\"failed\":1}}", results.poll(10, TimeUnit.SECONDS));
            // The JSON must go out as the POST body, unchanged.
            assertEquals("POST {\"model\":\"ok\"}", bodies.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void loadUrlOpensBrowserOrWebPages() {
        // An empty URL starts nothing.
        sdk.loadUrl(act, "", 3);
        assertNull(shadowOf(act).getNextStartedActivity());
        // Type 2 hands the URL to an external viewer through ACTION_VIEW.
        sdk.loadUrl(act, "https://example.com/news", 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
        Class<?>[] pages = {MeldelixWebViewActivity.class, MeldelixWebViewActivityMars.class, MeldelixWebViewActivitySimple.class};
        Intent open = null;
        // Types 3, 4 and 5 open the base page, the Mars page and the Simple page in that order.
        for (int type = 3; type <= 5; type++) {
            sdk.loadUrl(act, "https://example.com/" + type, type);
            open = shadowOf(act).getNextStartedActivity();
            assertEquals(pages[type - 3].getName(), open.getComponent().getClassName());
        }
        // Builds the Simple page from the last intent, so it must load the type 5 URL.
        MeldelixWebViewActivity page = Robolectric.buildActivity(MeldelixWebViewActivitySimple.class, open).setup().get();
        WebView web = page.findViewById(R.id.mst_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.com/5", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onReceivedTitle(web, "Notice");
        assertEquals("Notice", ((TextView) page.findViewById(R.id.mst_webview_title)).getText().toString());
        // Back only acts when the history allows it, so canGoBack is set first.
        shadow.setCanGoBack(true);
        page.findViewById(R.id.mst_webview_back).performClick();
        page.findViewById(R.id.mst_webview_refresh).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        // The game-back control must close the page.
        page.findViewById(R.id.mst_game_back).performClick();
        assertTrue(page.isFinishing());
    }
}
