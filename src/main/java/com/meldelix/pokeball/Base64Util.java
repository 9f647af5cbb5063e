/*
 * Decodes NO_WRAP Base64 into a String with the default charset; null yields an empty string.
 */
package com.meldelix.pokeball;

import android.util.Base64;

public class Base64Util {

    public static String decodeBase64(String encodeStr) {
        if(encodeStr == null) {
            return "";
        }
        byte[] decoded = Base64.decode(encodeStr, Base64.NO_WRAP);
        return new String(decoded);
    }
}
