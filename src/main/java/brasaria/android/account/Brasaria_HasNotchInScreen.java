/*
 * Reads the display cutout from the decor view's root window insets. Reports whether a cutout
 * exists and its top safe inset, or false and 0 when there is none.
 */
package brasaria.android.account;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The display cutout (notch) of the activity's window, from Android 9 on.
 */
public class Brasaria_HasNotchInScreen {

	private static DisplayCutout getCutout(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return null;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		// Root insets are null until the decor view is attached, so a call made before the window
		// shows reads as no notch.
		return insets == null ? null : insets.getDisplayCutout();
	}

	public static boolean hasNotchInScreen_CurrentState(Activity activity) {
		return getCutout(activity) != null;
	}

	/** 0 when unknown. */
	public static int getNotchPixelSize_height(Activity activity) {
		DisplayCutout cutout = getCutout(activity);
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}
}
