/*
 * Sends one JSON body by HTTP POST and reads back the whole reply as UTF-8 text, blocking the
 * calling thread for up to the connect and read timeouts.
 */
package com.meldelix.basic.utils;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class NetUtil {
    /**
     * Used for both the connect timeout and the read timeout, so a stalled server can block the
     * caller for up to 15 seconds at each stage.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the JSON as the request body and returns the reply body (an error reply's too), or ""
     * when the server can't be reached. Blocks: call it off the main thread.
     */
    public static String doPostJson(String url, JSONObject json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Needed before getOutputStream, or the connection refuses to send a request body.
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // A status of 400 or more has no input stream, so the error stream is read instead and
            // the error reply's body is still returned.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The error stream can be null when the reply has no body; the result is then "".
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            BasicSDKLog.e("post " + url + " failed: " + e);
            return "";
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
