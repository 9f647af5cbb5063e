/*
 * Keeps a payload and a signature taken from a deep-link intent and hands out the payload's query
 * parameters only after a signature check. setValue must run first to fill the static payload and
 * signature. getJsonMap and getValue then each re-run verifySign with the caller's dynamic
 * parameters and parse the payload as a query string. Because the state is static, it is shared
 * through getInstance and lasts until the next valid intent replaces it.
 */
package com.meldelix.pokeball;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Pokeball {
    private static Pokeball instance;
    private static String payload = "";
    private static String signature = "";
    private static String logTag = "Pokeball";

    private Pokeball() {
    }

    /**
     * 验证参数签名
     *
     * @param params 动态参数
     * @return 验证是否通过
     */
    private boolean verifySign(String params) {
        // The signed text is the stored payload followed by the caller's params. The stored
        // signature must equal "sign=" plus the SignUtil result exactly, so it is stored with that
        // prefix.
        String currentStr = payload + params;
        String signedStr = SignUtil.sign(currentStr);
        signedStr = "sign=" + signedStr;
        return signedStr.equals(signature);
    }

    public static Pokeball getInstance() {
        if (instance == null) {
            instance = new Pokeball();
        }
        return instance;
    }

    /**
     * 获取全部 queryParams
     *
     * @param params dynamicParams
     * @return "{key:value}" 格式
     */
    public String getJsonMap(String params) {
        JSONObject jsonObject = new JSONObject();
        // When the check fails, nothing is added and the result is "{}".
        if (verifySign(params)) {
            // Adding a scheme and "?" lets Uri treat the payload as a query string.
            String completeStr = "pokeball://?" + payload;
            Uri uri = Uri.parse(completeStr);
            String origin = null;
            origin = uri.getQuery();
            String[] paramList = origin.split("&");
            for (int paramIndex = 0; paramIndex < paramList.length; paramIndex++) {
                String childStr = paramList[paramIndex];
                String[] childList = childStr.split("=", 2);
                try {
                    // A value holding "=" is kept whole, a parameter without "=" gets "", and a
                    // repeated key overwrites the earlier one.
                    jsonObject.put(childList[0], childList.length > 1 ? childList[1] : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * 获取指定值
     *
     * @param key          指定key
     * @param dynamicParam dynamicParams
     * @return 返回指定 value
     */
    public String getValue(String key, String dynamicParam) {
        // A failed check and a missing key both return an empty string.
        if (verifySign(dynamicParam)) {
            String completeStr = "pokeball://?" + payload;
            Uri uri = Uri.parse(completeStr);
            // getQueryParameter decodes the value and returns the first one for a repeated key,
            // whereas getJsonMap keeps the last.
            String value = uri.getQueryParameter(key);
            if (value == null) {
                value = "";
            }
            return value;
        } else {
            Log.d(logTag, "check sign error");
        }
        return "";
    }

    /**
     * 设置动态参数值
     *
     * @param intent pikachu 动态参数
     */
    public void setValue(Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            // Only VIEW intents are read; any other intent leaves the stored payload and signature
            // untouched.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                String pikachu = uri == null ? null : uri.getQueryParameter("pikachu");
                if (pikachu == null || "".equals(pikachu)) {
                    return;
                }
                String param_sign;
                try {
                    // Malformed Base64 throws IllegalArgumentException, which is caught so the
                    // previous values stay in place.
                    param_sign = Base64Util.decodeBase64(pikachu);
                } catch (IllegalArgumentException e) {
                    return;
                }
                String[] params = param_sign.split(";");
                // The decoded text must split into exactly two parts: "a=1&b=2;sign=xyz" gives
                // payload "a=1&b=2" and signature "sign=xyz". Any other count is ignored.
                if (params.length == 2) {
                    payload = params[0];
                    signature = params[1];
                }
            }
        }
    }
}
