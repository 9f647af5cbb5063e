package com.meldelix.basic.interfaces;

/**
 * The two buttons of the settings dialog.
 */
public interface BasicSDKSettingCallBackListener {
    void onConfirm();

    void onCancel();
}
