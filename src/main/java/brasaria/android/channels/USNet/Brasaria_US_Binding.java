/*
 * Sends a request to bind the current user to another platform account and reports the result
 * through OnBindUsCompleteListener. start builds the URL and a JSON payload from the shared entry
 * model, then hands both to an AsyncTask. On a background thread the task DES-encrypts the
 * payload, sends it and decrypts the reply. LoginCheckResult then parses the reply on the UI
 * thread. On success it appends a binding entry to the shared userInfo. The outcome paths also
 * clear the shared Brasaria_Statics.IsExecute flag, at the times described below.
 */
package brasaria.android.channels.USNet;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.channels.USLoginUi.Brasaria_US_ReminderBox;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_US_Binding{	
	private Context mContext;
	private String userPlatformId;
	private ExecuteTask mTask;	
	private OnBindUsCompleteListener mOnCompleteListener;
	private HashMap<String, String> mHashMap_bind;
	/**
	 * The server's "reset" code as a string; it is kept in a field because the reminder box's
	 * cancel callback parses it later, after LoginCheckResult has returned.
	 */
	private String reset;
	/**
	 * Starts as the generic login-check failure text and is replaced by the server's "desc" once
	 * that field is read.
	 */
	private String message;
	
	public Brasaria_US_Binding(Context con,String platformId,HashMap<String, String> value,OnBindUsCompleteListener Listener) {
		mContext = con;
		userPlatformId = platformId;
		mOnCompleteListener = Listener;
		mHashMap_bind = value;
	}
	
	/**
	 * Failures found here (codes -2 and 14) reach the listener synchronously; otherwise the result
	 * arrives later, through the task's onPostExecute.
	 */
	public void start(){
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do";

		if (Brasaria_Statics.IsNull(url)) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_tip_accounturlerror", "string"));
			mOnCompleteListener.onComplete_Fail(-2, tiperror);
		} else {
			// LoginBind returns null when building the JSON throws, which this branch reports as
			// code 14.
			String req = LoginBind();
			if (Brasaria_Statics.IsNull(req)) {
				String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext,
								"brasaria_tip_paramserror", "string"));
				Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
				mOnCompleteListener.onComplete_Fail(14, tiperror);
			} else {
				mTask = new ExecuteTask();
				mTask.execute(new String[] { url, req });
			}
		}
		
	}
	
	/**
	 * Runs inside doInBackground. The payload is sent as "jsonStr=<encrypted>&dk=<SecretDK>", and
	 * the reply is decrypted with the same SecretKey. A null reply or any exception yields null,
	 * which LoginCheckResult reports as failure -1.
	 */
	private String GetData(String url, String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String encrypted = DK_CreateSecret.EncryptByDESFromStringKey(data,
					Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url,
					"jsonStr=" + encrypted + "&dk=" + Brasaria_Statics.SecretDK, false, 
					true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem,
						Brasaria_Statics.SecretKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	

	private String LoginBind() {
		String result = null;
		try {
			JSONObject cjson_params = new JSONObject();// 总共的
			JSONObject cjson_sdkparams = new JSONObject();// 需要传的参数
			// The four local init fields are joined with no separator to form pCode.
			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId +
					 Brasaria_Entry_Model.getInstance().localInitData.channelId +
					 Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId +
					 Brasaria_Entry_Model.getInstance().localInitData.localeId;
			
			cjson_params.put("interfaceId", "0049");
			cjson_params.put("pCode", pCode);
			cjson_params.put("tokenId",
					Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			cjson_params.put("userPlatformId", isStringNull(userPlatformId));
			cjson_params.put("originalUserPlatformId", Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId());			
			cjson_params.put("originalUserId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			
			// Each caller-supplied entry is copied into the nested "sdkParams" object rather than
			// into the top level of the request.
			Iterator<String> iter = mHashMap_bind.keySet().iterator();
			while (iter.hasNext()){
				String key = iter.next();
				String val = mHashMap_bind.get(key);
				cjson_sdkparams.put(key, val);
			}
			cjson_params.put("sdkParams", cjson_sdkparams);
			
			

			Logs.i("info",
					"LoginBind  cjson_params built, userPlatformId = " + isStringNull(userPlatformId));
			result = cjson_params.toString() ; // 生成JSON格式
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {
			LoginCheckResult(isCancelled() ? null : result);
		}
	}
	
	
	private void LoginCheckResult(String data) {
		
		Logs.i("info",
				"LoginCheckResult  data== " + data);
		
		
		// The default message is set before parsing, so any failure raised before "desc" is read
		// still reports the generic text.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext,
				"brasaria_net_logincheck_fail", "string"));
		if (Brasaria_Statics.IsNull(data)) {
			//登陆异常;
			Brasaria_Statics.IsExecute = false;
			mOnCompleteListener.onComplete_Fail(-1,message);
		} else {
			try {

				JSONObject json = new JSONObject(data);
				String status = json.getString("status");
				reset = json.getString("reset");
				message = json.getString("desc");
				
				// Status "1" with reset "1200" shows an exit prompt on the UI thread. Confirming
				// exits the game, and cancelling reports failure 1200. The early return skips the
				// IsExecute reset below, so the flag stays set until the user clicks cancel.
				if ("1".equals(status) && "1200".equals(reset)) {
					//提示是否退出游戏
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							new Brasaria_US_ReminderBox(mContext,
									false,
									Brasaria_GetResId.GetString(mContext,	
											"brasaria_tip_exitgame"),
									Brasaria_GetResId.GetString(mContext,
											"brasaria_tip_backgame"),
									message,
									new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener(){

										@Override
										public void onClickConfirm() {
											//退出游戏
											Brasaria_Statics.exitGame();											
										}

										@Override
										public void onClickCancel() {
											Brasaria_Statics.IsExecute = false;
											mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset),message);
										}										
									}).show();
							
						}						
					});
					return;
				} else  if("0".equals(status) && "1000".equals(reset)){
					//绑定成功
					JSONArray UserBinddingInfo = Brasaria_Entry_Model.getInstance().userInfo.getUserBinddingInfo();
					JSONObject bindjson = new JSONObject();
					// If the user has no bindings yet, a new array is created; the new entry
					// records the platform id with an empty binddingUserId.
					if(UserBinddingInfo == null)
					{
						UserBinddingInfo = new JSONArray();
					}

					bindjson.put("binddingPlatformId", userPlatformId);
					bindjson.put("binddingUserId", "");
					UserBinddingInfo.put(bindjson);
					Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(UserBinddingInfo);
					
					mOnCompleteListener.onComplete_Success();
					
				}else {
					// 验证失败
					// 提示消息
					mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset),message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logs.i("info",
						"LoginCheckResult, e == " + e);
				// A missing JSON key or a non-numeric reset ends up here and is reported as code
				// 13, with whichever message was set last.
				mOnCompleteListener.onComplete_Fail(13,message);
			}

			// Runs after the success branch, the plain failure branch and the catch, but not after
			// the early return of the 1200 branch.
			Brasaria_Statics.IsExecute = false;
		}
	}
	
	/**
	 * Passing "" instead of null keeps the key in the JSON, because org.json's put with a null
	 * value removes the key.
	 */
	private String isStringNull(String str){
		return str == null ? "" : str;
	}

	
	/**
	 * Failure codes are -2 and 14 from start, -1 for no reply, 13 for a parse error, and otherwise
	 * the server's reset value.
	 */
	public interface OnBindUsCompleteListener{
		public void onComplete_Success();
		public void onComplete_Fail(int code,String message);
	}


}
