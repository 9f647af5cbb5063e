/*
 * A main-looper Handler that casts each message's obj to String and passes it to the callback set
 * last; messages that arrive while no callback is set are dropped.
 */
package brasaria.android.channels.Google;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings a worker thread's reply text (msg.obj) to the UI thread's callback.
 */
public class Brasaria_Google_Handler extends Handler {

	private Brasaria_HandlerCallBack mCallBack;

	public Brasaria_Google_Handler() {
		super(Looper.getMainLooper());
	}

	public void setHandlerCallback(Brasaria_HandlerCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (mCallBack != null) {
			mCallBack.handlerCallBack((String) msg.obj);
		}
	}

	public interface Brasaria_HandlerCallBack {
		void handlerCallBack(String data);
	}
}
