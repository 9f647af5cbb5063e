/*
 * Builds a request from the entry model: common fields (interface id, token, service, channel,
 * device group, locale) and options (SDK version, user id). It posts the request to the billing
 * server on a new thread through GetSecretData and hands the raw reply to the main-looper handler,
 * where Response parses it. The listener's start runs before the request is sent. GetIdInfo_Res
 * then receives status, reset and the options object, or -1, -1 and null when there is no reply.
 */
package brasaria.android.channels.Google;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 获取礼品卡、充值码、EapId的商品id（"0012"）
 */
public class Brasaria_Google_PromotionId_Net {

	private static final String Log_Tag = "Brasaria_Google_PromotionId_Net ==>";
	private Context mContext;
	private String GetBilling_Url;
	private Brasaria_UserInfo mUserInfo;
	private GetPromotionIdInfo_Listener mListener;
	private Brasaria_Google_Handler mBrasaria_Handler;

	public Brasaria_Google_PromotionId_Net(Context context) {
		mContext = context;
		// The billing URL and user info are captured at construction, so this instance keeps using
		// them even if the entry model later holds others.
		GetBilling_Url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + "/gameClient/main.do";
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		// Created here, because the purchase query runs this off the main thread; the handler is bound to the main looper
		mBrasaria_Handler = new Brasaria_Google_Handler();
	}

	public void start_getPromotionId(GetPromotionIdInfo_Listener listener) {
		mListener = listener;
		mListener.start();
		net_execute(ReqData_getIdInfo());
	}

	private String ReqData_getIdInfo() {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		JSONObject commonObject = new JSONObject();
		try {
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			// isStringNull turns each absent value into an empty string, so every key is present
			// in the request.
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			commonObject.put("interfaceId", "0012");
			commonObject.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			jObject.put("common", commonObject);
			jObject.put("options", optionsObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("msg", Log_Tag + "ReqData_getIdInfo() = " + optionsObject.toString());
		return jObject.toString();
	}

	private String isStringNull(String str) {
		return str == null ? "" : str;
	}

	private String GetData(String restem) {
		return Brasaria_Statics.GetSecretData(mContext, GetBilling_Url, restem);
	}

	private void Response(String restem) {
		// A null or empty reply reports -1, -1 and null.
		if (restem == null || restem.length() == 0) {
			mListener.GetIdInfo_Res(-1, -1, null);//无网络等情况
			return;
		}
		JSONObject optionsInfo = null;
		int status = -1;
		int reset = -1;
		// status, reset and optionsInfo keep their defaults for any field not read before a parse
		// failure. For example, a reply whose common lacks reset gives the real status, -1 and the
		// options object, while a reply with no common gives -1, -1 and null.
		try {
			JSONObject jobject = new JSONObject(restem);
			JSONObject commonInfo = jobject.getJSONObject("common");
			optionsInfo = jobject.getJSONObject("options");
			status = commonInfo.getInt("status");
			reset = commonInfo.getInt("reset");
			Logs.i("msg", Log_Tag + "Response res =" + restem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mListener.GetIdInfo_Res(status, reset, optionsInfo);
	}

	protected void net_execute(final String... params) {
		new Thread(new Runnable() {
			public void run() {
				// GetData waits for the server exchange, so it runs on this worker thread rather
				// than the caller's.
				String result = GetData(params[0]);

				if (mBrasaria_Handler != null) {
					Message msg = new Message();
					msg.obj = result;
					// The callback is set on this instance's handler just before sending, so
					// Response runs on the main thread with the reply.
					mBrasaria_Handler.setHandlerCallback(new Brasaria_Google_Handler.Brasaria_HandlerCallBack() {
						public void handlerCallBack(String data) {
							Response(data);
						}
					});
					mBrasaria_Handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public interface GetPromotionIdInfo_Listener {
		public void start();
		public void GetIdInfo_Res(int status, int code, JSONObject res);
	}
}
