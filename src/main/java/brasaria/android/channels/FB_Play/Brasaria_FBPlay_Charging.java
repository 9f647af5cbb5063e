/*
 * Combines Facebook login, Google sign-in, a quick login and Google billing behind the base
 * charging interface, keeping each helper in a static field that other code can reach. Init builds
 * the helpers, registers one login callback per provider, loads the last successful login type
 * from SharedPreferences and reads two manifest flags before reporting init success. Login starts
 * whichever provider that stored type names, and each provider's success callback saves its own
 * type so the next launch reuses it. Pay and the Facebook social commands first check the
 * account's bindings and may show a bind dialog instead of going ahead. Lifecycle events, activity
 * results and channel commands are forwarded to the matching helper.
 */
package brasaria.android.channels.FB_Play;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.GoogleLogin.Brasaria_GoogleLib_Login;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.USLoginUi.Brasaria_US_BindingFB_Pay;
import brasaria.android.channels.USLoginUi.Brasaria_US_BindingFB_Spreads;
import brasaria.android.channels.USLoginUi.Brasaria_US_ChangeLogin;
import brasaria.android.channels.USLoginUi.Brasaria_US_Loginfail;
import brasaria.android.channels.USLoginUi.Brasaria_US_ReminderBox;
import brasaria.android.channels.USLoginUi.Brasaria_US_UserCenter;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_FBPlay_Charging extends Brasaria_Base_Charging {
	/**
	 * Prefix for log lines written by this class.
	 */
	private static final String Log = "FBPlay ==>";
	/**
	 * Values saved under UP_lOGIN_KEY and compared in Login; any stored value other than 0 or 1
	 * makes Login use Facebook.
	 */
	public static final int UP_lOGIN_TYPE_BRASARIA=0;
	public static final int UP_lOGIN_TYPE_GOOGLE=1;
	public static final int UP_lOGIN_TYPE_FB=2;
	private static final String SP_FILE_NAME = "usfbplay";
	private static final String UP_lOGIN_KEY = "up_login";
	/**
	 * Holds 0, the quick-login type, until Init loads the saved value; SetUp_Login_type keeps it
	 * in step with the preference file.
	 */
	private static int up_Login_type=0;
	public static Brasaria_FBLogin_Charging mBrasaria_FB_Charging = null;
	public static Brasaria_Google_Charging mBrasaria_Google_Charging = null;
	public static Brasaria_GoogleLogin_Charging mBrasaria_GoogleLib_Login = null;
	public static Brasaria_QuickLogin_Charging mBrasaria_QuickLogin_Charging = null;
	/**
	 * Set only by the Google and Facebook success callbacks; logout uses it to choose which
	 * provider to sign out of, so after a quick login it keeps whatever value it had before.
	 */
	public static int now_Login_type=0;
	/**
	 * Read from the manifest meta-data key "hideBindSwitch"; when true, Pay skips the Facebook
	 * bind prompt.
	 */
	public static boolean mHideBindSwitchFlag=false;
	/**
	 * Read from the manifest meta-data key "hidePayBindAccount"; when true, Pay skips the whole
	 * binding check and goes straight to billing.
	 */
	private static boolean mHidePayBindAccount=false;
	
	
	/**
	 * Created lazily on the first non-switch login failure and then reused by all three login
	 * callbacks.
	 */
	private Brasaria_US_Loginfail mLoginFailDialog = null;
	/**
	 * Quick-login results: success saves type 0 and reports to the game as either a switch or a
	 * first login, depending on ischange.
	 */
	private Brasaria_QuickLogin_Charging.QuickLib_Login_callback mQuickLib_Login_callback = new Brasaria_QuickLogin_Charging.QuickLib_Login_callback() {
		@Override
		public void LoginSuccess(boolean ischange, String brasaria_token,
				String data) {
			SetUp_Login_type(UP_lOGIN_TYPE_BRASARIA);
			if (ischange)
			{
				Brasaria_Statics.SwitchingLoginSuccess( brasaria_token, data);
			}else
			{
				Brasaria_Statics.LoginSuccess( brasaria_token, data);
			}
		}
		
			@Override
			public void LoginFail(boolean ischange, int code,
					String data) {
				// On failure the coded toast appears first, then the shared fail dialog, which is
				// told whether this was an account switch.
				if (mLoginFailDialog==null)
				{
					mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
				}
				Brasaria_Toast.makeText_ex(
						Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code),
						Toast.LENGTH_SHORT);
				mLoginFailDialog.show( ischange) ;
			}
		};

	
	/**
	 * Google sign-in results: success records type 1 both for this session and in the saved
	 * preference before the game is told.
	 */
	private Brasaria_GoogleLogin_Charging.Google_Login_callback mGoogleLib_Login_callback = new Brasaria_GoogleLogin_Charging.Google_Login_callback() {
		
		@Override
		public void LoginSuccess(boolean ischange, String token, String data,String nikename,String icon) {
			now_Login_type =UP_lOGIN_TYPE_GOOGLE;
			SetUp_Login_type(UP_lOGIN_TYPE_GOOGLE);
			if (ischange)
			{
				Brasaria_Statics.SwitchingLoginSuccess( token, data);
			}else
			{
				Brasaria_Statics.LoginSuccess( token, data);
			}
		}
		
		@Override
		public void LoginFail(boolean ischange, int code,String data) {
			// Restores the user's chosen locale before any dialog or toast strings are loaded, so
			// the messages below come out in that language.
			Locale userLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocale))
			{
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			
			// A failed switch offers retry or cancel; retry opens the change-login dialog through
			// mOnTipClickListener_changefail, and the error code is not shown.
			if (ischange)
			{
				Brasaria_US_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_ReminderBox(
						Brasaria_Entry_Model.mActivity, 
		                false,
		                Brasaria_GetResId
		                        .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
		                Brasaria_GetResId
		                        .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancelgame"),
		                Brasaria_GetResId
		                        .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail"),
		                        mOnTipClickListener_changefail);
				mBrasaria_US_ReminderBox.show();
			}else
			{
				if (mLoginFailDialog==null)
				{
					mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
				}
				Brasaria_Toast.makeText_ex(
						Brasaria_Statics.GetToast_Ucenter(Brasaria_Entry_Model.mActivity, code),
						Toast.LENGTH_SHORT);
				mLoginFailDialog.show( ischange) ;
			}
		}
	};
    /**
     * Shared by the Google and Facebook switch-failure boxes: confirm lets the user pick another
     * login method, and cancel only closes the box.
     */
    private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_changefail =new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {
		
		@Override
		public void onClickConfirm() {
			Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(
    				Brasaria_Entry_Model.mActivity);
			mBrasaria_US_ChangeLogin.show();
		}
		
		@Override
		public void onClickCancel() {
			
		}
	};
	/**
	 * Returns the billing helper, which stays null until Init has run.
	 */
	public static Brasaria_Google_Charging getGoogle() {
		return mBrasaria_Google_Charging;
	}
	/**
	 * Facebook login results: success records type 2 for this session and in the saved preference
	 * before reporting to the game.
	 */
	private Brasaria_FBLogin_Charging.FBLib_Login_callback mFBLib_Login_callback = new  Brasaria_FBLogin_Charging.FBLib_Login_callback() {
		
		@Override
		public void LoginSuccess(boolean ISChange , String brasaria_token, String data) {
			now_Login_type =UP_lOGIN_TYPE_FB;
			SetUp_Login_type(UP_lOGIN_TYPE_FB);
			if (ISChange)
			{
				Brasaria_Statics.SwitchingLoginSuccess( brasaria_token, data);
			}else
			{
				Brasaria_Statics.LoginSuccess( brasaria_token, data);
			}
		}
		
		@Override
		public void LoginFail(boolean ISChange , int code,String data) {
			Locale userLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocale))
			{
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			if (ISChange)
			{
				// Looks up a per-code message: code 1002 becomes resource name
				// "brasaria_ucenter_1002". Only a positive id replaces the generic change-login
				// failure text.
				int ErrorCodeID = Brasaria_GetResId
                        .GetId(Brasaria_Entry_Model.mActivity,"brasaria_ucenter_" + code, "string");
				String errorMsg = Brasaria_GetResId
                        .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
				if (ErrorCodeID>0)
				{
					errorMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
				}
				Brasaria_US_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_ReminderBox(
						Brasaria_Entry_Model.mActivity, 
		                false,
		                Brasaria_GetResId
		                        .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
		                Brasaria_GetResId
		                        .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancelgame"),
		                        errorMsg,
		                        mOnTipClickListener_changefail);
				mBrasaria_US_ReminderBox.show();
			}else
			{
				// Same per-code lookup as the switch branch, but here the text goes into a toast;
				// for example, code 1002 with no "brasaria_ucenter_1002" string falls back to the
				// generic change-login failure text.
				int ErrorCodeID = Brasaria_GetResId
	                    .GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
				String errorMsg = Brasaria_GetResId
	                    .GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_changelogin_fail");
				if (ErrorCodeID>0)
				{
					errorMsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
				}

				if (mLoginFailDialog==null)
				{
					mLoginFailDialog = new Brasaria_US_Loginfail(Brasaria_Entry_Model.mActivity);
				}
				Brasaria_Toast.makeText_ex(errorMsg,
						Toast.LENGTH_SHORT);
				mLoginFailDialog.show( ISChange) ;
			}
			
		}
	};

	/**
	 * Creates the login and pay helpers, wires each one's callback and reads the stored login type
	 * and metadata flags before the game is told that init succeeded, so a game that logs in or
	 * pays from that callback takes the right path.
	 */
	@Override
	public void Init() {

		mBrasaria_FB_Charging = new Brasaria_FBLogin_Charging();
		mBrasaria_Google_Charging = new Brasaria_Google_Charging();
		mBrasaria_GoogleLib_Login=new Brasaria_GoogleLogin_Charging();
		mBrasaria_QuickLogin_Charging=new Brasaria_QuickLogin_Charging();
		// Init is called on the Facebook, billing and Google sign-in helpers; the quick-login
		// helper only gets its callback.
		mBrasaria_FB_Charging.Init();
		mBrasaria_Google_Charging.Init();
		mBrasaria_GoogleLib_Login.init();
		
		mBrasaria_FB_Charging.SetLoginCallback(mFBLib_Login_callback);
		mBrasaria_GoogleLib_Login.SetLoginCallback(mGoogleLib_Login_callback);
		mBrasaria_QuickLogin_Charging.SetLoginCallback(mQuickLib_Login_callback);
		
		// getInt returns 0 when nothing was saved, so a first launch logs in through quick login.
		up_Login_type = Brasaria_Entry_Model.mActivity.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)	.getInt(UP_lOGIN_KEY, 0);
		Logs.i("info", "up_Login_type  === "+ up_Login_type);
		
		// If the app has no meta-data, reading it throws and the catch resets mHideBindSwitchFlag
		// to false; mHidePayBindAccount keeps the value it had.
		try{
			ApplicationInfo appInfo; 
			appInfo =Brasaria_Entry_Model.mActivity.getPackageManager()
			        .getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(),  
			                PackageManager.GET_META_DATA); 
			        mHideBindSwitchFlag = appInfo.metaData.getBoolean("hideBindSwitch");
			  
			        mHidePayBindAccount = appInfo.metaData.getBoolean("hidePayBindAccount");
			
			
			} catch(Exception e){ 
				mHideBindSwitchFlag = false;
			} 
		Logs.i("info", "us mHideBindSwitchFlag = "+ mHideBindSwitchFlag);
		
		// Runs last, so every helper, callback and flag is ready before the game reacts to init.
		Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
	}

	/**
	 * Summarises the user's bindings as 0 for none, a null list or a parse error, 1 for one
	 * binding with platform "0330", 2 for one binding with any other platform, and 3 for two or
	 * more; for example, [{"binddingPlatformId":"0231"}] gives 2.
	 */
	public static int CheckAccountBind(){

		int UsType = 0;
		JSONArray UserBinddingInfo = Brasaria_Entry_Model.getInstance().userInfo.getUserBinddingInfo();
		if (UserBinddingInfo != null) {
			Logs.i("info", "CheckAccountBind  UserBinddingInfo = "+ UserBinddingInfo);
			try {
				int length = UserBinddingInfo.length();
				if (length == 0) {
					UsType = 0;
				} else if (length == 1) {
					JSONObject UserBinddingInfoJsonobj = UserBinddingInfo
							.getJSONObject(0);
				
						if (
								UserBinddingInfoJsonobj.getString("binddingPlatformId")
										.equals("0330")) {
							UsType = 1;
						} else {
							UsType = 2;
						}
					
				} else {
					UsType = 3;
				}

			} catch (Exception e) {
				Logs.i("info", "CheckAccountBind e ="+e);
				UsType = 0;
			}
		}
		return UsType;
	}
	/**
	 * True only when user info exists and its platform id equals "0231"; a missing or empty id
	 * gives false.
	 */
	public static boolean CheckLoginTypeIsFB(){
		boolean isFB = false;
		
		if (Brasaria_Entry_Model.getInstance().userInfo != null && !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId())) {
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId().equals("0231")) {
				isFB = true;
			}
		}
		
		return isFB;
	}
	/**
	 * True only when user info exists and its platform id equals "0330", the same id
	 * CheckAccountBind treats as code 1.
	 */
	public static boolean CheckLoginTypeIsGoogle(){
		boolean isGoo = false;
		
		if (Brasaria_Entry_Model.getInstance().userInfo != null && !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId())) {
			if (Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId().equals("0330")) {
				isGoo = true;
			}
		}
		
		return isGoo;
	}
	/**
	 * commit writes synchronously before the field is updated, so the type is already on disk when
	 * the next Init reads it.
	 */
	public static void SetUp_Login_type(int type)
	{
		SharedPreferences mPreferences = Brasaria_Entry_Model.mActivity.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putInt(UP_lOGIN_KEY, type);
		mEditor.commit();
		up_Login_type=type;
	}
	/**
	 * Returns false only when billing has not been created. With bind type 0 or 1, a platform id
	 * other than "0231" and both hide flags false, the bind dialog is shown and true is returned
	 * with no purchase started; for example, one "0330" binding on a Google login gives the
	 * dialog.
	 */
	@Override	
	public boolean Pay() {
		
		if (mBrasaria_Google_Charging == null) {
			return false;
		}
		if (!mHidePayBindAccount)
		{
			int bindType = Brasaria_FBPlay_Charging.CheckAccountBind();

			if (bindType == 0 || bindType == 1 ) {
				
				if (!Brasaria_FBPlay_Charging.CheckLoginTypeIsFB()&&!mHideBindSwitchFlag) {
					
					Brasaria_US_BindingFB_Pay mBrasaria_US_BindingFB_Pay = new Brasaria_US_BindingFB_Pay(
							Brasaria_Entry_Model.mActivity);
					mBrasaria_US_BindingFB_Pay.show();
					return true;
				}
			} 
		}
		
		return mBrasaria_Google_Charging.Pay();
	}

	/**
	 * Chooses the provider from the saved login type, clears Brasaria_Statics.IsExecute after
	 * starting it, and always returns true; the result arrives later through the callbacks.
	 */
	@Override
	public boolean Login() {
		 if(up_Login_type==UP_lOGIN_TYPE_BRASARIA){
	         mBrasaria_QuickLogin_Charging.Login();
	        }else if(up_Login_type==UP_lOGIN_TYPE_GOOGLE){
	        	mBrasaria_GoogleLib_Login.google_login();
	        }else{
	        	mBrasaria_FB_Charging.Login();
	        	
	        }
		Brasaria_Statics.IsExecute = false;
		return true;
	}

	/**
	 * Only the Facebook and billing helpers are told; the sign-in and quick-login helpers are not.
	 */
	@Override
	public void Destroyed() {
		mBrasaria_FB_Charging.Destroyed();
		mBrasaria_Google_Charging.Destroyed();
	}

	@Override
	public void SwitchAccount() {
		
	}
	/**
	 * Opens the user center only when a user id is present.
	 */
	@Override
	public void Goto_UserCenter() {
		Logs.i("info", Log+" Goto_UserCenterGoto_UserCenter "+ " ");
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_US_UserCenter mBrasaria_US_UserCenter = new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity);
			mBrasaria_US_UserCenter.show();
		}
	}
	/**
	 * Does nothing without a user id; any login type other than Facebook, quick login included,
	 * leads to a Google sign-out.
	 */
	@Override
	public void logout() {
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			if (now_Login_type ==UP_lOGIN_TYPE_FB) {		
				mBrasaria_FB_Charging.logout();
			}else {
				
				mBrasaria_GoogleLib_Login.google_signOut();	
			}
		}
	}

	/**
	 * Order data is parsed only by the billing helper.
	 */
	@Override
	public boolean Analysis_ChargrInfo(JSONObject data) {
		return mBrasaria_Google_Charging.Analysis_ChargrInfo( data);
		
	}

	@Override
	public String GetEnableInterface() {
		return Brasaria_Statics.GetEnableInterface(true, false, true);
	}

	@Override
	public void ShowFloatFrame() {
		
		
	}

	@Override
	public void CloseFloatFrame() {
		
	}
	/**
	 * The Facebook, billing and Google sign-in helpers all see onStart; only billing sees
	 * onResume.
	 */
	@Override
	public void onStart() {
		mBrasaria_Google_Charging.onStart();
		mBrasaria_FB_Charging.onStart();
		mBrasaria_GoogleLib_Login.onStart();
	}

	@Override
	public void onResume() {
		mBrasaria_Google_Charging.onResume();
		
	}

	/**
	 * The null check lets this run even if Init has not yet created the billing helper.
	 */
	@Override
	public void onPause() {
		Logs.i("info", Log+" onPause = "+" ");
		if (mBrasaria_Google_Charging!=null)
	    	mBrasaria_Google_Charging.onPause();

	}

	/**
	 * Billing is null-checked, but the sign-in helper is called directly, so it must exist by
	 * then.
	 */
	@Override
	public void onStop() {
	if (mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onStop();
		mBrasaria_GoogleLib_Login.onStop();
	}

	@Override
	public void onRestart() {
		if (mBrasaria_Google_Charging!=null)
	    	mBrasaria_Google_Charging.onRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mBrasaria_Google_Charging!=null)
			mBrasaria_Google_Charging.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean Exit() {
		
		return false;
	}

	/**
	 * Routes a command named by data[0], which is read without a check, so at least one element is
	 * required. Only the SkuDetails queries return the helper's answer; every other path,
	 * including unknown commands, returns "".
	 */
	@Override
	public String Channel_Spreads(String... data) {
		
		Logs.i("info", "Base_Charging Channel_Spreads data ="+data[0]);
		if (data[0].equals("ExitConfirm")) {
			
			return "";
		}else if (data[0].equals("SkuDetails") ||data[0].equals("SubsSkuDetails")) {
			if (mBrasaria_Google_Charging == null) {
				return "";
			}
			return mBrasaria_Google_Charging.Channel_Spreads(data);
		}else 	if (data[0].equals("CheckGooglePreRegistrationCode")) {
			mBrasaria_Google_Charging.Channel_Spreads(data);
		}else if (data[0].equals("ConsumeGooglePreRegistrationCode")) {
			mBrasaria_Google_Charging.Channel_Spreads(data);
		}else if (data[0].equals("QueryInventoryPurchase")) {
			mBrasaria_Google_Charging.Channel_Spreads(data);
		}else if (data[0].equals("CheckGooglePromotionCode")|| data[0].equals("CheckGooglePointsCode")|| data[0].equals("CheckGoogleEapCode")) {
			mBrasaria_Google_Charging.Channel_Spreads(data);
		}else if (data[0].startsWith("GoogleAchievements")) {
			if (mBrasaria_GoogleLib_Login == null) {
				return "";
			}
			mBrasaria_GoogleLib_Login.Channel_Spreads(data);
		}else if (data[0].equals("Login")|| data[0].equals("share")|| data[0].equals("PhotoShare")|| data[0].equals("GetFriendInfo")|| data[0].equals("Friend_Invitation")
				|| data[0].equals("FB_GetFriendList")
				|| data[0].equals("FB_GetFriendList_taggable")
				|| data[0].equals("FB_GetFriendList_invitable")
				|| data[0].equals("FB_GetFriendList_next")
				|| data[0].equals("FB_GetFriendList_previous")
				|| data[0].equals("FB_GetFriendList_after")
				|| data[0].equals("FB_GetFriendList_invitable_after")
				|| data[0].equals("FB_GetFriendList_before")
				|| data[0].equals("FB_GetFriendList_invitable_before")
				
				) {
			// For example, bind type 1 on a Google login leads to the bind dialog, which receives
			// the original command data.
			int bindType = Brasaria_FBPlay_Charging.CheckAccountBind();

			// Facebook features need a bound or logged-in Facebook account; otherwise ask to bind first
			if (bindType == 2 || bindType == 3 ||Brasaria_FBPlay_Charging.CheckLoginTypeIsFB()) {
				if (mBrasaria_FB_Charging == null) {
					return "";
				}
				mBrasaria_FB_Charging.Channel_Spreads(data);
			}else {
				Brasaria_US_BindingFB_Spreads mBrasaria_US_BindingFB_Spreads = new Brasaria_US_BindingFB_Spreads(Brasaria_Entry_Model.mActivity);
				mBrasaria_US_BindingFB_Spreads.show(data);
			
			}
		}
		
		return "";
	}

	/**
	 * The two sign-in request codes go only to the Google sign-in helper; every other result is
	 * passed to both the Facebook and the billing helpers.
	 */
	@Override
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data) {
		if (Brasaria_GoogleLib_Login.RC_SIGN_IN == requestCode) {
			if (mBrasaria_GoogleLib_Login != null) {
				mBrasaria_GoogleLib_Login.onActivityResult(requestCode, resultCode, data);
			}
		}else if (Brasaria_GoogleLib_Login.RC_SIGN_IN_Silently == requestCode) {
			if (mBrasaria_GoogleLib_Login != null) {
				mBrasaria_GoogleLib_Login.onActivityResult(requestCode, resultCode, data);
			}
		}else {
			if (mBrasaria_FB_Charging != null) {
				mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
			}
			if (mBrasaria_Google_Charging !=null) {
				mBrasaria_Google_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);	
			}
		}
	}

	/**
	 * Goes straight to the Facebook helper, without the binding check that Channel_Spreads applies
	 * to "share".
	 */
	@Override
	public void GoSnsShare(int thirdType, String shareTitle, String shareContent,
			String shareLocalImgPath, String shareNetUrl) {
		mBrasaria_FB_Charging.GoSnsShare(thirdType,
				shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
	}
	
	/**
	 * Reports the outcome of binding an account, with a code and message on failure.
	 */
	public interface OnBindCompleteListener {
		void onComplete_Fail(int code, String msg);

		void onComplete_Success();
	}
	
}
