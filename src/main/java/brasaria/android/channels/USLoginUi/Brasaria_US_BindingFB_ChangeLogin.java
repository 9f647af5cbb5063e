/*
 * Offers binding through Brasaria_FBPlay_Charging during the account switch flow. The bind button
 * and the failure box's retry call BindAccount with one shared listener. On success the listener
 * sets FB as the login type, dismisses this dialog and shows a confirm box. On failure this dialog
 * stays open under a retry box whose text is chosen by error code. The close button only
 * dismisses.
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
 * Variant used while switching accounts. Skip and Back lead to Brasaria_US_ChangeLogin, a
 * successful bind leads there after its confirm box, and no login success is reported from here.
 */
public class Brasaria_US_BindingFB_ChangeLogin extends Dialog implements
		View.OnClickListener {
	private static final String Log_Tag = "Brasaria_US_BindingFB_ChangeLogin  ==>";
	/**
	 * Taken from the shared activity when the object is built; layout and view ids are resolved
	 * against it, not against the constructor argument.
	 */
	private Context mContext = Brasaria_Entry_Model.mActivity;
	private ImageView mClose_Btn;
	private Button mSkip_Btn , mBing_Btn ;
	private Brasaria_FBPlay_Charging.OnBindCompleteListener mOnBindCompleteListener = new Brasaria_FBPlay_Charging.OnBindCompleteListener() {
		
		@Override
		public void onComplete_Success() {
			Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_FB);
			// The dialog is dismissed before the confirm box appears, so cancelling that box
			// leaves neither dialog on screen.
			dismiss();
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
			// A new switch dialog is built on each confirm.
			Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(
					Brasaria_Entry_Model.mActivity);
			mBrasaria_US_ChangeLogin.show();
			
		}
		
		@Override
		public void onClickCancel() {
			
		}
	};
	private Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener_Fail = new Brasaria_US_ReminderBox.Brasaria_USReminderBox_OnTipClickListener() {
		@Override
		public void onClickCancel() {
			
		}
		
		@Override
		public void onClickConfirm() {		
			// Retry rebinds with the same listener, so its result opens a fresh success or failure
			// box.
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
		}
	};

	public Brasaria_US_BindingFB_ChangeLogin(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindingchangelogin", "layout"));
		// Outside touches do not close it; only the buttons and the back key below do.
		this.setCanceledOnTouchOutside(false);
		Locale userLocal = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		mClose_Btn = (ImageView) this.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_us_usercenter_close_btn", "id"));
		// The cancel and confirm ids serve as the skip and bind buttons.
		mSkip_Btn = (Button) this.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindchange_cancel", "id"));
		mBing_Btn = (Button) this.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_us_bindchange_confirm", "id"));

		mSkip_Btn.setOnClickListener(this);
		mBing_Btn.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		if (v == mSkip_Btn) {
			dismiss();
			Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(
					Brasaria_Entry_Model.mActivity);
			mBrasaria_US_ChangeLogin.show();
		} else if (v == mBing_Btn) {
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.BindAccount(mOnBindCompleteListener);
			
		}else if (v == mClose_Btn){
			// Close dismisses without opening the switch dialog.
			dismiss();
		}
	}

	// Back skips binding and opens the account switch dialog; menu and search keys are swallowed
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = true;
		if (event.getAction() == KeyEvent.ACTION_UP){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				Brasaria_US_ChangeLogin mBrasaria_US_ChangeLogin = new Brasaria_US_ChangeLogin(
						Brasaria_Entry_Model.mActivity);
				mBrasaria_US_ChangeLogin.show();
				return consumed;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return consumed;
			}
		}
		// Down and repeat events for back, search and menu are consumed, so the base Dialog never
		// cancels itself; only the back key's up event opens the switch dialog.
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
