/*
 * Callback reporting a permission outcome as PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package com.meldelix.basic.interfaces;

public interface BasicSDKPermissionListener {
    public static final int PERMISSION_GRANTED              = 0;
    public static final int PERMISSION_DENIED               = 1;

    void finish(int permission);
}
