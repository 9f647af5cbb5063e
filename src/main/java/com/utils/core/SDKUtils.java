/*
 * Gives the game static entry points over the channel model singleton. init stores the game's
 * callbacker in SDKCallbackPatch and installs two channel listeners before starting the model, so
 * results from init onward come back in. Login, switch, logout and payment results pass through
 * the first listener to SDKCallbackPatch; command results arrive through the second as string
 * arrays and spreadsResult routes each by its name and code. The remaining methods forward the
 * game's calls and the activity's lifecycle to the model one to one.
 */
package com.utils.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.meldelix.basic.core.BasicSDK;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * What the game calls: starts the platform SDK with the game's SDKCallbacker and hands it the
 * game's calls; the SDK's results reach the callbacker through SDKCallbackPatch.
 */
public class SDKUtils {

    /** Sent as ext_data with each login. */
    public static String extData = "";

    public static void initApp(Application app) {
        BasicSDK.getInstance().initApplication(app);
    }

    /** Sets the receiver first, so init's own result reaches it. */
    public static void init(Activity activity, SDKCallbacker callbacker) {
        SDKCallbackPatch.gcb = callbacker;
        // Each channel event is turned into one SDKCallbackPatch call; this listener stays in
        // place until init runs again.
        Brasaria_Statics.mCallBackListener = new Brasaria_Statics.Brasaria_CallBackListener() {
            public void Brasaria_InitSuccess() {
                SDKCallbackPatch.initSuccess(null);
            }

            public void Brasaria_InitFail() {
                SDKCallbackPatch.initFail(null);
            }

            public void Brasaria_LoginSuccess(String token, String userInfo) {
                // The token is not passed on; the platform id, alias and channel id are read from
                // the model when the callback fires.
                SDKCallbackPatch.loginSuccess(userInfo, platformId(), alias(), channelId());
            }

            // 11: the player cancelled the login.
            public void Brasaria_LoginFail(int code, String message) {
                if (code == 11) {
                    SDKCallbackPatch.loginCancel();
                } else {
                    SDKCallbackPatch.loginFail();
                }
            }

            public void Brasaria_SwitchingLoginSuccess(String token, String userInfo) {
                // A switch of account reports the same fields as a first login.
                SDKCallbackPatch.switchUserSUccess(userInfo, platformId(), alias(), channelId());
            }

            public void Brasaria_LogoutSuccess() {
                SDKCallbackPatch.logoutSuccess();
            }

            public void Brasaria_PaymentSuccess(String orderId) {
                // The order id becomes the single field of a small JSON object, for example order
                // A1 gives {"orderId":"A1"}.
                SDKCallbackPatch.chargeSuccess("{\"orderId\":\"" + orderId + "\"}");
            }

            // 103: the player cancelled the store's purchase.
            public void Brasaria_PaymentFail(int code) {
                if (code == 103) {
                    SDKCallbackPatch.chargeCancel();
                } else {
                    SDKCallbackPatch.chargeFail();
                }
            }
        };
        // Every result of a channel command arrives here as strings and is routed by
        // spreadsResult.
        Brasaria_Statics.mSpreadsCallBack = new Brasaria_Statics.Brasaria_SpreadsCallBack() {
            public void Brasaria_Spreads(String... data) {
                spreadsResult(data);
            }
        };
        // Runs last, after both listeners and the receiver are set.
        Brasaria_Entry_Model.getInstance().Init(activity);
    }

    /**
     * These three read the model at the moment of the call, so they reflect whatever login the
     * model holds then.
     */
    private static String platformId() {
        return Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId();
    }

    private static String alias() {
        return Brasaria_Entry_Model.getInstance().GetChannelAlias();
    }

    private static String channelId() {
        return Brasaria_Entry_Model.getInstance().localInitData.channelId;
    }

    /** data[0] names the command, data[1] is its result: the codes each command reports. */
    static void spreadsResult(String... data) {
        // A result with only a name gets the code "", which the branches below treat as a failure.
        String name = data[0], code = data.length > 1 ? data[1] : "";
        if (name.equals("SkuDetails") || name.equals("SubsSkuDetails")) {
            // The product details travel as the code; when no receiver is set the result is
            // dropped.
            if (SDKCallbackPatch.gcb != null) {
                SDKCallbackPatch.gcb.finish(SDKCallbacker.SDK_GET_COMMODITY_INFO, code);
            }
        } else if (name.equals("Ucenter_BindAccount_Success")) {
            // The code is the bound platform, sent as {"platform": code}.
            SDKCallbackPatch.bindAccountScuess("{\"platform\":\"" + code + "\"}");
        } else if (name.equals("GoogleAchievements_Unlock")) {
            // For these three commands "0" is success and any other code is failure.
            if (code.equals("0")) {
                SDKCallbackPatch.ggUnlockScuess();
            } else {
                SDKCallbackPatch.ggUnlockFailed();
            }
        } else if (name.equals("GoogleAchievements_IsGooglePlayServicesAvailable")) {
            if (code.equals("0")) {
                SDKCallbackPatch.checkGooglePlayIsAvailableSuccess();
            } else {
                SDKCallbackPatch.checkGooglePlayIsAvailableFailed();
            }
        } else if (name.equals("GoogleAchievements_AccountLogout")) {
            if (code.equals("0")) {
                SDKCallbackPatch.logoutGooglePlaySuccess();
            } else {
                SDKCallbackPatch.logoutGooglePlayFailed();
            }
        } else if (name.equals("CheckGooglePointsCode")) {
            // Here "1" is success, unlike the commands above.
            if (code.equals("1")) {
                SDKCallbackPatch.checkGooglePointsCodeSuccess();
            } else {
                SDKCallbackPatch.checkGooglePointsCodeFailed();
            }
        } else if (name.endsWith("PreRegistrationCode") || name.equals("CheckGoogleEapCode")) {
            if (SDKCallbackPatch.gcb != null) {
                // CheckGoogleEapCode goes to the EAP check; any other name ending in
                // PreRegistrationCode goes to the pre-registration check if it starts with
                // "Check", otherwise to the consume result.
                SDKCallbackPatch.gcb.finish(name.equals("CheckGoogleEapCode") ? SDKCallbacker.SDK_CHECK_GOOGLE_EAP : name.startsWith("Check")
                        ? SDKCallbacker.SDK_CHECK_GOOGLE_PRE_REGISTRATION : SDKCallbacker.SDK_CONSUME_GOOGLE_PRE_REGISTRATION, code);
            }
        } else if (name.equals("share") || name.equals("PhotoShare") || name.equals("GoSnsShare")) {
            // For the three share commands "0" is success, "-1" a cancel and any other code a
            // failure.
            if (code.equals("0")) {
                SDKCallbackPatch.shareSuccess();
            } else if (code.equals("-1")) {
                SDKCallbackPatch.shareCancel();
            } else {
                SDKCallbackPatch.shareFail();
            }
        } else if (name.equals("Friend_Invitation")) {
            if (code.equals("0")) {
                // A successful invite passes data[2] on, so the channel must send a third element
                // with code "0".
                SDKCallbackPatch.inviteSuccess(data[2]);
            } else if (code.equals("-1")) {
                SDKCallbackPatch.inviteCancel();
            } else {
                SDKCallbackPatch.inviteFail();
            }
        } else if (name.startsWith("FB_GetFriendList")) {
            // A page of friends comes as data[2] with code "0".
            String page = code.equals("0") ? data[2] : null;
            if (name.endsWith("_next")) {
                if (page != null) SDKCallbackPatch.getNextPageFriendFailedSuccess(page); else SDKCallbackPatch.getNextPageFriendFailed();
            } else if (name.endsWith("_previous")) {
                if (page != null) SDKCallbackPatch.getPreviousPageFriendSuccess(page); else SDKCallbackPatch.getPreviousPageFriendFailed();
            } else if (name.contains("_invitable")) {
                if (page != null) SDKCallbackPatch.getInvitedFriendListSuccess(page); else SDKCallbackPatch.getInvitedFriendListFailed();
            } else {
                if (page != null) SDKCallbackPatch.getFriendListSuccess(page); else SDKCallbackPatch.getFriendListFailed();
            }
        } else if (SDKCallbackPatch.gcb != null) {
            // Any other command reaches the game as JSON; with only two elements, put with a null
            // value leaves "data" out, so {"X","0"} gives {"name":"X","code":"0"}.
            JSONObject answer = new JSONObject();
            try {
                answer.put("name", name).put("code", code).put("data", data.length > 2 ? data[2] : null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only sent when a receiver is set; otherwise the result is dropped.
            SDKCallbackPatch.gcb.finish(SDKCallbacker.SDK_SPREADS_RESULT, answer.toString());
        }
    }

    public static void login() {
        Brasaria_Entry_Model.getInstance().Login();
    }

    public static void logout() {
        Brasaria_Entry_Model.getInstance().Logout();
    }

    public static void userCenter() {
        Brasaria_Entry_Model.getInstance().Goto_UserCenter();
    }

    /** The role the player plays; loginType 2 is a role login, which lets unfinished purchases be checked. */
    public static void setRoleInfo(String roleId, String roleName, String serverId, int loginType) {
        // The role is handed to the model as given.
        Brasaria_Entry_Model.getInstance().SetGameInfo(roleId, roleName, serverId, loginType);
    }

    public static void pay(String productId, String amount, String roleId, String roleName, String serverId, String ext) {
        Brasaria_Entry_Model.getInstance().Pay(productId, amount, roleId, roleName, serverId, ext);
    }

    /** The store's details of the products (subscriptions when subs); they arrive as SDK_GET_COMMODITY_INFO. */
    public static void getProductDetails(boolean subs, String... productIds) {
        // The command name goes first, then the ids: subs false with ids a and b gives
        // {"SkuDetails","a","b"}, and the reply comes back through spreadsResult under the same
        // name.
        String[] data = new String[productIds.length + 1];
        data[0] = subs ? "SubsSkuDetails" : "SkuDetails";
        System.arraycopy(productIds, 0, data, 1, productIds.length);
        Brasaria_Entry_Model.getInstance().Channel_Spreads(data);
    }

    /** A channel command, e.g. "QueryInventoryPurchase" or "GoogleAchievements_Unlock", key. */
    public static String spreads(String... data) {
        // Returns the channel's immediate answer; results that come later arrive through
        // spreadsResult.
        return Brasaria_Entry_Model.getInstance().Channel_Spreads(data);
    }

    public static void share(int type, String title, String content, String localImgPath, String netUrl) {
        Brasaria_Entry_Model.getInstance().GoSnsShare(type, title, content, localImgPath, netUrl);
    }

    /** false: the channel leaves the exit to the game. */
    public static boolean exit() {
        // The model decides; true means it has taken the exit itself.
        return Brasaria_Entry_Model.getInstance().Exit();
    }

    /**
     * The activity calls each of these lifecycle methods after its own super call.
     */
    public static void onStart() {
        Brasaria_Entry_Model.getInstance().onStart();
    }

    public static void onResume() {
        Brasaria_Entry_Model.getInstance().onResume();
    }

    public static void onPause() {
        Brasaria_Entry_Model.getInstance().onPause();
    }

    public static void onStop() {
        Brasaria_Entry_Model.getInstance().onStop();
    }

    public static void onRestart() {
        Brasaria_Entry_Model.getInstance().onRestart();
    }

    public static void onDestroy() {
        Brasaria_Entry_Model.getInstance().onDestroy();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Brasaria_Entry_Model.getInstance().onConfigurationChanged(newConfig);
    }

    /** The back key: the game hears of it unless the channel takes the exit itself. */
    public static void onBackKey() {
        // Calls exit first, so the channel can take the key before the game hears of it through
        // onKeyDownBack.
        if (!exit()) {
            SDKCallbackPatch.onKeyDownBack();
        }
    }

    /**
     * Results for activities the channel started are handed back to it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Brasaria_Entry_Model.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
