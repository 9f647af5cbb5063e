/*
 * Builds a guest registration request from the project code and a device id and posts it through
 * Brasaria_Statics.GetSecretData on an AsyncTask worker. It then maps the reply to LoginSuccess or
 * LoginFail, each tagged with FLAG_QUICK. A reply counts as success only when status is "0" and
 * reset is "1000", and the whole reply JSON then goes back as the user info.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Guest (quick) registration on the user server ("0041"): the device id names the guest, so the
 * same device gets the same account back. The result reaches the callback on the UI thread.
 */
public class Brasaria_LoginAuthority_Net {

	private static final int FLAG_QUICK = 1;
	private Context mContext;
	private Login_Net_callback mCallback;

	public interface Login_Net_callback {
		void LoginSuccess(int flag, String token, JSONObject userinfo);

		void LoginFail(int flag, int code, String message);
	}

	public Brasaria_LoginAuthority_Net(Context context, Login_Net_callback callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * deviceId: the device id to register, or empty for this device's own id.
	 */
	public void RegistQuick(String deviceId) {
		// An id judged absent by IsNull is replaced with the Settings.Secure ANDROID_ID.
		if (Brasaria_Statics.IsNull(deviceId)) {
			deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		String req = null;
		try {
			Brasaria_Entry_Model.LocalInitData local = Brasaria_Entry_Model.getInstance().localInitData;
			// A null id, which the ANDROID_ID lookup can still return, is sent as an empty string,
			// so the deviceId key is present in every request.
			req = new JSONObject().put("interfaceId", "0041")
					.put("pCode", local.pCode())
					.put("deviceId", deviceId == null ? "" : deviceId).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new ExecuteTask().execute(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do", req);
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return Brasaria_Statics.GetSecretData(mContext, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			Logs.i("info", "RegistQuick result = " + (result != null));
			// A null result fails with code -1 and no message.
			if (result == null) {
				mCallback.LoginFail(FLAG_QUICK, -1, null);
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				// Both fields are read with getString, so a reply missing either one throws into
				// the catch and fails with code 13.
				if ("0".equals(json.getString("status")) && "1000".equals(json.getString("reset"))) {
					mCallback.LoginSuccess(FLAG_QUICK, json.getString("tokenId"), json);
				} else {
					// Any other reset is parsed as the failure code. For example, status "0" with
					// reset "1003" gives LoginFail(1, 1003, desc). A non-numeric reset throws
					// NumberFormatException and ends in code 13 instead.
					mCallback.LoginFail(FLAG_QUICK, Integer.parseInt(json.getString("reset")), json.optString("desc"));
				}
			} catch (Exception e) {
				mCallback.LoginFail(FLAG_QUICK, 13, null);
			}
		}
	}
}
