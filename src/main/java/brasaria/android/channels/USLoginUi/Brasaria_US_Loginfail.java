/*
 * Offers a retry after a failed login: a dialog with no title and two buttons, one to retry with
 * Facebook and one with Google. The constructor signs out any Google session. show(boolean)
 * records whether the retry should be a fresh login or an account switch. A button click dismisses
 * the dialog and starts the matching Facebook or Google call, while back dismisses it and reports
 * the failure through Brasaria_Statics.LoginFail.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_Loginfail extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private LinearLayout mFBRetry;
	private LinearLayout mGoogleRetry;
	private static final String Log_Tag = "Brasaria_US_Loginfail  ==>";
	/**
	 * Only show(boolean) sets this. False makes a retry a plain login and true makes it an account
	 * switch; a plain show() keeps the last value, which is false on a new instance.
	 */
	private boolean ischange;

	public Brasaria_US_Loginfail(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
		//signout	
		if(Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login!=null){
			// Runs on each construction, before the dialog is shown, and only when the Google
			// helper exists; no callback follows the sign-out.
			Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.google_signOut_nocallback();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//can't cancel on touch outside
		setCanceledOnTouchOutside(false);

		Logs.i("info", Log_Tag + "onCreate ");

		//使用国际化，本地化设置生效
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);	
		// The locale check comes before setContentView, so the layout is inflated after any locale
		// update on the entry activity.
		boolean isVerEntry = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal);	
		if(isVerEntry){
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_loginfail",
				"layout"));
		mFBRetry = (LinearLayout) this
				.findViewById(Brasaria_GetResId.GetId(mContext,
						"brasaria_us_loginfiail_fbretry", "id"));
		mGoogleRetry = (LinearLayout) this
				.findViewById(Brasaria_GetResId.GetId(mContext,
						"brasaria_us_loginfiail_GCretry", "id"));
		mFBRetry.setOnClickListener(this);
		mGoogleRetry.setOnClickListener(this);
	}
	public void show(boolean type){
		ischange = type;
		super.show();
	}
	@Override
	public void onClick(View v) {
		if (v == mFBRetry) {
			// Dismissal comes first, so the login flow starts with this dialog closed. The
			// Facebook and Google helper fields must be non-null here, because they are used
			// without a check.
			dismiss();
				//调用FB接口login
			if(!ischange){
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.Login();
			}else{				
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.SwitchAccount();
			}
		} else if (v == mGoogleRetry) {
			dismiss();
			//调用Google接口login
			if(!ischange){
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.google_login();
			}else{
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.google_changelogin();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isconsumed = true;

		// Only the ACTION_UP of back acts: it dismisses the dialog and reports code 11 in both
		// modes. Menu and search are swallowed on every action, and the down or repeated phase of
		// back is consumed so it cannot reach Dialog's default handling.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Logs.i("info", Log_Tag + "KEYCODE_BACK ");
				dismiss();
				if(ischange){
					Brasaria_Statics.LoginFail(11);
				}else{
					Brasaria_Statics.LoginFail(11);
				}
				return isconsumed;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return isconsumed;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

				return isconsumed;
			}
		}

		isconsumed = super.dispatchKeyEvent(event);
		return isconsumed;
	}
}
