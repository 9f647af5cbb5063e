/*
 * Callers pass the mode flag, the login payload and the nickname through show(boolean, ...), which
 * stores them before the dialog appears so onCreate can display the nickname. The bind button and
 * the failure box's retry both call BindAccount with one shared listener. A successful bind shows
 * a confirm box, and a failed one shows a retry box with a message chosen by error code. Each path
 * that ends the dialog dismisses it first, then passes the user token and TempData to LoginSuccess
 * or SwitchingLoginSuccess, chosen by ischange.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.USLoginUi.uitls.Brasaria_US_static;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * Dialog shown after login that offers binding through Brasaria_FBPlay_Charging. Skip, Back and
 * cancelling after a failed bind all dismiss it and report login success with the stored TempData.
 */
public class Brasaria_US_BindingFB extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Brasaria_US_BindingFB  ==>";
	/**
	 * Taken from the shared activity when the dialog object is built, not from the constructor
	 * argument; layout and view ids are resolved against it.
	 */
	private Context mContext = Brasaria_Entry_Model.mActivity;
	private TextView mUserName;
	private Button mSkip_Btn , mBing_Btn ;
	/**
	 * false reports LoginSuccess and true reports SwitchingLoginSuccess; it is set only through
	 * show(boolean, ...).
	 */
	private boolean ischange ;
	public static final int BindMobile_skip = 1 ;
	public static final int BindMobile_Fail = 2 ;
	public static final int BindMobile_Success = 3 ;
	private String TempData , UserNiceName ;
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {
		
		@Override
		public void onComplete_Success() {
			// Re-applies the user locale when needUpdateLocale reports a change, before any of the
			// box's strings are looked up.
			Locale userLocal = Brasaria_LocaleUtils
					.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(
					Brasaria_Entry_Model.mActivity, userLocal)) {
				Brasaria_LocaleUtils
						.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			Brasaria_US_New_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_New_ReminderBox(
					Brasaria_Entry_Model.mActivity,
					true,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_confirm"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_cancel"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_bindingsuccess"),
					mOnTipClickListener_Success);
			mBrasaria_US_ReminderBox.show();
			
		}
		
		@Override
		public void onComplete_Fail(int code, String message) {
			Locale userLocal = Brasaria_LocaleUtils
					.getUserLocale(Brasaria_Entry_Model.mActivity);
			if (Brasaria_LocaleUtils.needUpdateLocale(
					Brasaria_Entry_Model.mActivity, userLocal)) {
				Brasaria_LocaleUtils
						.updateEnterLocale(Brasaria_Entry_Model.mActivity);
			}
			// Prefer a localized message for the error code, then the user center table
			int ErrorCodeID = Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
					"brasaria_ucenter_" + code, "string");
			String Remindermsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
					"brasaria_us_ui_string_binging_fail");
			if (ErrorCodeID > 0) {
				Remindermsg = Brasaria_Entry_Model.mActivity
						.getResources().getString(ErrorCodeID);
			} else {
				String tipmessage = Brasaria_US_static
						.GetToast_Ucenter_us(Brasaria_Entry_Model.mActivity, code);
				if (tipmessage != null) {
					Remindermsg = tipmessage;
				}
			}
			Brasaria_US_ReminderBox mBrasaria_US_ReminderBox = new Brasaria_US_ReminderBox(
					Brasaria_Entry_Model.mActivity,
					false,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_retry"),
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
							"brasaria_us_ui_string_cancel"),
					Remindermsg,
					mOnTipClickListener_Fail);
			mBrasaria_US_ReminderBox.show();
		}
	};
	private Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener_Success = new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
		
		@Override
		public void onClickConfirm() {
			
			// FB is recorded as the login type, and the dialog is dismissed and login reported
			// only once the user confirms the success box.
			Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
			dismiss();
			if (!ischange ){
				Brasaria_Statics.LoginSuccess(
						Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken(), TempData);
			}else{
				Brasaria_Statics.SwitchingLoginSuccess(
						Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken(), TempData);
			}
		}
		
		@Override
		public void onClickCancel() {
			
		}
	};
	private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {
		@Override
		public void onClickCancel() {
			dismiss();
			if (!ischange ){
				Brasaria_Statics.LoginSuccess(
						Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken(), TempData);
			}else{
				Brasaria_Statics.SwitchingLoginSuccess(
						Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken(), TempData);
			}
		}
		
		@Override
		public void onClickConfirm() {		
			// Retry starts a new bind with the same listener, so its result opens another success
			// or failure box.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
		}
	};

	public Brasaria_US_BindingFB(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindingfb", "layout"));
		this.setCanceledOnTouchOutside(false);
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		mUserName = (TextView) this.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_username", "id"));
		mSkip_Btn = (Button) this.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bing_skip_btn", "id"));
		mBing_Btn = (Button) this.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bing_btn", "id"));

		mSkip_Btn.setOnClickListener(this);
		mBing_Btn.setOnClickListener(this);
		// UserNiceName must already be set, so open the dialog with show(boolean, ...) rather than
		// plain show(); onCreate runs on the first show.
		mUserName.setText(UserNiceName);
		
	}


	public void show(boolean logintype, String value,String nikename ,String icon) {
		ischange = logintype;
		// TempData goes unchanged to whichever login callback ends the dialog.
		TempData = value;
		UserNiceName = nikename;
		show();
	}

	@Override
	public void onClick(View v) {
		if (v == mSkip_Btn) {
			dismiss();
			if (!ischange ){
				Brasaria_Statics.LoginSuccess(
						Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken(), TempData);
			}else{
				Brasaria_Statics.SwitchingLoginSuccess(
						Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken(), TempData);
			}			
		} else if (v == mBing_Btn) {
			// The dialog stays open while binding runs; the listener decides what follows.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
		}
	}

	// Back skips binding and finishes login; menu and search keys are swallowed
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = true;
		if (event.getAction() == KeyEvent.ACTION_UP){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				if (!ischange ){
					Brasaria_Statics.LoginSuccess(
							Brasaria_Entry_Model.getInstance().userInfo
							.getUserToken(), TempData);
				}else{
					Brasaria_Statics.SwitchingLoginSuccess(
							Brasaria_Entry_Model.getInstance().userInfo
							.getUserToken(), TempData);
				}
				return consumed;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return consumed;
			}
		}
		// Down and repeat events for back, search and menu are consumed too, so the base Dialog
		// never cancels itself; only the back key's up event acts.
		if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			return consumed;
		} else {
			consumed = super.dispatchKeyEvent(event);
			return consumed;
		}
	}

}
