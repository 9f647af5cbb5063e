/*
 * Shows a dialog that asks the user to bind a Facebook account before paying, then always
 * continues to Google payment. The bind button and the retry action both start binding through the
 * shared static FB charging object, and both report into one listener. On success the listener
 * records FB as the login type and shows a reminder whose confirm starts payment. On failure it
 * shows a retry/cancel reminder whose text comes from the error code. The close button, the back
 * key and cancel-after-failure each dismiss the dialog and call Pay.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * 绑定FB类.
 */
public class Brasaria_US_BindingFB_Pay extends Dialog implements View.OnClickListener{
	private static final String Log_Tag = "Brasaria_US_BindingFB_Pay  ==>";
	private Context mContext;
	private Button mBing_Btn;
	private ImageView mClose_Btn;
	
	public Brasaria_US_BindingFB_Pay(Context context) {
		// The theme and every view id are looked up at runtime by resource name and type through
		// GetId, not by compile-time constants.
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle","style"));
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside taps cannot dismiss the dialog, so it only closes through the close button, the
		// back key or a bind outcome.
		setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag+"onCreate ");
		// Refreshes the entry activity's locale before inflating, so the layout's strings follow
		// the user's locale when it differs from the current one.
		Locale userLocal =  Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext,"brasaria_us_bindingfb_pay","layout"));
		mBing_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_bing_btn","id"));
		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_usercenter_close_btn","id"));;
		mBing_Btn.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity with the two views stored in onCreate; clicks from any other view
		// are ignored.
		if(v == mBing_Btn){
			// The dialog stays open while binding runs; the result arrives later on
			// mOnBindCompleteListener.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
		}else if(v == mClose_Btn){
			// Closing gives up on binding but still goes on to Google payment.
			dismiss();
			Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Pay();
		}
		
	}
	
	/**
	 * The bind button and the retry action share this listener, so every attempt ends in the same
	 * success and failure handling.
	 */
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {
		
		@Override
		public void onComplete_Success() {
			// The login type is recorded before anything else on success.
			Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
			//绑定成功!
			dismiss();
			Locale userLocal =  Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			// The reminder is built on the entry activity, because this dialog has just been
			// dismissed.
			Brasaria_US_New_ReminderBox  mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(
					Brasaria_Entry_Model.mActivity, 
					true, 
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_confirm"), 
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"), 
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_bindingsuccess"),
					mOnTipClickListener_Success);
			mBrasaria_US_ReminderBox.show();
		}
		
		@Override
		public void onComplete_Fail(int code , String message) {
			Locale userLocal =  Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
				Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			//绑定失败!
			int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_ucenter_" + code, "string");
			String Remindermsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_binging_fail");
			if (ErrorCodeID > 0) {
				Remindermsg = Brasaria_Entry_Model.mActivity.getResources().getString(ErrorCodeID);
			}else{
				//错误码自己的
				String tipmessage = Brasaria_US_static.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, code);
				if (tipmessage != null) {
					Remindermsg = tipmessage;
				}
			}
			// This dialog is not dismissed on failure, so it stays behind the retry/cancel
			// reminder.
			Brasaria_US_ReminderBox  mBrasaria_US_ReminderBox = new Brasaria_US_ReminderBox(
					Brasaria_Entry_Model.mActivity, 
					false, 
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_retry"), 
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_string_cancel"), 
					Remindermsg,
					mOnTipClickListener_Fail);
			mBrasaria_US_ReminderBox.show();
		}
	};
	
	/**
	 * Confirm goes on to payment. Cancel does nothing, so no payment starts from that choice.
	 */
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
		
		@Override
		public void onClickConfirm() {
			Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Pay();
		}

		@Override
		public void onClickCancel() {
		}
	};
	
	private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {
		
		@Override
		public void onClickConfirm() {
			// A retry binds again with the same listener, so it can fail and show this reminder
			// again.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
		}

		@Override
		public void onClickCancel() {
			// Cancel ends the same way as the close button: dismiss, then Pay.
			dismiss();
			Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Pay();
		}
	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on only at ACTION_UP. Its down and repeat events are consumed below, so
		// the default Dialog back handling never runs; that handling would cancel the dialog
		// without starting payment.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				dismiss();
				Brasaria_FBPlay_Charging.mBrasaria_Google_Charging.Pay();
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				// 拦截搜索键／菜单键
				return true;
			}
		}
		if(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
		// Only keys other than back, menu and search reach the default handling.
		return super.dispatchKeyEvent(event);
	}
}
