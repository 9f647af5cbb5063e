/*
 * Robolectric tests of the app's start. PermissionActivity asks for storage write access through a
 * dialog and then the system request, and it opens AppActivity on a grant or at once when the
 * permission is already held. AppActivity reports SDK init, forwards the back key to the game, and
 * registers itself with Wrapper for the device type and vibration. The OBB alarm receiver starts
 * the download service only while the main expansion file is absent. Events reach the codes list
 * through the static gameCallbacker that setUp installs.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.utils.core.SDKCallbacker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.obb.ObbExpansionAlarmReceiver;
import org.cocos2dx.obb.ObbExpansionService;
import org.cocos2dx.obb.Wrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start as the system runs it: the permission gate, the game activity, its helpers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final List<Integer> codes = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The callbacker is static, so it is set again before each test; otherwise events would
        // land in an earlier test's list.
        AppActivity.gameCallbacker = (code, data) -> codes.add(code);
    }

    /**
     * Checks the explanation dialog's title and taps its positive button. It then idles the main
     * looper so that the permission request is made, checks that the request asks for storage, and
     * feeds grant back as the answer; grant is PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    private PermissionActivity answerGate(int grant) {
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_dialog_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric does not answer a permission request by itself, so the result is delivered
        // directly, using the request's own code.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
        return gate;
    }

    @Test
    public void aGrantOpensTheGameWhichStartsTheSdk() {
        Intent game = shadowOf(answerGate(PackageManager.PERMISSION_GRANTED)).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, game).setup();
        // Idling runs the posted SDK work; exactly one event, SDK_INIT_SUCCESS, is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(SDKCallbacker.SDK_INIT_SUCCESS), codes);
    }

    @Test
    public void aRefusalForGoodShowsTheSecondDialog() {
        // A denial is expected to leave the never-show dialog as the latest one, rather than
        // asking again.
        answerGate(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.permission_never_show_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aHeldPermissionOpensTheGameAtOnce() {
        // With the permission already held, no dialog is expected, and the gate starts AppActivity
        // during setup.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(AppActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceTypeAndVibrationOnTheGameActivity() {
        // 1920x1080 dp is expected to give device type 5 and 2048x1536 to give type 6. The second
        // change comes after the activity exists, so getDeviceType must read the configuration at
        // each call.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-mdpi");
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(game, Wrapper.getInstance().m_app_activity);
        assertEquals(5, Wrapper.getDeviceType());
        RuntimeEnvironment.setQualifiers("w2048dp-h1536dp-mdpi");
        assertEquals(6, Wrapper.getDeviceType());
        Wrapper.vibrate(300);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Wrapper.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void theObbAlarmStartsTheDownloadOnlyWhileTheExpansionFileIsMissing() throws Exception {
        // With no expansion file present, the alarm starts ObbExpansionService.
        new ObbExpansionAlarmReceiver().onReceive(app, new Intent());
        assertEquals(ObbExpansionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The file is expected at Android/obb/<package>/main.1.<package>.obb on external storage;
        // once it exists, the alarm starts no service.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        assertTrue(obb.mkdirs() && new File(obb, "main.1." + app.getPackageName() + ".obb").createNewFile());
        new ObbExpansionAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theBackKeyReachesTheGame() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Back is expected to reach the game as SYSTEM_KEY_DOWN while the activity stays open,
        // leaving any exit to the game.
        game.onBackPressed();
        assertEquals(SDKCallbacker.SYSTEM_KEY_DOWN, (int) codes.get(codes.size() - 1));
        assertTrue(!game.isFinishing());
    }
}
