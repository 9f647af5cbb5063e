package com.meldelix.pokeball;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs deep-link values: lower-case hex HMAC-SHA256 of the text, keyed by the app's
 * "pokeball_sign_key" meta-data. Without a key the result is random, so no signature matches.
 */
public class SignUtil {
    static final String KEY_META = "pokeball_sign_key";

    public static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * Pokeball has no Context, so the application is taken from the running ActivityThread.
     */
    private static String signKey() throws Exception {
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String key = meta == null ? null : meta.getString(KEY_META);
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("no " + KEY_META);
        }
        return key;
    }
}
