/*
 * Shows a chooser for switching between Facebook and Google login, with a close button. The FB
 * button dismisses the dialog, switches the FB account and signs Google out with the no-callback
 * call when a Google login object exists. The Google button records Google as the login type, logs
 * FB out when its instance exists, and then signs Google out. The close button and the back key
 * only dismiss.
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
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * 账号切换选择类
 */
public class Brasaria_US_ChangeLogin extends Dialog implements View.OnClickListener{
	private static final String Log_Tag = "Brasaria_US_ChangeLogin  ==>";
	private Context mContext;
	private Button mLogin_fb,mLogin_Google;
	private ImageView mClose_Btn;
	
	public Brasaria_US_ChangeLogin(Context context) {
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle","style"));
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside taps are ignored, so only the buttons or the back key close the dialog.
		setCanceledOnTouchOutside(false);
		Logs.i("info", Log_Tag+"onCreate ");
		// Refreshes the entry activity's locale before inflating, so the chooser's labels follow
		// the user's locale.
		Locale userLocal =  Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		setContentView(Brasaria_GetResId.GetId(mContext,"brasaria_us_changelogin","layout"));
		mLogin_fb = (Button) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_changelogin_fb","id"));
		mLogin_Google = (Button) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_changelogin_google","id"));
		mLogin_fb.setOnClickListener(this);
		mLogin_Google.setOnClickListener(this);
		mClose_Btn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_us_usercenter_close_btn","id"));;
		mClose_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch dismisses first. The FB branch leaves the login type unchanged here, while
		// the Google branch sets it.
		if(v == mLogin_fb){
			dismiss();
			//登出第三方的
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.SwitchAccount();
			if (Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login != null) {
				// Signs Google out with the _nocallback form, unlike the plain google_signOut in
				// the Google branch.
				Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.google_signOut_nocallback();
			}
		}else if(v == mLogin_Google){
			dismiss();
			// The login type is set to Google before either sign-out runs.
			Brasaria_FBPlay_Charging.SetUp_Login_type(Brasaria_FBPlay_Charging.UP_lOGIN_TYPE_GOOGLE);
			if (Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null) {
				Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.brasaria_logout();
			}
			// FB is logged out first; this Google sign-out comes last.
			Brasaria_FBPlay_Charging.mBrasaria_GoogleLib_Login.google_signOut();
		}else if(v == mClose_Btn){
			dismiss();
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back acts at ACTION_UP by dismissing only, with nothing chained after it. Its down and
		// repeat events, like menu and search, are consumed.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				dismiss();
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
		// Only other keys fall through to Dialog's default handling.
		return super.dispatchKeyEvent(event);
	}
}
