package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * Plain HTTP client of the platform protocol: the body text is sent as it is given.
 */
public class Brasaria_Go_Http {

	private static final int TIMEOUT = 15000;

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * Returns the reply body, or null for a failed request or a status other than 200. isPost
	 * false sends a GET with the data as query text; retry is the number of further tries.
	 * isHttps is not used: the URL's scheme decides.
	 */
	public String Get_HttpString(String url, String data, boolean isHttps, boolean isPost,
			Map<String, String> header, int retry) {
		for (int i = 0; i <= retry; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + data).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (header != null) {
					for (Map.Entry<String, String> e : header.entrySet()) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
				if (isPost) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(data.getBytes(StandardCharsets.UTF_8));
					os.close();
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					return out.toString("UTF-8");
				}
				Logs.i("info", "Get_HttpString status = " + conn.getResponseCode() + ", url = " + url);
			} catch (Exception e) {
				Logs.e("info", "Get_HttpString e = " + e + ", url = " + url);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
}
