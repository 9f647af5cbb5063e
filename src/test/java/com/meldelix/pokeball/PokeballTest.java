/*
 * Tests Pokeball, a singleton that takes a deep-link Intent whose pikachu query parameter carries
 * Base64 of a payload and its signature. It then hands out payload values only to callers whose
 * extra string completes the signed text. The signing key comes from the pokeball_sign_key
 * application meta-data, written here through the Robolectric package-manager shadow.
 */
package com.meldelix.pokeball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PokeballTest {
    /**
     * Encodes the whole "payload;sign=..." text with NO_WRAP so the Base64 holds no line breaks
     * inside the query value.
     */
    private static Intent link(String payloadAndSign) {
        String pikachu = Base64.encodeToString(payloadAndSign.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("game://open").buildUpon().appendQueryParameter("pikachu", pikachu).build());
    }

    private static void signKey(String key) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("pokeball_sign_key", key);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @Test
    public void valuesOnlyWhileSignatureMatches() throws Exception {
        signKey("test-key");
        // Covers a percent-escaped value, an empty value, a key with no "=" and a value that
        // itself ends in "=" signs.
        String payload = "uid=42&name=a%20b&e=&f&t=ab==";
        Pokeball ball = Pokeball.getInstance();
        // The signature covers the payload plus room7, so values are expected for room7 and
        // nothing for room8.
        ball.setValue(link(payload + ";sign=" + SignUtil.sign(payload + "room7")));
        assertEquals("42", ball.getValue("uid", "room7"));
        assertEquals("a b", ball.getValue("name", "room7"));
        JSONObject map = new JSONObject(ball.getJsonMap("room7"));
        assertEquals("a b", map.getString("name"));
        assertEquals("", map.getString("e") + map.getString("f"));
        assertEquals("ab==", map.getString("t"));
        assertEquals("", ball.getValue("uid", "room8"));
        assertEquals("{}", ball.getJsonMap("room8"));
    }

    @Test
    public void badLinksAndMissingKeyPassNothing() throws Exception {
        Pokeball ball = Pokeball.getInstance();
        // No sign key has been written in this test's application yet, and even this link is
        // expected to pass nothing.
        ball.setValue(link("uid=1;sign="));
        assertEquals("", ball.getValue("uid", ""));
        signKey("k");
        ball.setValue(link("uid=2;sign=" + SignUtil.sign("uid=2")));
        // A link with a trailing extra part, arriving after a valid one, must leave the earlier
        // value 2 in place.
        ball.setValue(link("uid=3;sign=x;extra"));
        assertEquals("2", ball.getValue("uid", ""));
    }
}
