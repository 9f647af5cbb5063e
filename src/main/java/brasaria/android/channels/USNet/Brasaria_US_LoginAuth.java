/*
 * Sends the stored sign-in fields, the project code and the platform id to the user server on an
 * AsyncTask. On the main thread, LoginCheckResult then either replaces the saved user info with
 * the reply and reports the token and user info, or reports a failure code and message.
 * Brasaria_Statics.IsExecute is cleared on every path once the reply is handled.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Platform login check ("0043") after a Google or Facebook sign-in: the sign-in's fields in
 * Brasaria_Statics.mHashMap_Login go as sdkParams. A success makes the reply's account the
 * logged-in user.
 */
public class Brasaria_US_LoginAuth {
	private Context mContext;
	private String userPlatformId;
	private OnCompleteListener mOnCompleteListener;

	public Brasaria_US_LoginAuth(Context con, String platformId, OnCompleteListener Listener) {
		mContext = con;
		userPlatformId = platformId;
		mOnCompleteListener = Listener;
	}

	public void start() {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/uMember/userLoginMgr.do";
		String req = null;
		try {
			JSONObject cjson_sdkparams = new JSONObject();
			// Every entry of mHashMap_Login is copied as a string field, so sdkParams holds
			// whatever the last sign-in stored there.
			for (Map.Entry<String, String> e : Brasaria_Statics.mHashMap_Login.entrySet()) {
				cjson_sdkparams.put(e.getKey(), e.getValue());
			}
			Brasaria_Entry_Model.LocalInitData local = Brasaria_Entry_Model.getInstance().localInitData;
			req = new JSONObject().put("interfaceId", "0043")
					.put("pCode", local.pCode())
					.put("userPlatformId", userPlatformId).put("sdkParams", cjson_sdkparams).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new ExecuteTask().execute(url, req);
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return Brasaria_Statics.GetSecretData(mContext, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			LoginCheckResult(result);
		}
	}

	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginAuth LoginCheckResult = " + (data != null));
		// Read up front as the message for every failure the reply itself does not describe.
		String message = Brasaria_GetResId.GetString(mContext, "brasaria_net_logincheck_fail");
		if (Brasaria_Statics.IsNull(data)) {
			Brasaria_Statics.IsExecute = false;
			mOnCompleteListener.onComplete_Fail(-1, message);
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String reset = json.getString("reset");
			// Success needs status "0" and reset "1000" together; status "0" with any other reset
			// is a failure.
			if ("0".equals(json.getString("status")) && "1000".equals(reset)) {
				Brasaria_UserInfo userInfo = Brasaria_Entry_Model.getInstance().userInfo;
				// Old user info is cleared before the reply is parsed into it, so no fields from
				// the previous account remain; the result is then saved.
				userInfo.cleanUserInfo();
				userInfo.praseToBaseInfo(json);
				Brasaria_UserInfo.save(mContext, userInfo);
				JSONObject info = json.getJSONObject("userInfo");
				// The full raw reply is added under data inside the userInfo object, so the
				// listener gets both the parsed fields and the whole response.
				info.put("data", data);
				mOnCompleteListener.onComplete_Success(json.getString("tokenId"), info.toString());
			} else {
				// For example, reset "1005" with no desc gives (1005, the local message); a
				// non-numeric reset throws and ends in code 13.
				mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), json.optString("desc", message));
			}
		} catch (Exception e) {
			Logs.i("info", "LoginAuth LoginCheckResult e = " + e);
			mOnCompleteListener.onComplete_Fail(13, message);
		}
		Brasaria_Statics.IsExecute = false;
	}

	public interface OnCompleteListener {
		public void onComplete_Success(String brasaria_token, String userinfo);

		public void onComplete_Fail(int code, String message);
	}
}
