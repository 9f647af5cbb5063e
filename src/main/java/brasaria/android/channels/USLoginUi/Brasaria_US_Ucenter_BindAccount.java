/*
 * Lets the player bind the current account to Facebook or Google. onCreate reads the bind state
 * and the login type, and relabels any provider that is already bound. A click on an unbound
 * provider starts that provider's BindAccount with mOnBindCompleteListener. On success a reminder
 * box opens, and its confirm records the new login type, sends a spread event and closes this
 * dialog. On failure a box opens whose retry binds again and whose cancel returns to
 * Brasaria_US_UserCenter. The static mBindType holds the provider being bound, and the later
 * callbacks read it.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_Ucenter_BindAccount extends Dialog implements View.OnClickListener{
	
	private Context mContext;
	private ImageView mBackImage;
	private ImageView mCloseImage;
	private LinearLayout mFB_Binding_Btn;
	private LinearLayout mGoogle_Binding_Btn;
	private TextView mFB_Binding_Btn_msg;
	private TextView mGoogle_Binding_Btn_msg;
	/**
	 * Bind state from CheckAccountBind, read in onCreate and reused by onClick. Going by the
	 * checks below, 2 or 3 means Facebook is bound and 1 or 3 means Google is bound.
	 */
	private int mAccountBindType=0;
	private static final String Log_Tag="Brasaria_US_BindAccount  ==>";
	
	public static final int BindMobile_skip=1;
	public static final int BindMobile_Fail=2;
	public static final int BindMobile_Success = 3;
	public static final int UP_lOGIN_TYPE_GOOGLE = 1;
	
	public static final int UCENTER_BIND_TYPE_FACEBOOK = 0;
	public static final int UCENTER_BIND_TYPE_GOOGLE = 1;
	
	/**
	 * Static, so every instance shares one value. onCreate resets it to Facebook, and each bind
	 * click sets it before calling BindAccount so the completion and retry handlers act on the
	 * right provider.
	 */
	private static int mBindType = UCENTER_BIND_TYPE_FACEBOOK;

	
	public Brasaria_US_Ucenter_BindAccount(Context context) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		// Layout and strings are resolved against the entry activity, while the dialog's theme
		// comes from the context passed in.
		this.mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate ");
		setCanceledOnTouchOutside(false); 
		
		//使用国际化，本地化设置生效
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);	
		boolean isVerEntry = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal);	
		if(isVerEntry){
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount", "layout"));
		mCloseImage= (ImageView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount_close_btn", "id"));
		mBackImage= (ImageView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount_back_btn", "id"));
		mFB_Binding_Btn= (LinearLayout) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount_fb", "id"));
		mGoogle_Binding_Btn= (LinearLayout) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount_google", "id"));
		mFB_Binding_Btn_msg = (TextView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount_fb_msg", "id"));
		mGoogle_Binding_Btn_msg = (TextView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindaccount_google_msg", "id"));

		mGoogle_Binding_Btn.setOnClickListener(this);
		mFB_Binding_Btn.setOnClickListener(this);
		mCloseImage.setOnClickListener(this);
		mBackImage.setOnClickListener(this);
		
		//（ Facebook or Googleplay 是否绑定过  0没绑定过 1绑定Google 2绑定FB 3两个都绑定过）
		mAccountBindType = Brasaria_FBPlay_Charging.CheckAccountBind();
		// A provider counts as bound when the stored state says so or when the player is logged in
		// with it; only then is its label replaced with the bound text.
		if(mAccountBindType == 2 || mAccountBindType == 3 || Brasaria_FBPlay_Charging.CheckLoginTypeIsFB()){
			mFB_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_boundFb"));
		}
		if(mAccountBindType == 1 || mAccountBindType == 3 || Brasaria_FBPlay_Charging.CheckLoginTypeIsGoogle()){
			mGoogle_Binding_Btn_msg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_dialog_btn_boundGoogle"));
		}
		mBindType = UCENTER_BIND_TYPE_FACEBOOK;
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == mFB_Binding_Btn){
			//facebook绑定
			if(mAccountBindType !=0 && mAccountBindType != 1 || Brasaria_FBPlay_Charging.CheckLoginTypeIsFB()){
				this.dismiss();
			}else{
				mBindType = UCENTER_BIND_TYPE_FACEBOOK;
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
			}	
		}
		// This is a separate if rather than an else-if, so after the Facebook branch the remaining
		// checks still run but match nothing for that view.
		if(v == mGoogle_Binding_Btn){
			//google绑定
			if(mAccountBindType !=0 && mAccountBindType != 2 || Brasaria_FBPlay_Charging.CheckLoginTypeIsGoogle()){
				this.dismiss();
			}else{
				mBindType = UCENTER_BIND_TYPE_GOOGLE;
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.BindAccount(mOnBindCompleteListener);
			}
		}else if(v == mCloseImage){
			//关闭绑定
			this.dismiss();
		}else if(v == mBackImage){
			//跳转到用户中心
			this.dismiss();
			// The back arrow replaces this dialog with a new user-center dialog.
			Brasaria_US_UserCenter upc = new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity);
			upc.show();
		}
	}
	
	/**
	 * Both results build their reminder boxes on the entry activity, and each re-applies the
	 * locale first so the box text follows it.
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {
		@Override
		public void onComplete_Success() {
			//使用国际化，本地化设置生效
			Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);	
			boolean isVerEntry = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal);	
			if(isVerEntry){
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			
			// Cancel is hidden (true), so the success box offers confirm only.
			Brasaria_US_New_ReminderBox ReminderBox = new Brasaria_US_New_ReminderBox(
					Brasaria_Entry_Model.mActivity,
					true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_bindingsuccess"),
					mOnTipClickListener_Success
					);
			ReminderBox.show();
		}
		@Override
		public void onComplete_Fail(int code,String msg) {
			// 绑定失败
			//使用国际化，本地化设置生效
			Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);	
			boolean isVerEntry = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal);	
			if(isVerEntry){
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			
			// A localized string named after the code wins, for example code 9012 looks up
			// "brasaria_ucenter_9012". A result above 0 means that resource exists. Otherwise the
			// code table is used, and if that returns null the generic bind-fail text stays.
			int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_"+code,"string");
			// Starts as the generic failure text, which stays when neither a code resource nor the
			// code table gives a message.
			String Remindermsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_binging_fail");				
			
			//先优先本地化的错误信息
			if(ErrorCodeID > 0){
				Remindermsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
			}else{				
				//Google绑定时9012换为9013，以区分提示
				code = (code == 9012 && mBindType == UCENTER_BIND_TYPE_GOOGLE) ? 9013 : code;
				//获取对应错误码的提示信息
				String tipmessage = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, code);
				if(tipmessage != null){
					Remindermsg = tipmessage;
				}
			}
			
			// Cancel stays visible (false). Confirm, labelled retry, binds again with the same
			// provider, and cancel goes back to the user center.
			Brasaria_US_ReminderBox ReminderBox = new Brasaria_US_ReminderBox(
					Brasaria_Entry_Model.mActivity,
					false,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"),
					Remindermsg,
					mOnTipClickListener_Fail
					);
			ReminderBox.show();
		}	
	};
	
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
		@Override
		public void onClickConfirm() {
			if(mBindType == UCENTER_BIND_TYPE_FACEBOOK){
				// The login type recorded after a successful bind follows mBindType, and the
				// spread event is sent only when a callback is registered.
				Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "facebook");
				}
			}else if(mBindType == UCENTER_BIND_TYPE_GOOGLE){
				// Uses this class's own UP_lOGIN_TYPE_GOOGLE value of 1, while the Facebook branch
				// uses the constant from Brasaria_FBPlay_Charging.
				Brasaria_FBPlay_Charging.SetUp_Login_type(UP_lOGIN_TYPE_GOOGLE);
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Ucenter_BindAccount_Success", "google");
				}
			}
			// This bind dialog stays open behind the success box and closes only when confirm is
			// pressed.
			Brasaria_US_Ucenter_BindAccount.this.dismiss();
		}

		@Override
		public void onClickCancel() {
			//Do nothing
		}
	};

	private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {
		@Override
		public void onClickConfirm() {
			if(mBindType == UCENTER_BIND_TYPE_FACEBOOK){
				// Retry reuses the same completion listener, so the next result again shows a
				// success or failure box.
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
			}else if(mBindType == UCENTER_BIND_TYPE_GOOGLE){
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.BindAccount(mOnBindCompleteListener);
			}
		}

		@Override
		public void onClickCancel() {
			//绑定失败-点击取消的时候
			Brasaria_US_Ucenter_BindAccount.this.dismiss();
			// Closes this dialog, then opens a new user-center dialog.
			Brasaria_US_UserCenter upc = new Brasaria_US_UserCenter(Brasaria_Entry_Model.mActivity);
			upc.show();
		}
	};
	 
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isconsumed=true;		
		 // Back acts only on ACTION_UP and just dismisses, with no failure report. Menu and
		 // search, and the down or repeated phases of all three keys, are consumed and never reach
		 // Dialog.
		 if(event.getAction() == KeyEvent.ACTION_UP){	
			 if(event.getKeyCode()==KeyEvent.KEYCODE_BACK ){
				 this.dismiss();
				 return isconsumed;
			 }else if(event.getKeyCode()==KeyEvent.KEYCODE_MENU 
					 ||event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){		
				 return isconsumed;
			 }
		 }else if(event.getAction() ==KeyEvent.ACTION_DOWN ||event.getAction() == KeyEvent.ACTION_MULTIPLE){
			 if(event.getKeyCode()==KeyEvent.KEYCODE_BACK ||event.getKeyCode()==KeyEvent.KEYCODE_MENU 
					 ||event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){				
				 return isconsumed;
			 }
		 }
		 isconsumed = super.dispatchKeyEvent(event);
		return isconsumed;
	}

}
