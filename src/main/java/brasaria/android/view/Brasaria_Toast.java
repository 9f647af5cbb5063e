/*
 * Shows a toast through Brasaria_Loading.runOnUi, so a call from a worker thread is posted to the
 * main thread. makeText_ex uses the activity that Init stored.
 */
package brasaria.android.view;

import android.content.Context;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * Toasts that may be asked for from any thread.
 */
public class Brasaria_Toast {

	public static void makeText(final Context context, final String text, final int duration) {
		Brasaria_Loading.runOnUi(new Runnable() {
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void makeText_ex(String text, int duration) {
		makeText(Brasaria_Entry_Model.mActivity, text, duration);
	}
}
