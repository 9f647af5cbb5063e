/*
 * Modal tip box with a confirm button and an optional cancel button; the choice is passed to the
 * listener given at construction. Texts and options are stored when the box is built and applied
 * to the layout in onCreate. Back, menu and search are swallowed, so only a button closes the box.
 * It behaves like Brasaria_US_New_ReminderBox but inflates its own layout and uses its own
 * listener type.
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

public class Brasaria_US_ReminderBox extends Dialog{
	
	private Context mContext;
	
	private boolean mHideCancel;
	private String mTipText;
	private String mConfirmText;
	private String mCancelText;
	/**
	 * Must be non-null, because both buttons call it without a check.
	 */
	private Brasaria_USReminderBox_OnTipClickListener mOnTipClickListener;
	
	public Brasaria_US_ReminderBox(
			Context context,
			boolean hidecancel,
			String confirm,
			String cancel,
			String tiptext,
			Brasaria_USReminderBox_OnTipClickListener ClickListener
			) {
		super(context, Brasaria_GetResId.GetId(context,"brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		this.mHideCancel = hidecancel;
		this.mConfirmText = confirm;
		this.mCancelText = cancel;		
		this.mTipText = tiptext;
		this.mOnTipClickListener = ClickListener;
		
		// Repeated in onCreate. Together with the key handling, this leaves the buttons as the
		// only way to close the box.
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
		
		this.setContentView(Brasaria_GetResId.GetId(mContext,"brasaria_us_reminderbox", "layout"));
		
		setCanceledOnTouchOutside(false);
		
		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminderbox_confirm", "id"));
		// When the text is null, the button keeps its label from the layout.
		if(mConfirmText!=null){
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The dismiss comes before the callback, so the callback runs with this box
	        	// already closed.
	        	Brasaria_US_ReminderBox.this.dismiss();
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
	        	Brasaria_US_ReminderBox.this.dismiss();
	        	mOnTipClickListener.onClickCancel();
	        }
	    });
		if(mHideCancel){
			cancel.setVisibility(View.GONE);
		}
		
		TextView view = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_reminder", "id"));
		// The tip text is set in every case; a null tip shows empty text.
		view.setText(mTipText);
	}
	


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		  Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
			// Every action of these three keys is consumed, so back never reaches Dialog's cancel.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			return super.dispatchKeyEvent(event);
	}
	
	
	public interface Brasaria_USReminderBox_OnTipClickListener{
		void onClickConfirm();
		
		void onClickCancel();
	}
}
