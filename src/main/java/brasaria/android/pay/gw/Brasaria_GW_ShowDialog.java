package brasaria.android.pay.gw;

import android.app.Dialog;
import android.content.Context;

/**
 * A payment dialog that the purchase closes once the store's flow starts.
 */
public class Brasaria_GW_ShowDialog extends Dialog {

	public Brasaria_GW_ShowDialog(Context context) {
		super(context);
	}

	public void closeDialog() {
		dismiss();
	}
}
