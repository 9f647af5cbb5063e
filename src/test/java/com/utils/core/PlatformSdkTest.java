/*
 * Runs the game's SDKUtils entry points end to end: init, guest login, the login-fail dialog, the
 * user center, pay, and a launch that resumes an earlier Google login. The tests check the
 * callbacks gathered by the base class and the dialogs Robolectric records. guestLogin sets
 * ANDROID_ID before logging in, so each test registers its own device, and an empty id is the case
 * the server refuses.
 */
package com.utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import brasaria.android.channels.USLoginUi.Brasaria_US_BindingFB_Pay;
import brasaria.android.channels.USLoginUi.Brasaria_US_Loginfail;
import brasaria.android.channels.USLoginUi.Brasaria_US_UserCenter;
import brasaria.android.pay.Brasaria_Entry_Model;

/** The game's SDKUtils calls through the platform SDK and its channel, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest extends PlatformTestBase {

    /**
     * Checks that the loading dialog shows its guest message right after login is called, then
     * waits for success only when a device id was given; for an empty id it returns null and the
     * caller awaits the failure itself.
     */
    private String guestLogin(String deviceId) throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        SDKUtils.login();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Logging in as a guest…", ((TextView) loading.findViewById(
                activity.getResources().getIdentifier("brasaria_loading_msg", "id", activity.getPackageName()))).getText().toString());
        return deviceId.isEmpty() ? null : await(SDKCallbacker.SDK_LOGIN_SUCCESS);
    }

    @Test
    public void initLoadsTheChannelAndReportsTheVersion() throws Exception {
        JSONObject init = new JSONObject(await(SDKCallbacker.SDK_INIT_SUCCESS));
        // The version is reported as two strings, text and code.
        assertEquals("1.0", init.getString("version_text"));
        assertEquals("1", init.getString("version_code"));
    }

    @Test
    public void guestLoginRegistersTheDeviceAndReportsTheAccount() throws Exception {
        JSONObject login = new JSONObject(guestLogin("device-1"));
        // origin_data is Base64 of JSON holding the server's user id, which must equal what
        // addAccount gives for the same platform id and device.
        JSONObject origin = new JSONObject(new String(Base64.decode(login.getString("origin_data"), Base64.DEFAULT)));
        assertEquals(server.addAccount("0000", "device-1"), origin.getString("userId"));
        assertEquals("0000", login.getString("userPlatformId"));
        assertEquals("device-1", login.getString("device_id"));
        // A new guest has no bindings, reported as an empty JSON array string.
        assertEquals("[]", login.getString("binddingInfo"));
        assertEquals("FB_Play", login.getString("channel_alias"));
        // The loading dialog is closed once login finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedGuestLoginShowsTheFailDialogAndItsBackKeyCancelsTheLogin() throws Exception {
        guestLogin("");
        Dialog failDialog = awaitDialog(Brasaria_US_Loginfail.class);
        assertTrue(failDialog.isShowing());
        assertEquals("Login failed.[1001]", ShadowToast.getTextOfLatestToast());
        // Exactly one event so far, so showing the fail dialog must not by itself end the login.
        assertTrue(events.size() == 1);
        // Back on the fail dialog is expected to cancel the login and close the dialog.
        failDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(SDKCallbacker.SDK_LOGIN_CANCEL);
        assertFalse(failDialog.isShowing());
    }

    @Test
    public void userCenterOpensOnlyForALoggedInUser() throws Exception {
        // Before any login the user center call must show nothing.
        SDKUtils.userCenter();
        assertFalse(ShadowDialog.getLatestDialog() instanceof Brasaria_US_UserCenter);
        String userId = new JSONObject(new String(Base64.decode(new JSONObject(guestLogin("device-2"))
                .getString("origin_data"), Base64.DEFAULT))).getString("userId");
        SDKUtils.userCenter();
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center instanceof Brasaria_US_UserCenter && center.isShowing());
        // The user center shows the user id decoded from the login's origin_data.
        assertEquals(userId, ((TextView) center.findViewById(activity.getResources()
                .getIdentifier("brasaria_us_username", "id", activity.getPackageName()))).getText().toString());
    }

    @Test
    public void payCreatesAnOrderAndAnUnboundGuestIsAskedToBindFirst() throws Exception {
        guestLogin("device-3");
        // An empty product id must fail at once and leave no dialog showing.
        SDKUtils.pay("", "1", "role-1", "Hero", "s1", "");
        await(SDKCallbacker.SDK_CHARGE_FAIL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SDKUtils.pay("gem_100", "1", "role-1", "Hero", "s1", "");
        // The unbound guest gets the bind prompt, yet the order and role are already recorded in
        // the entry model.
        awaitDialog(Brasaria_US_BindingFB_Pay.class);
        assertNotNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
        assertEquals("role-1", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
    }

    @Test
    public void aLaunchAfterAGoogleLoginSignsInWithGoogleAndThePlatformCheckFromInitSuccess() throws Exception {
        // Keeps the game's callback so the wrapper below can forward every event and start login
        // on init success.
        SDKCallbacker game = SDKCallbackPatch.gcb;
        // Stores up_login as 1 in the usfbplay preferences, which the test expects to send this
        // launch into Google sign-in.
        activity.getSharedPreferences("usfbplay", 0).edit().putInt("up_login", 1).commit();
        SDKUtils.init(activity, (code, data) -> {
            game.finish(code, data);
            if (code == SDKCallbacker.SDK_INIT_SUCCESS) SDKUtils.login();
        });
        // Google sign-in is started for a result; answering it through onActivityResult with an id
        // and display name must complete the login.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001001, signIn.requestCode);
        SDKUtils.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
        JSONObject login = new JSONObject(await(SDKCallbacker.SDK_LOGIN_SUCCESS));
        assertEquals("0330", login.getString("userPlatformId"));
        // The logged-in user is the account addAccount gives for the Google id g-1.
        assertEquals(server.addAccount("0330", "g-1"), Brasaria_Entry_Model.getInstance().userInfo.getUserID());
    }
}
