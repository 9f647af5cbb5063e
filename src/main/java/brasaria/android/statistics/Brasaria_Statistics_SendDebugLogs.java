/*
 * Sends one log line to the statistics server as a DES-encrypted form body on a new thread and
 * reads no reply. Nothing is sent unless the log switch is "1" and a statistics URL is set.
 */
package brasaria.android.statistics;

import android.content.Context;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * Sends debug log lines to the statistics server while the log switch is "1".
 */
public class Brasaria_Statistics_SendDebugLogs {

	private static final String Log_Url = "/statistics/debugLogs.do";
	private Context mContext;

	public Brasaria_Statistics_SendDebugLogs(Context context) {
		mContext = context;
	}

	public void SendLog(String type, String logs) {
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		// Returns early when the switch is off or the URL is blank, so no thread is started.
		if (!"1".equals(model.netInitData.getLogSwitch()) || Brasaria_Statics.IsNull(model.netInitData.getStatistics_url())) {
			return;
		}
		final String url = model.netInitData.getStatistics_url() + Log_Url;
		String req = null;
		try {
			// The user id is sent as "" before login, because getUserID is then null.
			req = new JSONObject().put("logType", type).put("logs", logs)
					.put("userId", model.userInfo.getUserID() == null ? "" : model.userInfo.getUserID())
					.put("serviceId", model.localInitData.serviceId).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Encrypted on the calling thread with the key and dk that Init read; only the post itself
		// runs on the new thread.
		final String body = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey)
				+ "&dk=" + Brasaria_Statics.SecretDK;
		new Thread(new Runnable() {
			public void run() {
				// A single try with retry 0. A failure is only logged by the HTTP client.
				new Brasaria_Go_Http(mContext).Get_HttpString(url, body, false, true, Brasaria_Statics.getHeader(), 0);
			}
		}).start();
	}
}
