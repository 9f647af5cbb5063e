package com.meldelix.basic.interfaces;

/**
 * Receives the outcome of a device report: a status code and the server's reply text.
 */
public interface BasicSDKReportListener {
    void onSuccess(int code, String result);

    void onFail(int code, String result);
}
