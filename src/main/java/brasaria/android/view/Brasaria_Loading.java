/*
 * A static field holds the current dialog. show_Loading closes any earlier dialog before building
 * a new one from resources found by name, and stop_Loading closes it and clears the field.
 * Brasaria_Toast also uses runOnUi.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * The one loading dialog of the SDK. Callable from any thread: off the UI thread the call is
 * posted to it, in order.
 */
public class Brasaria_Loading {

	/**
	 * Read and written only inside runnables that run on the main thread.
	 */
	private static Dialog mDialog;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void show_Loading(final Context context, final String msg, final boolean cancelable) {
		runOnUi(new Runnable() {
			public void run() {
				stop();
				// Style, layout and view ids are looked up by name in the application's package.
				mDialog = new Dialog(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
				mDialog.setContentView(Brasaria_GetResId.GetId(context, "brasaria_loading", "layout"));
				((TextView) mDialog.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loading_msg", "id"))).setText(msg);
				mDialog.setCancelable(cancelable);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		});
	}

	public static void stop_Loading() {
		runOnUi(new Runnable() {
			public void run() {
				stop();
			}
		});
	}

	private static void stop() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	static void runOnUi(Runnable r) {
		// On the main thread the work runs at once, ahead of anything already posted to the
		// handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}
}
