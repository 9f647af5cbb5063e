/*
 * Runs a Facebook login through Brasaria_FB_Charging, then passes the Facebook identity to the
 * platform, either to log in or to bind an account. Login, SwitchAccount and BindAccount all start
 * the same SDK login and share one listener, mBrasariaFBOnCompleteListener. The IsBindAccount flag
 * decides which path that listener takes. On both paths the current access token is re-read and a
 * Graph "me" request is made; then a login auth or binding is started on a new thread. Those
 * results come back through listeners that stop the loading view, log Facebook out on failure, and
 * report either to the set callback or to the global Brasaria_Statics handlers.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Facebook login channel. It runs the Facebook login through Brasaria_FB_Charging and then either
 * logs in to the platform or binds an account there. Init must run first, because every other path
 * uses mBrasaria_FB_Charging, which is created only in Init.
 */
public class Brasaria_FBLogin_Charging {
    private static final String Log_Tag = "FBPlay ==>";
    private Brasaria_US_LoginAuth mLoginAuth = null;
    private Brasaria_US_Binding mBrasaria_US_Binding = null;
    private Brasaria_FB_Charging mBrasaria_FB_Charging;
    /**
     * Platform id sent with both the login auth and the binding request.
     */
    public static final String userPlatformId = "0231";

    /**
     * Chooses the path in mBrasariaFBOnCompleteListener: false runs updateUI (login), true runs
     * BingNet (bind). Login and SwitchAccount set it false; BindAccount sets it true.
     */
    private boolean IsBindAccount = false;

    public void Init() {
        mBrasaria_FB_Charging = new Brasaria_FB_Charging();
        mBrasaria_FB_Charging.Init();
    }

    /**
     * Set only by BindAccount, and used by every result on the bind path, so it stays null until
     * BindAccount has been called.
     */
    private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;

    /**
     * When this is null, results go to the global Brasaria_Statics.LoginSuccess and LoginFail
     * instead.
     */
    private FBLib_Login_callback mFBLib_Login_callback = null;

    /**
     * Bind flow. With a token, it builds Uid, accessToken and, if a profile is cached, NickName
     * into a private map. It then hands that map to Brasaria_US_Binding. Without a token it stops
     * loading, logs out and reports code 10 with the login-cancel message.
     */
    private void BingNet() {
        Logs.i("info", Log_Tag + " onUserInfoFetched  BingNet BingNetBingNetBingNet");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
        if (accessToken != null) {
            // The callback ignores its data and response; it uses the captured token and the
            // currently cached Profile.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject data, GraphResponse response) {
                    Profile profile = Profile.getCurrentProfile();
                    String _userId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    Logs.i("info", Log_Tag + "DK_LOGIN_SUCCESS DkErrorCode.DK_LOGIN_SUCCESS");
                    HashMap<String, String> mHashMap_bind = new HashMap<String, String>();
                    // NickName is left out of the map when no profile is cached.
                    if (profile != null) {
                        mHashMap_bind.put("NickName", profile.getName());
                    }
                    mHashMap_bind.put("Uid", _userId);
                    mHashMap_bind.put("accessToken", token);

                    mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity,
                            userPlatformId, mHashMap_bind,
                            mOnBindUsCompleteListener);
                    // mBrasaria_US_Binding is assigned before the thread starts, because Bindcheck
                    // reads that field when it runs.
                    new Thread(Bindcheck).start();
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", Brasaria_FB_Charging.REQUEST_FIELDS);
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        } else {
            Brasaria_Loading.stop_Loading();
            mBrasaria_FB_Charging.mFacebook_SDK.Logout();
            mOnBindCompleteListener.onComplete_Fail(10,
                    Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
        }
    }

    /**
     * Set true only by SwitchAccount and false by Login. It is passed as isChange to every
     * FBLib_Login_callback result.
     */
    private boolean ISChange = false;

    /**
     * Always returns false and does nothing.
     */
    public boolean Pay() {

        return false;
    }

    /**
     * Login flow. It mirrors BingNet, but the identity goes into the global
     * Brasaria_Statics.mHashMap_Login and the platform auth is run instead of binding.
     */
    private void updateUI() {

        Logs.i("info", Log_Tag + " onUserInfoFetched  updateUI updateUIupdateUI");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
                Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);

        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject data, GraphResponse response) {
                    Profile profile = Profile.getCurrentProfile();

                    String _userId = accessToken.getUserId();
                    String token = accessToken.getToken();
                    Logs.i("info", Log_Tag + "DK_LOGIN_SUCCESS DkErrorCode.DK_LOGIN_SUCCESS");
                    // A fresh map replaces the previous login data, so an old NickName is not kept
                    // when the profile is null.
                    Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
                    if (profile != null) {
                        Brasaria_Statics.mHashMap_Login.put("NickName", profile.getName());
                    }
                    Brasaria_Statics.mHashMap_Login.put("Uid", _userId);
                    Brasaria_Statics.mHashMap_Login.put("accessToken", token);
                    mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity,
                            userPlatformId, mOnCompleteListener);

                    // The auth runs off the callback thread; check reads mLoginAuth, which is
                    // assigned on the line above.
                    new Thread(check).start();
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", Brasaria_FB_Charging.REQUEST_FIELDS);
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        } else {
            Brasaria_Loading.stop_Loading();
            // Every login failure path in this class clears Brasaria_Statics.IsExecute.
            Brasaria_Statics.IsExecute = false;
            mBrasaria_FB_Charging.mFacebook_SDK.Logout();

            if (mFBLib_Login_callback == null) {
                Brasaria_Statics.LoginFail(10,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
            } else {
                mFBLib_Login_callback.LoginFail(ISChange, 10,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                "brasaria_LoginFail_Login_Cancel"));
            }
        }
    }

    /**
     * Starts whichever Brasaria_US_LoginAuth mLoginAuth holds when it runs; the auth listener
     * clears that field afterwards.
     */
    private Runnable check = new Runnable() {

        @Override
        public void run() {
            mLoginAuth.start();
        }
    };
    private Runnable Bindcheck = new Runnable() {

        @Override
        public void run() {
            mBrasaria_US_Binding.start();
        }
    };

    /**
     * Clears both flags, so an earlier bind or switch cannot steer this result. The result arrives
     * later through the listeners, so the true return only means the login was started.
     */
    public boolean Login() {
        IsBindAccount = false;
        ISChange = false;
        mBrasaria_FB_Charging.FBlogin_SDK(mBrasariaFBOnCompleteListener);
        return true;
    }

    public void SetLoginCallback(FBLib_Login_callback Callback) {
        mFBLib_Login_callback = Callback;
    }

    /**
     * The listener is stored before the SDK login starts, because cancel, error and binding
     * results all report to it.
     */
    public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener) {
        mOnBindCompleteListener = Listener;
        IsBindAccount = true;
        mBrasaria_FB_Charging.FBlogin_SDK(mBrasariaFBOnCompleteListener);
        return true;
    }

    /**
     * Platform login auth results. Success records the Facebook login type before reporting.
     * Failure logs Facebook out, so the next attempt starts a new SDK login.
     */
    private Brasaria_US_LoginAuth.OnCompleteListener mOnCompleteListener = new Brasaria_US_LoginAuth.OnCompleteListener() {
        @Override
        public void onComplete_Success(String brasaria_token, String userinfo) {
            Brasaria_Loading.stop_Loading();
            mLoginAuth = null;
            // The Facebook login type is recorded both in memory and through SetUp_Login_type.
            Brasaria_FBPlay_Charging.now_Login_type = Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB;
            // 保存登录类型
            Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
            if (mFBLib_Login_callback == null) {
                Brasaria_Statics.LoginSuccess(brasaria_token, userinfo);
            } else {
                mFBLib_Login_callback.LoginSuccess(ISChange, brasaria_token, userinfo);
            }


        }

        @Override
        public void onComplete_Fail(int errorCode, String errorMsg) {
            Brasaria_Loading.stop_Loading();
            mLoginAuth = null;
            Brasaria_Statics.IsExecute = false;
            // Logging out here means a later Login does not reuse the session that just failed.
            mBrasaria_FB_Charging.mFacebook_SDK.Logout();
            if (mFBLib_Login_callback == null) {
                Brasaria_Statics.LoginFail(errorCode, errorMsg);
            } else {
                mFBLib_Login_callback.LoginFail(ISChange, errorCode, errorMsg);
            }
        }
    };

    /**
     * Receives login results when set. isChange is true when the attempt came from SwitchAccount.
     */
    public interface FBLib_Login_callback {
        public void LoginSuccess(boolean isChange, String brasaria_token, String userInfo);

        public void LoginFail(boolean isChange, int errorCode, String errorMsg);
    }

    /**
     * Binding results. Both outcomes clear mBrasaria_US_Binding and stop loading; failure also
     * logs Facebook out before the bind listener is told.
     */
    private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener() {

        @Override
        public void onComplete_Success() {
            mBrasaria_US_Binding = null;
            Brasaria_Loading.stop_Loading();
            mOnBindCompleteListener.onComplete_Success();
        }

        @Override
        public void onComplete_Fail(int errorCode, String errorMsg) {
            mBrasaria_US_Binding = null;
            mBrasaria_FB_Charging.mFacebook_SDK.Logout();
            Brasaria_Loading.stop_Loading();
            mOnBindCompleteListener.onComplete_Fail(errorCode, errorMsg);
        }
    };

    public void Destroyed() {
        mBrasaria_FB_Charging.Destroyed();
    }

    /**
     * Takes the login path, not the bind path, but marks ISChange, so FBLib_Login_callback
     * receives isChange true.
     */
    public void SwitchAccount() {
        ISChange = true;
        IsBindAccount = false;

        mBrasaria_FB_Charging.FBlogin_SDK(mBrasariaFBOnCompleteListener);

    }

    /**
     * Only writes a log line.
     */
    public void Goto_UserCenter() {

        Logs.i("info", Log_Tag + " Goto_UserCenterGoto_UserCenter  ");
    }

    public void logout() {
        mBrasaria_FB_Charging.logout();
    }

    /**
     * SDK login callback shared by Login, SwitchAccount and BindAccount. The object and response
     * passed in are unused; the follow-up methods re-read the access token.
     */
    Brasaria_FB_Charging.BrasariaFBOnCompleteListener mBrasariaFBOnCompleteListener = new Brasaria_FB_Charging.BrasariaFBOnCompleteListener() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            if (!IsBindAccount) {
                updateUI();
            } else {
                BingNet();
            }
        }

        // Error codes on the login path: a cancel reports 11 with the cancel message, an error
        // reports 10 with the error message, and a missing token later reports 10 with the cancel
        // message. On the bind path, a cancel gives 10 with the login-error string, the same as
        // onError.
        @Override
        public void onCancel() {
            if (!IsBindAccount) {
                Brasaria_Statics.IsExecute = false;
                if (mFBLib_Login_callback == null) {
                    Brasaria_Statics.LoginFail(11,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
                } else {
                    mFBLib_Login_callback.LoginFail(ISChange, 11,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                    "brasaria_LoginFail_Login_Cancel"));
                }
            } else {
                mOnBindCompleteListener.onComplete_Fail(10,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
            }
        }

        @Override
        public void onError(FacebookException exception) {
            if (!IsBindAccount) {
                Brasaria_Statics.IsExecute = false;
                if (mFBLib_Login_callback == null) {
                    Brasaria_Statics.LoginFail(10,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
                } else {
                    mFBLib_Login_callback.LoginFail(ISChange, 10,
                            Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                                    "brasaria_LoginFail_Login_Error"));
                }
            } else {
                mOnBindCompleteListener.onComplete_Fail(10,
                        Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
            }
        }
    };

    public void brasaria_logout() {
        mBrasaria_FB_Charging.brasaria_logout();
    }

    public boolean Analysis_ChargrInfo(JSONObject data) {
        return false;
    }

    public String GetEnableInterface() {

        return Brasaria_Statics.GetEnableInterface(false, false, true);
    }

    public void ShowFloatFrame() {
    }

    public void CloseFloatFrame() {

    }

    /**
     * Of the lifecycle hooks, only onStart is forwarded; the others are empty or only log.
     */
    public void onStart() {
        mBrasaria_FB_Charging.onStart();
    }

    public void onResume() {

    }

    public void onPause() {
        Logs.i("info", Log_Tag + " onPause =  ");
    }

    public void onStop() {

    }

    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public boolean Exit() {
        return false;
    }

    public String Channel_Spreads(String... data) {
        // Needs at least one argument, because data[0] is read for the log.
        Logs.i("info", Log_Tag + " Channel_Spreads data =" + data[0]);
        return mBrasaria_FB_Charging.Channel_Spreads(data);
    }

    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
    }

    public void GoSnsShare(int type, String title, String description, String resource, String href) {
        mBrasaria_FB_Charging.GoSnsShare(type, title, description, resource, href);
    }
}
