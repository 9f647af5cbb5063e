// Stand-in for the Facebook SDK's callback manager: hands each activity result to the callback
// registered for its request code. A result Intent with EXTRA_ERROR is a failure, any result code
// but RESULT_OK a cancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN = 0xface, SHARE = LOGIN + 1, GAME_REQUEST = LOGIN + 4;
    public static final String EXTRA_ERROR = "com.facebook.ERROR";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data == null ? new Intent() : data);
        return true;
    }

    /** Reports an error or a cancel to the callback and returns true; false for a success. */
    public static boolean failed(int resultCode, Intent data, FacebookCallback<?> callback) {
        String error = data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else {
            return false;
        }
        return true;
    }
}
