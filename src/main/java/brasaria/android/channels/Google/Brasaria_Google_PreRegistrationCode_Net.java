/*
 * Sends a pre-registration verification request to the billing server and returns the parsed
 * result to a listener. The flow matches the points-code request but uses interface id "0011". The
 * constructor fixes the endpoint and user and asks the UI thread to create the handler.
 * start_verifyPreRegistrationCode calls listener.start, checks the URL and builds the JSON body.
 * net_execute performs the encrypted exchange on a new thread, then hands the decrypted text to
 * Response on the main thread, which extracts status, reset and options. Every listener call here
 * is guarded, so a null listener simply receives nothing.
 */
package brasaria.android.channels.Google;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 
 * 预注册验证
 *
 */
public class Brasaria_Google_PreRegistrationCode_Net {

	private static final String Log_Tag = "Brasaria_Google_PreRegistrationCode_Net ==>";
	private Context mContext;
	/**
	 * Endpoint built once from the billing base URL plus "/gameClient/main.do".
	 */
	private String GetBilling_Url;
	private Brasaria_UserInfo mUserInfo;
	private GetCodeInfo_Listener mListener;
	/**
	 * Assigned later on the UI thread; until then it is null and a finished request is not
	 * delivered.
	 */
	private Brasaria_Google_Handler mBrasaria_Handler;

	public Brasaria_Google_PreRegistrationCode_Net(Context context) {
		mContext = context;
		GetBilling_Url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + "/gameClient/main.do";
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		// 在主线程中创建handler,由子线程发送消息
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBrasaria_Handler = new Brasaria_Google_Handler();
			}
		});
	}

	/**
	 * 验证预注册
	 * @param propid 道具id
	 * @param roleId 角色id
	 * @param roleName
	 * @param gameServerId
	 * @param googleData google返回的数据
	 * @param extendParams
	 * @param deliverUrl
	 * @param listener
	 */
	public void start_verifyPreRegistrationCode(String propid,
												String roleId,
												String roleName,
												String gameServerId,
												JSONObject googleData,
												String extendParams,
												String deliverUrl,
												GetCodeInfo_Listener listener) {
		mListener = listener;
		if (mListener != null) {
			// Fires before validation, so a listener that shows progress sees it even when the URL
			// check fails.
			mListener.start();
		}
		if (Brasaria_Statics.IsNull(GetBilling_Url)) {
			Brasaria_Toast.makeText(mContext,// actvity
					mContext.getString(Brasaria_GetResId.GetId(mContext, // tip_payurlerror
							"brasaria_tip_payurlerror", "string")),
							Toast.LENGTH_SHORT);
			if (mListener != null) {
				// (-1, -2) signals a missing billing URL, which differs from the (-1, -1)
				// empty-reply code.
				mListener.GetCodeInfo_Res(-1, -2, null);
			}
		} else {
			// extendParams and deliverUrl keep their names through to the options object, unlike
			// the swapped-looking naming in the points-code class.
			net_execute(ReqData_getCodeInfo(propid, roleId, roleName, gameServerId, extendParams, deliverUrl, googleData));
		}	
	}

	/**
	 * 
	 * @param propid 道具id
	 * @param roleId 角色id
	 * @param roleName
	 * @param serverId
	 * @param extendParams
	 * @param deliverUrl
	 * @param googleData
	 * @return 请求的json字符串
	 */
	private String ReqData_getCodeInfo(String propid, 
			String roleId,
			String roleName,
			String serverId, 
			String extendParams, 
			String deliverUrl, 
			JSONObject googleData) {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			optionsObject.put("propId", isStringNull(propid));
			optionsObject.put("propName", "");
			optionsObject.put("propCount", "");
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(roleId));
			optionsObject.put("roleName", isStringNull(roleName));
			optionsObject.put("gameServerId", isStringNull(serverId));
			optionsObject.put("gameClientVersion", isStringNull((Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion())));
			optionsObject.put("extendParams", isStringNull(extendParams));
			optionsObject.put("deliverUrl", isStringNull(deliverUrl));
			optionsObject.put("data", googleData);
			
			// The common section holds the current user token and init values, read fresh for each
			// request.
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 不输出 common 部分，避免 tokenId 进入日志
		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo() "+" = " + optionsObject.toString());
		return jObject.toString();
	}

	private JSONObject ReqData_head() {
		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();
			// Interface id "0011" selects pre-registration verification; the points-code request
			// sends "0014".
			commonObject.put("interfaceId", "0011");
			commonObject.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));

			// Device fields come from Brasaria_Statics.mMapPhoneInfo; idfa and deviceUniqueId are
			// always sent empty.
			deviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			deviceObject.put("idfa", "");
			deviceObject.put("deviceUniqueId", "");
			deviceObject.put("phoneNum", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));
			commonObject.put("device", deviceObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commonObject;
	}

	/**
	 * Null becomes "" so the server always receives a string for these fields.
	 */
	private String isStringNull(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * Blocking network call on the worker thread: encrypt, send, decrypt. A null return means an
	 * empty body or no reply.
	 */
	private String GetData(String restem) {
		String result = null;
		if (restem == null || restem == "") {
			return result;
		}

		Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
		String data = null;
		// The encrypted body travels as jsonStr, and dk accompanies it so the server can process
		// the request.
		data = go_http.Get_HttpString(GetBilling_Url, "jsonStr="
				+ DK_CreateSecret.EncryptByDESFromStringKey(restem, Brasaria_Statics.SecretKey) + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
		if (data != null) {
			result = DK_CreateSecret.DecryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
			Logs.i("msg", Log_Tag + "des result == " + result);
		}
		return result;
	}

	/**
	 * Called from the handler callback on the main thread; the null or empty reply case is
	 * reported as (-1, -1).
	 */
	private void Response(String restem) {
		if (restem == null || restem == "") {
			if (mListener != null) {
				mListener.GetCodeInfo_Res(-1, -1, null);//无网络等情况
			}
			return;
		}
		JSONObject jobject = null;
		JSONObject optionsInfo = null;
		int status = -1;
		int reset = -1;
		try {
			jobject = new JSONObject(restem);
			JSONObject commonInfo = jobject.getJSONObject("common");
			// Both sections are required: a missing "common" or "options" throws, leaving status
			// and reset at -1.
			optionsInfo = jobject.getJSONObject("options");
			status = commonInfo.getInt("status");
			reset = commonInfo.getInt("reset");
			Logs.i("msg", Log_Tag + "Response res =" + restem);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			// Called even after a parse failure, so the listener always learns that the request
			// ended.
			mListener.GetCodeInfo_Res(status, reset, optionsInfo);
		}
	}

	protected void net_execute(final String... params) {
		new Thread(new Runnable() {
			public void run() {
				// The variadic array is never empty here, since start_verifyPreRegistrationCode
				// always passes one body.
				String result = GetData(params[0]);

				if (mBrasaria_Handler != null) {
					Message msg = new Message();
					msg.obj = result;
					// Setting the callback right before sendMessage routes this reply to Response
					// on this instance.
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

	/**
	 * start marks the beginning of the request; GetCodeInfo_Res carries the server status, reset
	 * and options, or the local -1 codes.
	 */
	public interface GetCodeInfo_Listener {
		public void start();
		public void GetCodeInfo_Res(int code, int reset, JSONObject optionsObject);
	}

}
