/*
 * Drives the sign-in flows end to end through SDKUtils. Each test stores a login type with init,
 * calls a SDKUtils entry point, answers the sign-in screen the SDK started by passing a built
 * result Intent to SDKUtils.onActivityResult, clicks through the dialogs that follow, and waits
 * for the callback code the game would receive. Assertions check the JSON payload, the account the
 * local server holds, the latest toast and the login type kept in shared preferences. Started
 * screens are consumed in order, so each answer must match the next screen the SDK started.
 */
package com.utils.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.AccessToken;
import com.facebook.SocialGraph;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.*;
import brasaria.android.pay.Brasaria_Entry_Model;

/** Google and Facebook sign-in, logout, user centre switching and binding, through SDKUtils. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PlatformTestBase {

    /**
     * Sets ANDROID_ID so the guest account is tied to a known device id, then logs in with
     * whatever type init stored last (0 from setUp). Events are cleared so a later await cannot
     * match this login's success, and the model's user id is returned for comparison with
     * server-side bindings.
     */
    private String guest(String deviceId) throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        SDKUtils.login();
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        events.clear();
        return Brasaria_Entry_Model.getInstance().userInfo.getUserID();
    }

    /** Answers the sign-in screen that was started last: Google (9001001) or Facebook. */
    private void answer(int requestCode, int result, String... extras) {
        // This pops the oldest unconsumed start, so the request-code check fails if the SDK opened
        // another screen first; if nothing was started, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent data = new Intent();
        // Extras come as key/value pairs, e.g. ("a","1","b","2") gives a=1 and b=2; an odd count
        // throws on the last key.
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        SDKUtils.onActivityResult(requestCode, result, data);
    }

    /**
     * The user is added to SocialGraph before the login is answered, and its token is derived from
     * the id, so "fb-1" signs in with "t-fb-1".
     */
    private void facebook(String userId) {
        SocialGraph.addUser(userId, "Bo", "http://pic", false, false);
        answer(CallbackManagerImpl.LOGIN, Activity.RESULT_OK, LoginManager.EXTRA_USER_ID, userId, LoginManager.EXTRA_TOKEN, "t-" + userId);
    }

    private void google(String id) {
        answer(9001001, Activity.RESULT_OK, GoogleSignIn.EXTRA_ID, id, GoogleSignIn.EXTRA_ID_TOKEN, "tok");
    }

    /**
     * The dialog is awaited first because it may only appear after queued main-looper work; a view
     * name missing from that dialog makes findViewById return null and the click throw.
     */
    private void click(Class<? extends Dialog> type, String view) throws Exception {
        awaitDialog(type).findViewById(id(view)).performClick();
    }

    /** The text of the retry box that a refused binding shows. */
    private String reminder() throws Exception {
        return ((TextView) awaitDialog(Brasaria_US_ReminderBox.class).findViewById(id("brasaria_us_reminder"))).getText().toString();
    }

    /**
     * -1 means no login type has been stored; the tests expect 1 after a Google login and 2 after
     * a Facebook one.
     */
    private int storedType() {
        return activity.getSharedPreferences("usfbplay", 0).getInt("up_login", -1);
    }

    @Test
    public void cancelledGoogleSignInShowsTheFailDialogAndItsBackKeyCancelsTheLogin() throws Exception {
        // Type 1 makes login start the Google screen; a cancel shows the fail dialog with the
        // "[0]" toast, and only its back key turns into SDK_LOGIN_CANCEL.
        init(1);
        SDKUtils.login();
        answer(9001001, Activity.RESULT_CANCELED);
        Dialog fail = awaitDialog(Brasaria_US_Loginfail.class);
        assertEquals("Login failed.[0]", ShadowToast.getTextOfLatestToast());
        fail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(SDKCallbacker.SDK_LOGIN_CANCEL);
    }

    @Test
    public void facebookLoginIsCheckedByThePlatformAndKeptForTheNextLaunch() throws Exception {
        // Type 2 makes login start the Facebook screen.
        init(2);
        SDKUtils.login();
        facebook("fb-1");
        JSONObject login = new JSONObject(await(SDKCallbacker.SDK_LOGIN_SUCCESS));
        assertEquals("0231", login.getString("userPlatformId"));
        // addAccount serves as a lookup here: the assert holds only if it hands back the user id
        // the login already created for "0231"/"fb-1".
        assertEquals(server.addAccount("0231", "fb-1"), Brasaria_Entry_Model.getInstance().userInfo.getUserID());
        assertEquals(2, storedType());
    }

    @Test
    public void facebookCancelReachesTheGameAsCancelAndAnErrorShowsTheFailDialogWhoseRetryLogsIn() throws Exception {
        init(2);
        SDKUtils.login();
        // A cancelled Facebook login still shows the fail dialog, and the back key reports
        // SDK_LOGIN_CANCEL; the second round returns RESULT_OK with an error extra, which the SDK
        // treats as a failure and answers with the fail dialog.
        answer(CallbackManagerImpl.LOGIN, Activity.RESULT_CANCELED);
        awaitDialog(Brasaria_US_Loginfail.class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Login cancelled.", ShadowToast.getTextOfLatestToast());
        await(SDKCallbacker.SDK_LOGIN_CANCEL);
        SDKUtils.login();
        answer(CallbackManagerImpl.LOGIN, Activity.RESULT_OK, CallbackManagerImpl.EXTRA_ERROR, "boom");
        awaitDialog(Brasaria_US_Loginfail.class);
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
        click(Brasaria_US_Loginfail.class, "brasaria_us_loginfiail_fbretry");
        facebook("fb-2");
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
    }

    @Test
    public void googleRetryFromTheFailDialogLogsInWithGoogleFromNowOn() throws Exception {
        init(2);
        SDKUtils.login();
        // Starting from a cancelled Facebook login, the fail dialog's Google retry switches the
        // provider; the stored type becomes 1, so the next launch signs in with Google.
        answer(CallbackManagerImpl.LOGIN, Activity.RESULT_CANCELED);
        click(Brasaria_US_Loginfail.class, "brasaria_us_loginfiail_GCretry");
        google("g-2");
        assertEquals("0330", new JSONObject(await(SDKCallbacker.SDK_LOGIN_SUCCESS)).getString("userPlatformId"));
        assertEquals(1, storedType());
    }

    @Test
    public void logoutSignsOutOfFacebookAfterAFacebookLoginElseOutOfGoogle() throws Exception {
        init(2);
        SDKUtils.login();
        facebook("fb-3");
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        // Logout after a Facebook login must clear the Facebook access token; after init(1) and a
        // Google login it must clear the last signed-in Google account instead.
        SDKUtils.logout();
        await(SDKCallbacker.SDK_LOGOUT_SUCCESS);
        assertNull(AccessToken.getCurrentAccessToken());
        init(1);
        SDKUtils.login();
        google("g-3");
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        SDKUtils.logout();
        await(SDKCallbacker.SDK_LOGOUT_SUCCESS);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void anUnboundGuestIsOfferedBindingBeforeSwitchingToFacebook() throws Exception {
        // A guest with no binding is first offered a Facebook binding; declining it goes on to the
        // change-login dialog, and the Facebook choice reports SDK_SWITCH_USER_SUCCESS rather than
        // a login event.
        guest("dev-5");
        SDKUtils.userCenter();
        click(Brasaria_US_UserCenter.class, "brasaria_us_usercenter_switch");
        click(Brasaria_US_BindingFB_ChangeLogin.class, "brasaria_us_bindchange_cancel");
        click(Brasaria_US_ChangeLogin.class, "brasaria_us_changelogin_fb");
        facebook("fb-5");
        assertEquals("0231", new JSONObject(await(SDKCallbacker.SDK_SWITCH_USER_SUCCESS)).getString("userPlatformId"));
    }

    @Test
    public void switchSkipsTheBindOfferForFacebookUsersOrWithHideBindSwitchAndAFailedSwitchOffersARetry() throws Exception {
        init(2);
        SDKUtils.login();
        facebook("fb-6");
        await(SDKCallbacker.SDK_LOGIN_SUCCESS);
        SDKUtils.userCenter();
        click(Brasaria_US_UserCenter.class, "brasaria_us_usercenter_switch");
        click(Brasaria_US_ChangeLogin.class, "brasaria_us_changelogin_fb");
        // A Facebook user goes straight to the change-login dialog; a cancelled switch shows a
        // reminder box whose confirm brings that dialog back for another try.
        answer(CallbackManagerImpl.LOGIN, Activity.RESULT_CANCELED);
        click(Brasaria_US_ReminderBox.class, "brasaria_us_reminderbox_confirm");
        awaitDialog(Brasaria_US_ChangeLogin.class);
        // The metadata flag is set before init(0) re-initialises the SDK; with it, even an unbound
        // guest skips the binding offer, and choosing Google logs out and stores type 1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("hideBindSwitch", true);
        init(0);
        guest("dev-6");
        SDKUtils.userCenter();
        click(Brasaria_US_UserCenter.class, "brasaria_us_usercenter_switch");
        click(Brasaria_US_ChangeLogin.class, "brasaria_us_changelogin_google");
        await(SDKCallbacker.SDK_LOGOUT_SUCCESS);
        assertEquals(1, storedType());
    }

    @Test
    public void aGuestBindsFacebookFromTheUserCentreAfterARefusalAndTheGameHearsOfIt() throws Exception {
        // Registering "fb-taken" to another account first makes the server refuse the binding,
        // which drives the reminder box; the back button round only checks that the user centre
        // can be reopened.
        server.addAccount("0231", "fb-taken");
        String userId = guest("dev-7");
        SDKUtils.userCenter();
        click(Brasaria_US_UserCenter.class, "brasaria_us_usercenter_bind");
        click(Brasaria_US_Ucenter_BindAccount.class, "brasaria_us_bindaccount_back_btn");
        click(Brasaria_US_UserCenter.class, "brasaria_us_usercenter_bind");
        click(Brasaria_US_Ucenter_BindAccount.class, "brasaria_us_bindaccount_fb");
        facebook("fb-taken");
        assertEquals("This Facebook account is already bound to another game account.", reminder());
        click(Brasaria_US_ReminderBox.class, "brasaria_us_reminderbox_confirm");
        facebook("fb-7");
        // A successful binding shows a second reminder box, and only its confirm sends
        // SDK_BINDACCOUNT_SUCCESS; the server must then map "fb-7" to the guest's own user id, and
        // CheckAccountBind reports 2.
        click(Brasaria_US_New_ReminderBox.class, "brasaria_us_reminderbox_confirm");
        assertEquals("{\"platform\":\"facebook\"}", await(SDKCallbacker.SDK_BINDACCOUNT_SUCCESS));
        assertEquals(userId, server.addAccount("0231", "fb-7"));
        assertEquals(2, Brasaria_FBPlay_Charging.CheckAccountBind());
    }

    @Test
    public void aRefusedGoogleBindingShowsTheFailBoxWhoseRetryBinds() throws Exception {
        // The same refusal and retry as the Facebook case, for Google: CheckAccountBind reports 1
        // and the stored login type becomes 1.
        server.addAccount("0330", "g-taken");
        String userId = guest("dev-8");
        SDKUtils.userCenter();
        click(Brasaria_US_UserCenter.class, "brasaria_us_usercenter_bind");
        click(Brasaria_US_Ucenter_BindAccount.class, "brasaria_us_bindaccount_google");
        google("g-taken");
        assertEquals("This Google account is already bound to another game account.", reminder());
        click(Brasaria_US_ReminderBox.class, "brasaria_us_reminderbox_confirm");
        google("g-8");
        click(Brasaria_US_New_ReminderBox.class, "brasaria_us_reminderbox_confirm");
        assertEquals("{\"platform\":\"google\"}", await(SDKCallbacker.SDK_BINDACCOUNT_SUCCESS));
        assertEquals(userId, server.addAccount("0330", "g-8"));
        assertEquals(1, Brasaria_FBPlay_Charging.CheckAccountBind());
        assertEquals(1, storedType());
    }
}
