/*
 * Shows a short text tip as a floating window at the top of the screen and takes it down after a
 * delay. One shared instance from getInstance keeps the WindowManager, the attached view and a
 * Handler. Show inflates the layout, sets the tip text, adds the view and schedules Close. Close
 * needs the same WindowManager that added the view, so the two are kept as fields and cleared
 * together.
 */
package brasaria.android.channels.GoogleLogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import brasaria.android.account.Brasaria_HasNotchInScreen;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_GoogleAchievements_FloatFrame {
	/**
	 * Default top offset, in pixels, for landscape or when no notch is reported.
	 */
	private static final int FloatFrame_TOP = 25;
	/**
	 * Created on the first getInstance call; the Handler is bound to that thread's Looper, so the
	 * delayed close runs there.
	 */
	private static Brasaria_GoogleAchievements_FloatFrame mBrasaria_ShowFloatFrame;
	private WindowManager mWindowManager;
	private AnimationSet mAnimationSet;
	private LayoutParams mLayoutParams;
	private View WelcomeView;
	private final Handler mHandler = new Handler();

	public static Brasaria_GoogleAchievements_FloatFrame getInstance() {
		if (mBrasaria_ShowFloatFrame == null)
			mBrasaria_ShowFloatFrame = new Brasaria_GoogleAchievements_FloatFrame();
		return mBrasaria_ShowFloatFrame;
	}
	public void Show(Activity context, String tipName) {
		// Tips shown through the public entry close after 3 seconds.
		Show(context, 3, tipName);
	}

	private void Show(Activity context, int times, String tipName) {
		// Remove any tip still attached, and its pending close, before replacing mWindowManager and
		// WelcomeView. Otherwise the old view would stay on screen with nothing left to remove it.
		Close();
		// Drops an earlier timer; without this, a close scheduled for the previous tip would take
		// this new one down early.
		mHandler.removeCallbacksAndMessages(null);
		// Close the tip automatically after the given number of seconds
		if (times > 0) {
			// For times = 3 the delay is 3 * 1000 = 3000 ms; zero or less leaves the tip up until
			// Close or the next Show.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Close();
				}
			}, times * 1000);
		}

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		mAnimationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setStartOffset(0);
		mAnimationSet.addAnimation(alphaAnimation);

		mAnimationSet.setFillBefore(false);
		mAnimationSet.setFillAfter(true);
		

		LayoutInflater inflater = LayoutInflater.from(context);
		WelcomeView = inflater.inflate(
				Brasaria_GetResId.GetId(context, "brasaria_loginwelcome_bg", "layout"),
				null);
		TextView mTextView = (TextView) WelcomeView.findViewById(Brasaria_GetResId.GetId(
				context, "brasaria_ui_loginwelcome_tipname", "id"));
		mTextView.setText(tipName);
		mLayoutParams = new LayoutParams();
		mLayoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = LayoutParams.FILL_PARENT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.alpha = 0.90f;
		mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER;
		mLayoutParams.y = FloatFrameMarginTop();
		// Not focusable, so key input keeps going to the activity.
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		mWindowManager.addView(WelcomeView, mLayoutParams);
	}
	// In portrait mode on a notched screen, push the tip below the notch
	private int FloatFrameMarginTop() {
		int marginTop = FloatFrame_TOP;
		if (!Brasaria_Statics.IsLANDSCAPE()) {
			if (Brasaria_HasNotchInScreen
					.hasNotchInScreen_CurrentState(Brasaria_Entry_Model.mActivity)) {
				int height = Brasaria_HasNotchInScreen
						.getNotchPixelSize_height(Brasaria_Entry_Model.mActivity);
				// Example: in portrait, a notch reporting 80 gives 80 and a notch reporting 0
				// gives 90; landscape gives 25 whatever the notch.
				if (height <= 0) {
					marginTop = 90;
				} else {
					marginTop = height;
				}
			}
		}
		return marginTop;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public void Close() {
		// Acts only while a view is attached; clearing both fields makes a second call, such as
		// the timer after a manual close, do nothing.
		if (mWindowManager != null && WelcomeView != null) {
			mWindowManager.removeView(WelcomeView);
			WelcomeView = null;
			mWindowManager = null;
		}
	}
}
