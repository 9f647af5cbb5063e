package com.meldelix.basic.interfaces;

/**
 * Receives the file path of each new screenshot.
 */
public interface BasicSDKScreenshotListener {
    void screenshotFinish(String path);
}
