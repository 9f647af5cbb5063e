package com.meldelix.basic.interfaces;

import org.json.JSONObject;

/**
 * Receives a location fix (coordinates and address) or a "tip" when no provider is usable.
 */
public interface BasicSDKLocationListener {
    void locationFinish(JSONObject location);
}
