/*
 * Singleton between the game and one channel implementation. Init copies the manifest meta-data
 * into the URL, key and id holders, records the game version, creates the channel class by
 * reflection and starts it. Each later game call and lifecycle event is forwarded to that channel
 * and skipped while it is null. Pay records the role, posts an order request on a worker thread
 * and handles the reply on the UI thread, where an accepted order is passed to the channel to pay.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Info.Brasaria_Channels_Info;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Entry of the platform SDK: reads the settings, loads the channel that Brasaria_Channels_Info
 * names and hands it the game's calls and the activity's lifecycle. Until Init has loaded the
 * channel, the game's calls do nothing.
 */
public class Brasaria_Entry_Model {

	private static final String Log_Tag = "Brasaria_Entry_Model ==>";
	/**
	 * Set by Init and read statically by Brasaria_Statics, Brasaria_Toast and the payment thread,
	 * so those calls need Init to have run.
	 */
	public static Activity mActivity;
	private static Brasaria_Entry_Model mInstance;
	public Brasaria_UserInfo userInfo = new Brasaria_UserInfo();
	/** The order being paid; null until the billing server has created one. */
	public ChargeInfo mChargeInfo;
	public GameInfo mGameInfo = new GameInfo();
	public NetInitData netInitData = new NetInitData();
	public LocalInitData localInitData = new LocalInitData();
	private Brasaria_Base_Charging mCharging;

	/**
	 * Creates the single instance on first use. It is synchronized so that two threads calling
	 * first cannot create two instances.
	 */
	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry_Model();
		}
		return mInstance;
	}

	public static class ChargeInfo {
		private final String orderId;

		ChargeInfo(String orderId) {
			this.orderId = orderId;
		}

		public String getOrderId() {
			return orderId;
		}
	}

	public static class GameInfo {
		private String roleId, roleName, gameServerId, gameVersion;

		public String getRoleId() {
			return roleId;
		}

		public String getRoleName() {
			return roleName;
		}

		public String getGameServerId() {
			return gameServerId;
		}

		public String getGameVersion() {
			return gameVersion;
		}
	}

	public static class NetInitData {
		/**
		 * logSwitch starts as "0", so debug logs stay off until something sets it to "1".
		 */
		private String billing_Url, user_url, statistics_url, logSwitch = "0";

		public String getBilling_Url() {
			return billing_Url;
		}

		public String getUser_url() {
			return user_url;
		}

		public String getStatistics_url() {
			return statistics_url;
		}

		public String getLogSwitch() {
			return logSwitch;
		}

		public void setLogSwitch(String logSwitch) {
			this.logSwitch = logSwitch;
		}
	}

	/** The ids that make up a request's pCode, in this order. */
	public static class LocalInitData {
		public String serviceId, channelId, deviceGroupId, localeId;

		/** The product code the user server's requests carry. */
		public String pCode() {
			// Plain concatenation in this order with no separators. For example, service "12",
			// channel "3", group "" and locale "en" give "123en".
			return serviceId + channelId + deviceGroupId + localeId;
		}
	}

	/** A setting as text: aapt stores a number-like value as a number. */
	private static String meta(Bundle md, String key) {
		// A missing bundle or key reads as "", and a numeric value such as 1001 becomes "1001".
		Object value = md == null ? null : md.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * Reads the settings and loads and starts the channel; a channel that cannot be loaded is
	 * reported as an init failure.
	 */
	public void Init(Activity activity) {
		mActivity = activity;
		try {
			PackageManager pm = activity.getPackageManager();
			// metaData is null when the manifest declares none, and meta then turns every setting
			// into "".
			Bundle md = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			netInitData.user_url = meta(md, "brasaria_user_url");
			netInitData.billing_Url = meta(md, "brasaria_billing_url");
			netInitData.statistics_url = meta(md, "brasaria_statistics_url");
			Brasaria_Statics.SecretKey = meta(md, "brasaria_secret_key");
			Brasaria_Statics.SecretDK = meta(md, "brasaria_secret_dk");
			localInitData.serviceId = meta(md, "brasaria_service_id");
			localInitData.channelId = meta(md, "brasaria_channel_id");
			localInitData.deviceGroupId = meta(md, "brasaria_device_group_id");
			localInitData.localeId = meta(md, "brasaria_locale_id");
			mGameInfo.gameVersion = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
			Brasaria_Channels_Info info = new Brasaria_Channels_Info();
			// The named class must extend Brasaria_Base_Charging and have a no-argument
			// constructor. A missing class, constructor or package info, or a wrong type, ends in
			// the catch below.
			mCharging = (Brasaria_Base_Charging) Class.forName(info.getPackageName() + "." + info.getClassName())
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Logs.e("info", Log_Tag + "Init e = " + e);
			// The listener is called here without a null check, so it has to be set before Init.
			Brasaria_Statics.mCallBackListener.Brasaria_InitFail();
			return;
		}
		// This runs outside the try, so an exception from the channel's own Init is not reported
		// as an init failure and reaches the caller.
		mCharging.Init();
	}

	/** The role the game's player uses; loginType 2 is a role login. */
	public void SetGameInfo(String roleId, String roleName, String serverId, int loginType) {
		mGameInfo.roleId = roleId;
		mGameInfo.roleName = roleName;
		mGameInfo.gameServerId = serverId;
		// Kept statically so the channel's purchase check can tell whether a role login happened.
		Brasaria_Statics.GameRoleLoginType = loginType;
	}

	public String GetChannelAlias() {
		String name = new Brasaria_Channels_Info().getPackageName();
		// Takes the last segment of the channel's package name, so "a.b.xyz" gives "xyz". A name
		// with no dot is returned whole, since lastIndexOf gives -1.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public void Login() {
		if (mCharging != null) {
			mCharging.Login();
		}
	}

	public void Logout() {
		if (mCharging != null) {
			mCharging.logout();
		}
	}

	public void Goto_UserCenter() {
		if (mCharging != null) {
			mCharging.Goto_UserCenter();
		}
	}

	public String Channel_Spreads(String... data) {
		return mCharging == null ? "" : mCharging.Channel_Spreads(data);
	}

	public void GoSnsShare(int thirdType, String title, String content, String localImgPath, String netUrl) {
		if (mCharging != null) {
			mCharging.GoSnsShare(thirdType, title, content, localImgPath, netUrl);
		}
	}

	public boolean Exit() {
		// Returns false when no channel is loaded; otherwise the channel decides.
		return mCharging != null && mCharging.Exit();
	}

	/**
	 * Asks the billing server for an order ("0010") and hands its options to the channel, which
	 * then pays it; a refused order is a payment failure with the server's code.
	 */
	public void Pay(String gamePropId, String amount, String roleId, String roleName, String serverId, String ext) {
		if (mCharging == null) {
			return;
		}
		// The role given here replaces the one from SetGameInfo and goes into the order request.
		mGameInfo.roleId = roleId;
		mGameInfo.roleName = roleName;
		mGameInfo.gameServerId = serverId;
		// Cleared first so that PaymentSuccess cannot report an earlier purchase's order id while
		// this order is still being created.
		mChargeInfo = null;
		// The dialog cannot be cancelled by the user; it is closed by PaymentFail or by
		// ChargeInfoResult once an order exists.
		Brasaria_Loading.show_Loading(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_tip_paying"), false);
		// Built on the calling thread, so the request carries the role, user id and token as they
		// are at this moment.
		final String req = ReqData_getChargeInfo(gamePropId, amount, ext);
		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the UI thread. res is null when the request fails or
				// its reply cannot be decrypted.
				final String res = Brasaria_Statics.GetSecretData(mActivity, netInitData.billing_Url + "/gameClient/main.do", req);
				// The reply is handled on the UI thread because it touches the dialog and the
				// channel.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						ChargeInfoResult(res);
					}
				});
			}
		}).start();
	}

	private String ReqData_getChargeInfo(String gamePropId, String amount, String ext) {
		JSONObject options = new JSONObject();
		JSONObject common = new JSONObject();
		try {
			// If a put throws, the exception is only printed and the request is sent with whatever
			// was filled in.
			options.put("gamePropId", gamePropId).put("amount", amount).put("ext", ext)
					.put("roleId", mGameInfo.roleId).put("roleName", mGameInfo.roleName)
					.put("serverId", mGameInfo.gameServerId).put("userId", userInfo.getUserID())
					.put("sdkVersion", Brasaria_Statics.SDKVER).put("gameClientVersion", mGameInfo.gameVersion);
			common.put("interfaceId", "0010").put("tokenId", userInfo.getUserToken())
					.put("serviceId", localInitData.serviceId).put("channelId", localInitData.channelId)
					.put("deviceGroupId", localInitData.deviceGroupId).put("localeId", localInitData.localeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The common part holds the token and stays out of the log.
		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo() = " + options);
		// The two parts are joined by hand as {"common":...,"options":...}.
		return "{\"common\":" + common + ",\"options\":" + options + "}";
	}

	private void ChargeInfoResult(String res) {
		// Stays -1 when the reply is null, unreadable or has no reset value.
		int reset = -1;
		JSONObject options = null;
		try {
			// A null or malformed reply throws here, so it ends as PaymentFail(-1).
			JSONObject json = new JSONObject(res);
			// reset is read even when status is not 0, so a refused order still carries the
			// server's code.
			reset = json.getJSONObject("common").optInt("reset", -1);
			if (json.getJSONObject("common").getInt("status") == 0) {
				options = json.getJSONObject("options");
			}
		} catch (Exception e) {
			Logs.e("msg", Log_Tag + "ChargeInfoResult e = " + e);
		}
		// An order id that is missing, blank or the text "null" counts as a refusal.
		if (options == null || Brasaria_Statics.IsNull(options.optString("orderId"))) {
			Brasaria_Statics.PaymentFail(reset);
			return;
		}
		mChargeInfo = new ChargeInfo(options.optString("orderId"));
		Brasaria_Loading.stop_Loading();
		// The channel reads the order's options first. If it rejects them, the payment fails with
		// -4 after the dialog has already been closed.
		if (mCharging.Analysis_ChargrInfo(options)) {
			mCharging.Pay();
		} else {
			Brasaria_Statics.PaymentFail(-4);
		}
	}

	public void onStart() {
		if (mCharging != null) {
			mCharging.onStart();
		}
	}

	public void onResume() {
		if (mCharging != null) {
			mCharging.onResume();
		}
	}

	public void onPause() {
		if (mCharging != null) {
			mCharging.onPause();
		}
	}

	public void onStop() {
		if (mCharging != null) {
			mCharging.onStop();
		}
	}

	public void onRestart() {
		if (mCharging != null) {
			mCharging.onRestart();
		}
	}

	public void onDestroy() {
		if (mCharging != null) {
			mCharging.Destroyed();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (mCharging != null) {
			mCharging.onConfigurationChanged(newConfig);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCharging != null) {
			// Forwarded under the channel's own method name so that its payment flow can read
			// activity results.
			mCharging.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}
}
