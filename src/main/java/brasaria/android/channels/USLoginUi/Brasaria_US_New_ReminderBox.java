/*
 * Shows a modal tip with a confirm button and an optional cancel button, and reports which button
 * was pressed to a listener the caller supplies. The constructor stores the texts and options, and
 * onCreate inflates the layout and binds them. Key handling stops back, menu and search from
 * closing the box, so the only way out is a button.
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

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_New_ReminderBox extends Dialog{
	
	private Context mContext;
	
	private String mTipText;
	private String mConfirmText;
	private String mCancelText;
	private boolean mHideCancel;
	/**
	 * Both button handlers call this without a check, so it must be non-null.
	 */
	private Brasaria_New_USReminderBox_OnTipClickListener mOnTipClickListener;
	
	public Brasaria_US_New_ReminderBox(
			Context context,
			boolean hidecancel,
			String confirm,
			String cancel,
			String tiptext,
			Brasaria_New_USReminderBox_OnTipClickListener ClickListener
			) {
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle", "style"));
		this.mContext = context;

		this.mHideCancel =hidecancel;
		this.mConfirmText = confirm;
		this.mCancelText = cancel;		
		this.mTipText = tiptext;
		this.mOnTipClickListener = ClickListener;
		
		// Set here and again in onCreate. Since back is also blocked, taps outside the box cannot
		// dismiss it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//使用国际化，本地化设置生效
		Locale userLocal = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);	
		boolean isVerEntry = Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, userLocal);	
		if(isVerEntry){
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		
		this.setContentView(Brasaria_GetResId.GetId(mContext,"brasaria_us_new_reminderbox", "layout"));
		
		setCanceledOnTouchOutside(false);
		
		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminderbox_confirm", "id"));
		// A null label keeps the text the layout gives the button; the same holds for the cancel
		// text.
		if(mConfirmText!=null){
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The box is dismissed before the listener runs, so the listener can open another
	        	// dialog straight away.
	        	Brasaria_US_New_ReminderBox.this.dismiss();
	        	mOnTipClickListener.onClickConfirm();
	        }
	    });
		
		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminderbox_cancel", "id"));
		if(mCancelText!=null){
			cancel.setText(mCancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {                                       
	        	Brasaria_US_New_ReminderBox.this.dismiss();
	        	mOnTipClickListener.onClickCancel();
	        }
	    });
		// GONE means the cancel button takes no space; its listener stays attached but the button
		// cannot be clicked.
		if(mHideCancel){
			cancel.setVisibility(View.GONE);
		}
		
		TextView view = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminder", "id"));
		view.setText(mTipText);
	}
	


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		  Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
			// Consumed on every action, down and up alike, so Dialog's default back handling never
			// cancels the box.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			return super.dispatchKeyEvent(event);
	}
	
	
	public interface Brasaria_New_USReminderBox_OnTipClickListener{
		void onClickConfirm();
		
		void onClickCancel();
	}
}
