/*
 * A no-title dialog that first brings the app's locale in line with the one Brasaria_LocaleUtils
 * returns for the user, then shows the user id with bind, switch and close controls. Every click
 * dismisses the dialog before acting. Bind opens the bind-account dialog, switch chooses between
 * the bind-Facebook dialog and the plain switch dialog, and close only dismisses.
 */
package brasaria.android.channels.USLoginUi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * 用户中心: shows the account and offers binding it or switching to another account. Unless
 * hideBindSwitch is set, an account with no Facebook binding or login is asked to bind Facebook
 * before it switches, as Pay asks before paying.
 */
public class Brasaria_US_UserCenter extends Dialog implements View.OnClickListener {
	private static final String Log_Tag = "Brasaria_US_UserCenter  ==>";
	private Context mContext;
	private Button mBind_Btn, mSwitch_Btn;
	private ImageView mClose_Btn;

	public Brasaria_US_UserCenter(Context context) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag + "onCreate ");
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		// This runs before setContentView, so the layout is inflated after any locale change.
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		// Layout and view ids are looked up by name through Brasaria_GetResId, so a renamed
		// resource fails at run time rather than at compile time.
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter", "layout"));
		((TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_username", "id")))
				.setText(Brasaria_Entry_Model.getInstance().userInfo.getUserID());
		mBind_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_bind", "id"));
		mSwitch_Btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_switch", "id"));
		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_usercenter_close_btn", "id"));
		mBind_Btn.setOnClickListener(this);
		mSwitch_Btn.setOnClickListener(this);
		mClose_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means each follow-up dialog opens with this one gone, and the close
		// button needs no branch of its own.
		dismiss();
		if (v == mBind_Btn) {
			new Brasaria_US_Ucenter_BindAccount(Brasaria_Entry_Model.mActivity).show();
		} else if (v == mSwitch_Btn) {
			// Only CheckAccountBind results 0 and 1 lead to the bind-Facebook dialog, and only
			// when the login is not Facebook and mHideBindSwitchFlag is unset; every other case
			// opens the plain switch dialog.
			int bindType = Brasaria_FBPlay_Charging.CheckAccountBind();
			if ((bindType == 0 || bindType == 1) && !Brasaria_FBPlay_Charging.CheckLoginTypeIsFB()
					&& !Brasaria_FBPlay_Charging.mHideBindSwitchFlag) {
				new Brasaria_US_BindingFB_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
			} else {
				new Brasaria_US_ChangeLogin(Brasaria_Entry_Model.mActivity).show();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes on release; back, menu and search are consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
