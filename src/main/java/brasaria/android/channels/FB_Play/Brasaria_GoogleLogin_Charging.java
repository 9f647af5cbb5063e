/*
 * Connects Google sign-in to the app's own login and account-binding flows. A static
 * Brasaria_GoogleLib_Login created in init does the actual sign-in, and the lifecycle methods
 * forward to it. google_login, google_changelogin and BindAccount set the ISChange and
 * IsBindAccount flags and then start a sign-in. When onActivityResult receives the RC_SIGN_IN
 * reply, handleSignInResult copies the account fields into Brasaria_Statics.mHashMap_Login. It
 * then runs either a Brasaria_US_LoginAuth check or a Brasaria_US_Binding on a new thread, and
 * reports the outcome to the Google_Login_callback or the bind listener.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.GoogleLogin.Brasaria_GoogleLib_Login;
import brasaria.android.channels.USNet.Brasaria_US_Binding;
import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * 文件名：Brasaria_GoogleLogin_Charging
 *
 * 文件描述：Google登录相关功能
 *
 */

public class Brasaria_GoogleLogin_Charging {

	/**
	 * Google登录灵活登录对象
	 */
	public static Brasaria_GoogleLib_Login mBrasaria_GoogleLib_Login;

	/**
	 * 功能描述：Google登录回调
	 */
	public interface Google_Login_callback {
		/**
		 * Google登录成功通知
		 * 
		 * @param isChange
		 * @param token
		 * @param userInfo
		 * @param platform_user_name
		 * @param platform_user_pic
		 */
		public void LoginSuccess(boolean isChange, String token, String userInfo, String platform_user_name, String platform_user_pic);

		/**
		 * Google登录失败通知
		 * 
		 * @param isChange
		 * @param code
		 * @param msg
		 */
		public void LoginFail(boolean isChange, int code, String msg);
	};

	/**
	 * Google登录回调
	 */
	private Google_Login_callback mGoogle_Login_callback;

	/**
	 * 平台编号
	 */
	public static final String userPlatformId = "0330";

	/**
	 * Google账号信息
	 */
	private GoogleSignInAccount Google_Acct;

	/**
	 * Google登录绑定
	 */
	private Brasaria_US_Binding mBrasaria_US_Binding = null;

	/**
	 * Google绑定回调
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = null;

	/**
	 * Google登录验证
	 */
	private Brasaria_US_LoginAuth mLoginAuth = null;

	/**
	 * 功能描述：初始化相关参数
	 */
	public void init() {
		// The field is static, so every instance shares one sign-in object, and calling init again
		// replaces it; onStart, onStop, Destroyed and the sign-in methods all dereference it, so
		// init has to run first.
		mBrasaria_GoogleLib_Login = new Brasaria_GoogleLib_Login();
		mBrasaria_GoogleLib_Login.init(null);
	}

	/**
	 * 功能描述：关闭时的操作
	 */
	public void Destroyed() {
		mBrasaria_GoogleLib_Login.Destroyed();
	}

	/**
	 * 功能描述：充值方法
	 */
	public boolean Pay() {
		return false;
	}

	/**
	 * 功能描述：注销
	 */
	public void logout() {
	}

	/**
	 * 功能描述：用户信息
	 * 
	 * @param data
	 */
	public boolean Analysis_ChargrInfo(JSONObject data) {
		return false;
	}

	/**
	 * 功能描述：切换账号
	 */
	public void SwitchAccount() {
	}

	/**
	 * 功能描述：用户中心
	 */
	public void Goto_UserCenter() {
	}

	/**
	 * 功能描述：获取使用的登录sdk名称
	 * 
	 * @return
	 */
	public String GetEnableInterface() {
		return null;
	}

	/**
	 * 功能描述：启动
	 */
	public void onStart() {
		mBrasaria_GoogleLib_Login.onStart();
	}

	/**
	 * 功能描述：恢复
	 */
	public void onResume() {
	}

	/**
	 * 功能描述：暂停
	 */
	public void onPause() {
	}

	/**
	 * 功能描述：停止
	 */
	public void onStop() {
		mBrasaria_GoogleLib_Login.onStop();
	}

	/**
	 * 功能描述：重启
	 */
	public void onRestart() {
	}

	/**
	 * 功能描述：渠道网络接口
	 * 
	 * @param data
	 * @return
	 */
	public String Channel_Spreads(String... data) {
		mBrasaria_GoogleLib_Login.Channel_Spreads(data);
		return "";
	}

	/**
	 * 功能描述：AcitvityResult回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only two request codes are handled: the interactive sign-in reply is parsed here, the
		// silent one is passed on to the library, and any other code is ignored.
		if (requestCode == Brasaria_GoogleLib_Login.RC_SIGN_IN) {
			try {
				// The loading indicator is stopped before the reply is parsed, so it is already
				// gone when a failure is reported.
				Brasaria_Loading.stop_Loading();
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if (result != null) {
					Logs.i("info", "result =  OK getSignInAccount = " + result.getSignInAccount());
					Status mStatus = result.getStatus();
					if (mStatus != null) {
						Logs.i("info", "result =  OK mStatus = " + mStatus.getStatusMessage()+ " mStatus code = " + mStatus.getStatusCode());
					}
				}
				// A null result is still passed on and takes the failure branch there; any
				// exception thrown in this block is caught and dropped, so neither callback fires
				// in that case.
				handleSignInResult(result);
			} catch (Exception e) {
			}
		} else if (requestCode == Brasaria_GoogleLib_Login.RC_SIGN_IN_Silently) {
			mBrasaria_GoogleLib_Login.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 功能描述：设置Google回调
	 */
	public void SetLoginCallback(Google_Login_callback callback) {
		mGoogle_Login_callback = callback;
	}

	/**
	 * 功能描述：Google用户登出（带回调）
	 */
	public void google_signOut() {
		mBrasaria_GoogleLib_Login.google_signOut();
	}

	/**
	 * 功能描述：Google用户登出（不带回调）
	 */
	public void google_signOut_nocallback() {
		mBrasaria_GoogleLib_Login.google_signOut_nocallback();
	}

	/**
	 * 是否为切换账号登录
	 */
	private boolean ISChange = false;

	/**
	 * Google登录
	 */
	public void google_login() {
		// A plain login clears both flags, so handleSignInResult routes the reply to loginCheck
		// and reports it with isChange false.
		ISChange = false;
		IsBindAccount = false;
		mBrasaria_GoogleLib_Login.google_login();
	}

	/**
	 * Google切换账号
	 */
	public void google_changelogin() {
		// A switch is never a binding, so the bind flag left by an earlier bind call is cleared.
		ISChange = true;
		IsBindAccount = false;
		mBrasaria_GoogleLib_Login.google_changelogin();
	}

	/**
	 * 功能描述：Google历史账号绑定
	 * 
	 * @param Listener
	 */
	public boolean BindAccount(Brasaria_FBPlay_Charging.OnBindCompleteListener Listener) {
		// The listener is kept so that handleSignInResult and mOnBindUsCompleteListener can report
		// to it later; ISChange is left as it was.
		mOnBindCompleteListener = Listener;
		IsBindAccount = true;
		mBrasaria_GoogleLib_Login.google_login();
		return true;
	}

	/**
	 * 功能描述：Google处理返回结果
	 * 
	 * @param result
	 */
	private void handleSignInResult(GoogleSignInResult result) {

		// Both a null result and an unsuccessful one fall through to the failure branch.
		if (result != null && result.isSuccess()) {
			// Signed in successfully
			Logs.i("info", "handleSignInResult:" + result.isSuccess());
			Google_Acct = result.getSignInAccount();
			Logs.i("info", "成功了:  getDisplayName  " + Google_Acct.getDisplayName());
			Logs.i("info", "成功了:  getEmail  " + Google_Acct.getEmail());
			Logs.i("info", "成功了:  getId  " + Google_Acct.getId());
			Logs.i("info", "成功了:  getFamilyName  " + Google_Acct.getFamilyName());
			Logs.i("info", "成功了:  getGivenName  " + Google_Acct.getGivenName());
			Logs.i("info", "成功了:  getGrantedScopes  " + Google_Acct.getGrantedScopes());
			Logs.i("info", "成功了:  getPhotoUrl  " + Google_Acct.getPhotoUrl());
			// Each successful sign-in replaces the shared map with a new one; apart from PhotoUrl,
			// values are stored exactly as the account returns them and may be null.
			Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
			Brasaria_Statics.mHashMap_Login.put("idToken", Google_Acct.getIdToken());
			Brasaria_Statics.mHashMap_Login.put("Email", Google_Acct.getEmail());
			Brasaria_Statics.mHashMap_Login.put("DisplayName", Google_Acct.getDisplayName());
			Brasaria_Statics.mHashMap_Login.put("Id", Google_Acct.getId());
			Brasaria_Statics.mHashMap_Login.put("FamilyName", Google_Acct.getFamilyName());
			Brasaria_Statics.mHashMap_Login.put("GivenName", Google_Acct.getGivenName());
			Brasaria_Statics.mHashMap_Login.put("ServerAuthCode", Google_Acct.getServerAuthCode());
			// PhotoUrl alone is normalised, to an empty string when the account has no photo.
			if (Google_Acct.getPhotoUrl() != null) {
				Brasaria_Statics.mHashMap_Login.put("PhotoUrl", Google_Acct.getPhotoUrl().toString());
			} else {
				Brasaria_Statics.mHashMap_Login.put("PhotoUrl", "");
			}

			// The bind flag, set only by BindAccount, chooses between the login check and binding
			// the account to an existing one.
			if (!IsBindAccount) {
				loginCheck(userPlatformId);
			} else {
				mBrasaria_US_Binding = new Brasaria_US_Binding(Brasaria_Entry_Model.mActivity, userPlatformId,
						Brasaria_Statics.mHashMap_Login, mOnBindUsCompleteListener);
				// The binding runs on its own thread, and its result comes back through
				// mOnBindUsCompleteListener.
				new Thread(Bindcheck).start();
			}
		} else {
			Logs.i("info", "失败了  = " + (result != null ? result.getStatus().getStatusMessage() : null));
			if (!IsBindAccount) {
				// A failed plain or switch sign-in is reported with code 0 and a null message;
				// ISChange tells the receiver which kind it was.
				mGoogle_Login_callback.LoginFail(ISChange, 0, null);
			} else {
				// A failed bind sign-in is reported with code 10 and the localized login-error
				// string.
				mOnBindCompleteListener.onComplete_Fail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_LoginFail_Login_Error"));
			}
		}
	}

	/**
	 * 功能描述：启动Google验证
	 */
	private Runnable check = new Runnable() {
		public void run() {
			mLoginAuth.start();
		}
	};

	/**
	 * 功能描述：Google登录验证
	 * 
	 */
	public void loginCheck(String userplatformId) {
		Brasaria_Statics.IsExecute = false;
		// A new check starts only when none is pending; a call made while one is in flight does
		// nothing and gets no callback of its own. Both outcomes reset mLoginAuth to null, which
		// lets the next check start.
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
			mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity, userplatformId, new Brasaria_US_LoginAuth.OnCompleteListener() {
				@Override
				public void onComplete_Success(String brasaria_token, String userinfo) {
					Brasaria_Loading.stop_Loading();
					mLoginAuth = null;
					// The name and photo come from the account stored by the latest successful
					// sign-in, with the photo sent as an empty string when absent.
					mGoogle_Login_callback.LoginSuccess(ISChange, brasaria_token, userinfo, Google_Acct.getDisplayName(),
							Google_Acct.getPhotoUrl() != null ? Google_Acct.getPhotoUrl().toString() : "");
				}

				@Override
				public void onComplete_Fail(int code, String Message) {
					Brasaria_Loading.stop_Loading();
					mLoginAuth = null;
					mGoogle_Login_callback.LoginFail(ISChange, code, Message);
				}
			});

			// The request runs on a new thread; the listener above stops the loading indicator on
			// both outcomes.
			new Thread(check).start();
		}
	}

	/**
	 * Google绑定现有账号启动
	 */
	private Runnable Bindcheck = new Runnable() {

		@Override
		public void run() {
			mBrasaria_US_Binding.start();
		}
	};

	/**
	 * 是否为绑定账号
	 */
	private boolean IsBindAccount = false;

	/**
	 * Both outcomes release the binding object and stop the loading indicator before telling the
	 * bind listener.
	 */
	private Brasaria_US_Binding.OnBindUsCompleteListener mOnBindUsCompleteListener = new Brasaria_US_Binding.OnBindUsCompleteListener() {

		@Override
		public void onComplete_Success() {
			mBrasaria_US_Binding = null;
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Success();
		}

		@Override
		public void onComplete_Fail(int code, String message) {
			mBrasaria_US_Binding = null;
			// When a bind fails, the user is signed out of Google without a callback, so the
			// account that failed to bind is not left signed in.
			mBrasaria_GoogleLib_Login.google_signOut_nocallback();
			Brasaria_Loading.stop_Loading();
			mOnBindCompleteListener.onComplete_Fail(code, message);
		}
	};
}
