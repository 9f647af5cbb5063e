/*
 * Forwards results from the base SDK to one registered SDKCallbacker, turning each outcome into an
 * integer event code from that interface plus a string payload. The callbacker is kept in the
 * shared static field gcb, and nearly every method returns quietly while it is null. Events with
 * nothing to report send the JSON text "{}", and pass-through results such as charge, friend lists
 * and invites forward their string unchanged. Login and switch-user success go through
 * makeLoginData instead, which adds device, channel and platform fields to the raw login data.
 * Init success also reads version details from the base SDK singleton.
 */
package com.utils.core;

import android.util.Base64;

import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.model.MeldelixPackage;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCallbackPatch {

    /**
     * Sent as the sdk_type field of every payload built by makeLoginData.
     */
    static final String SDK_TYPE = "Brasaria";

    /**
     * Payload for events that carry no data: an empty JSON object rather than null or an empty
     * string, so receivers can always parse it.
     */
    static final String EMPTY = "{}";

    /**
     * The single receiver of every event forwarded here; while it is null, the methods that test
     * it drop the event without error.
     */
    static SDKCallbacker gcb;

    /**
     * Reads the package version from the base SDK singleton and builds the JSON before testing
     * gcb, so that singleton must be ready even when no callbacker is set. version_code becomes a
     * string by appending an empty string, so 42 is sent as "42".
     */
    static void initSuccess (String isFirst) {
        MeldelixPackage plugin = BasicSDK.getInstance().getMeldelixPackage();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version_text", plugin.getVersionText());
            jsonObject.put("version_code", plugin.getVersionCode() + "");
            jsonObject.put("isFirst", isFirst);
            if (gcb == null) {
                return;
            }
            gcb.finish(SDKCallbacker.SDK_INIT_SUCCESS, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    static void initFail (String isFirst) {
        if (gcb == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isFirst", isFirst);
            gcb.finish(SDKCallbacker.SDK_INIT_FAIL, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same enriched payload as switchUserSUccess; only the event code differs.
     */
    static void loginSuccess (String origin_data, String userPlatformId, String channel_alias, String channel_id) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_LOGIN_SUCCESS, makeLoginData(origin_data, userPlatformId, channel_alias, channel_id));
    }

    static void loginCancel () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_LOGIN_CANCEL, EMPTY);
    }

    static void loginFail () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_LOGIN_FAIL, EMPTY);
    }

    static void switchUserSUccess (String origin_data, String userPlatformId, String channel_alias, String channel_id) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_SWITCH_USER_SUCCESS, makeLoginData(origin_data, userPlatformId, channel_alias, channel_id));
    }

    static void switchUserFali () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_SWITCH_USER_FAIL, EMPTY);
    }

    /**
     * Builds the JSON text sent on login and switch-user success by merging the raw login data
     * with device details from the base SDK, the channel values passed in and fixed os_type and
     * sdk_type fields.
     */
    private static String makeLoginData(String origin_data, String userPlatformId, String channel_alias, String channel_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // origin_data must be JSON object text. If it is not, the exception skips every put
            // below, and the method returns "{}", so the event still fires, but with an empty
            // payload.
            JSONObject core = new JSONObject(origin_data);
            if (core.has("binddingInfo")) {
                // Copied only when present; getString turns a nested object or number into its
                // text form.
                jsonObject.put("binddingInfo", core.getString("binddingInfo"));
            }
            // The whole raw text is also carried Base64-encoded without line breaks, so it travels
            // as one plain string field; for example "{}" becomes "e30=".
            jsonObject.put("origin_data", Base64.encodeToString(origin_data.getBytes(), Base64.NO_WRAP));
            jsonObject.put("os_type", "Android");
            jsonObject.put("userPlatformId", userPlatformId);
            jsonObject.put("sdk_type", SDK_TYPE);
            jsonObject.put("channel_alias", channel_alias);
            jsonObject.put("channel_id", channel_id);
            jsonObject.put("device_id", BasicSDK.getInstance().getDeviceID());
            jsonObject.put("device", BasicSDK.getInstance().getDeviceInfo());
            // Always sent as an empty string in login payloads.
            jsonObject.put("push_token", "");
            // Under org.json put rules, a null extData removes the key, so ext_data is left out
            // rather than sent as null.
            jsonObject.put("ext_data", SDKUtils.extData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    static void logoutSuccess () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_LOGOUT_SUCCESS, EMPTY);
    }

    static void logoutFail () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_LOGOUT_FAIL, EMPTY);
    }


    static void shareSuccess () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_SHARE_SUCCESS, EMPTY);
    }

    static void shareCancel () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_SHARE_CANCEL, EMPTY);
    }

    static void shareFail () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_SHARE_FAIL, EMPTY);
    }
    
    /**
     * The charge result string is forwarded exactly as received, not rebuilt like login data.
     */
    static void chargeSuccess (String callbackStr) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_CHARGE_SUCCESS, callbackStr);
    }

    static void chargeCancel () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_CHARGE_CANCEL, EMPTY);
    }

    static void chargeFail () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_CHARGE_FAIL, EMPTY);
    }

    /**
     * There is no null test here, so gcb must already be set before a push-token result arrives.
     */
    static void getPushTokenSuccess(String callbackStr) {
        gcb.finish(SDKCallbacker.SDK_GETPUSHTOKEN_SUCCESS, callbackStr);
    }

    static void getPushTokenFail(String callbackStr) {
        gcb.finish(SDKCallbacker.SDK_GETPUSHTOKEN_FAIL, callbackStr);
    }

    /**
     * The binding result is forwarded as received, without the Base64 wrapping applied to login
     * payloads.
     */
    static void bindAccountScuess (String origin_data) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_BINDACCOUNT_SUCCESS, origin_data);
    }

    static void bindAccountFail () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_BINDACCOUNT_FAIL, EMPTY);
    }

    static void bindAccountCancel () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_BINDACCOUNT_CANCEL, EMPTY);
    }

    static void getFriendListFailed () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETFRIENDLIST_FAIL, EMPTY);
    }

    static void getFriendListSuccess (String origin_data) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETFRIENDLIST_SUCCESS, origin_data);
    }

    static void getInvitedFriendListFailed () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETINVITEDLIST_FAIL, EMPTY);
    }

    static void getInvitedFriendListSuccess (String origin_data) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETINVITEDLIST_SUCCESS, origin_data);
    }

    static void getNextPageFriendFailed () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETNEXTLIST_FAIL, EMPTY);
    }

    static void getNextPageFriendFailedSuccess (String origin_data) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETNEXTLIST_SUCCESS, origin_data);
    }

    static void getPreviousPageFriendFailed () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETPREVIOUSLIST_FAIL, EMPTY);
    }

    static void getPreviousPageFriendSuccess (String origin_data) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GETPREVIOUSLIST_SUCCESS, origin_data);
    }

    static void inviteSuccess (String origin_data) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_INVITE_SUCCESS, origin_data);
    }

    static void inviteCancel () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_INVITE_CANCEL, EMPTY);
    }

    static void inviteFail () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_INVITE_FAIL, EMPTY);
    }

    /**
     * The begin line is logged before the null test and the end line after it, so a begin with no
     * matching end in the log shows that no callbacker was set; the Google Play check, logout and
     * points methods below follow the same pattern.
     */
    static void ggUnlockScuess () {
        LOG.d("======ggUnlockScuess====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======ggUnlockScuess====== end");
        gcb.finish(SDKCallbacker.SDK_GOOGLE_ACHIEVEMENT_UNLOCK_SUCCESS, EMPTY);
    }

    static void ggUnlockFailed () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_GOOGLE_ACHIEVEMENT_UNLOCK_FAIL, EMPTY);
    }

    static void awsTranslateScuess (String callbackStr) {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_AWS_TRANSLATE_SUCESS, callbackStr);
    }

    static void awsTranslateFailed () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SDK_AWS_TRANSLATE_FAIL, EMPTY);
    }

    static void onKeyDownBack () {
        if (gcb == null) {
            return;
        }
        gcb.finish(SDKCallbacker.SYSTEM_KEY_DOWN, EMPTY);
    }

    static void checkGooglePlayIsAvailableSuccess () {
        LOG.d("======checkGooglePlayIsAvailableSuccess====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======checkGooglePlayIsAvailableSuccess====== end");
        gcb.finish(SDKCallbacker.SDK_GOOGLE_PLAY_AVAILABEL_SUCCESS, EMPTY);
    }

    static void checkGooglePlayIsAvailableFailed () {
        LOG.d("======checkGooglePlayIsAvailableFail====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======checkGooglePlayIsAvailableFail====== end");
        gcb.finish(SDKCallbacker.SDK_GOOGLE_PLAY_AVAILABEL_FAIL, EMPTY);
    }

    static void logoutGooglePlaySuccess () {
        LOG.d("======logoutGooglePlaySuccess====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======logoutGooglePlaySuccess====== end");
        gcb.finish(SDKCallbacker.SDK_GOOGLE_PLAY_LOGOUT_SUCCESS, EMPTY);
    }

    static void logoutGooglePlayFailed () {
        LOG.d("======logoutGooglePlayFailed====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======logoutGooglePlayFailed====== end");
        gcb.finish(SDKCallbacker.SDK_GOOGLE_PLAY_LOGOUT_FAIL, EMPTY);
    }

    static void checkGooglePointsCodeSuccess () {
        LOG.d("======checkGooglePointsCodeSuccess====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======checkGooglePointsCodeSuccess====== end");
        gcb.finish(SDKCallbacker.SDK_CHECK_GOOGLE_POINTS_SUCCESS, EMPTY);
    }

    static void checkGooglePointsCodeFailed () {
        LOG.d("======checkGooglePointsCodeFailed====== begin");
        if (gcb == null) {
            return;
        }
        LOG.d("======checkGooglePointsCodeFailed====== end");
        gcb.finish(SDKCallbacker.SDK_CHECK_GOOGLE_POINTS_FAIL, EMPTY);
    }
    /**
     * Implemented in a native library; calling any of these before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    static native void setTag (String evnet);
    static native String getFpsInfo ();
    static native void finishFpsNode ();
}
