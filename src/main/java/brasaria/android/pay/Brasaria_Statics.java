package brasaria.android.pay;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.secret.DK_CreateSecret;

import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.view.Brasaria_Loading;

/**
 * Shared settings and the results the platform SDK reports to the game's listeners.
 */
public class Brasaria_Statics {

	public static final String SDKVER = Brasaria_Channels_Info.Other_VER;
	/** DES key and dk of the request text, read from the settings by Brasaria_Entry_Model. */
	public static String SecretKey = "";
	public static String SecretDK = "";
	public static boolean IsExecute = false;
	/** 2 when the game reports a role login (the purchase check runs only then). */
	public static int GameRoleLoginType = 0;
	public static HashMap<String, String> mHashMap_Login = new HashMap<String, String>();
	public static HashMap<String, String> mMapPhoneInfo = new HashMap<String, String>();

	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;

	public interface Brasaria_CallBackListener {
		void Brasaria_InitSuccess();

		void Brasaria_InitFail();

		void Brasaria_LoginSuccess(String token, String userInfo);

		void Brasaria_LoginFail(int code, String message);

		void Brasaria_SwitchingLoginSuccess(String token, String userInfo);

		void Brasaria_LogoutSuccess();

		void Brasaria_PaymentSuccess(String orderId);

		void Brasaria_PaymentFail(int code);
	}

	/** data[0] names the command, data[1] is its result code or data, data[2] an optional key. */
	public interface Brasaria_SpreadsCallBack {
		void Brasaria_Spreads(String... data);
	}

	public static boolean IsNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static void LoginSuccess(String token, String userInfo) {
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_LoginSuccess(token, userInfo);
		}
	}

	public static void LoginFail(int code) {
		LoginFail(code, null);
	}

	public static void LoginFail(int code, String message) {
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_LoginFail(code, message);
		}
	}

	public static void SwitchingLoginSuccess(String token, String userInfo) {
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_SwitchingLoginSuccess(token, userInfo);
		}
	}

	/** The user is cleared here, so the user centre and the bindings need a new login. */
	public static void LogoutSuccess() {
		Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_LogoutSuccess();
		}
	}

	/** The payment results also close the loading dialog the purchase opened. */
	public static void PaymentSuccess() {
		Brasaria_Loading.stop_Loading();
		if (mCallBackListener != null) {
			Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
			mCallBackListener.Brasaria_PaymentSuccess(model.mChargeInfo == null ? "" : model.mChargeInfo.getOrderId());
		}
	}

	public static void PaymentFail(int code) {
		Brasaria_Loading.stop_Loading();
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_PaymentFail(code);
		}
	}

	/** A pending purchase: the order stands and is delivered when the store completes it. */
	public static void PaymentOrderSuccess() {
		Brasaria_Loading.stop_Loading();
	}

	public static HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		return header;
	}

	/** Posts the request text DES-encrypted to the platform server; its decrypted reply, or null. */
	public static String GetSecretData(Context context, String url, String req) {
		String res = new Brasaria_Go_Http(context).Get_HttpString(url, "jsonStr="
				+ DK_CreateSecret.EncryptByDESFromStringKey(req, SecretKey) + "&dk=" + SecretDK, false, true, getHeader(), 0);
		return res == null ? null : DK_CreateSecret.DecryptByDESFromStringKey(res, SecretKey);
	}

	/** The text for a user server code: "brasaria_ucenter_" + code, else the login error text with the code. */
	public static String GetToast_Ucenter(Context context, int code) {
		int id = Brasaria_GetResId.GetId(context, "brasaria_ucenter_" + code, "string");
		if (id > 0) {
			return context.getString(id);
		}
		return Brasaria_GetResId.GetString(context, "brasaria_LoginFail_Login_Error") + "[" + code + "]";
	}

	/** Which of user centre, float frame and logout the channel offers, as JSON text. */
	public static String GetEnableInterface(boolean userCenter, boolean floatFrame, boolean logout) {
		return "{\"userCenter\":" + userCenter + ",\"floatFrame\":" + floatFrame + ",\"logout\":" + logout + "}";
	}

	public static void exitGame() {
		Brasaria_Entry_Model.mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean IsLANDSCAPE() {
		return Brasaria_Entry_Model.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
