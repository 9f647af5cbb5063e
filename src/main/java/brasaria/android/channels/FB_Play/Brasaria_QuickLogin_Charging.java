package brasaria.android.channels.FB_Play;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Tourist (quick) login. The server registers a guest account and the result is reported through
 * callbacks.
 */
public class Brasaria_QuickLogin_Charging {

	/**
	 * 功能描述：快速登录
	 */

	public boolean Login() {
		// Always returns true. Success or failure arrives later through the callbacks.
		Login_TouristAuth();
		return true;
	}

	public interface QuickLib_Login_callback {

		/**
		 * 迷你模式登录成功通知
		 * 
		 * @param isChange
		 */
		public void LoginSuccess(boolean isChange, String token, String info);

		/**
		 * 迷你模式登录失败通知
		 * 
		 * @param code
		 */
		public void LoginFail(boolean isChange, int code, String message);
	};

	/**
	 * 快速登录回调
	 */
	private QuickLib_Login_callback mQuickLib_Login_callback = null;

	/**
	 * 游客登录网络请求
	 */
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;

	/**
	 * 功能描述：设置快速登录回调
	 */
	public void SetLoginCallback(QuickLib_Login_callback callback) {
		mQuickLib_Login_callback = callback;
	}

	private void Login_TouristAuth() {
		Logs.i("info", "Login_TouristQuick ++++++++++");
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
				Brasaria_Entry_Model.mActivity, "brasaria_dialog_loading_tip_tourist"), false);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(Brasaria_Entry_Model.mActivity,
				new Brasaria_LoginAuthority_Net.Login_Net_callback() {

					@Override
					public void LoginSuccess(int flag, String token, JSONObject userinfo) {
						Brasaria_Loading.stop_Loading();
						JSONObject info = new JSONObject();
						try {
							// The nested "userInfo" object is what gets reported, or an empty one
							// when the reply has none. The full response is also copied into it,
							// as a string under "data".
							info = userinfo.has("userInfo") ? userinfo.getJSONObject("userInfo") : info;
							info.put("data", userinfo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String SuccessUserinfo = info.toString();
						// The stored user is cleared before the response is parsed, so no fields
						// from an earlier account remain. The user is then marked as type 1 with
						// login flag 1 and saved.
						Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
						Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(userinfo);
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
						Brasaria_Entry_Model.getInstance().userInfo
								.setUserLoginFlag(1);
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("123456");
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
								Brasaria_Entry_Model.getInstance().userInfo);
						Brasaria_Loading.stop_Loading();
						// When no callback has been set, the result goes to the global handlers in
						// Brasaria_Statics. When one is set, it is told isChange = false.
						if (mQuickLib_Login_callback == null) {
							Brasaria_Statics.LoginSuccess(token, SuccessUserinfo);
						} else {
							mQuickLib_Login_callback.LoginSuccess(false, token, SuccessUserinfo);
						}
					}

					@Override
					public void LoginFail(int flag, int code, String message) {
						Brasaria_Loading.stop_Loading();
						if (mQuickLib_Login_callback == null) {
							Brasaria_Statics.LoginFail(code, message);
						} else {
							mQuickLib_Login_callback.LoginFail(false, code, message);
						}
					}
				});

		// Starts the guest registration request with an empty argument.
		mLoginAuthority_Net.RegistQuick("");
	}

}
