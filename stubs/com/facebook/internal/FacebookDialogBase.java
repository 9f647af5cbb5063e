// Stand-in for the Facebook SDK's dialog base: show() starts the dialog UI for a result, and that
// result reaches the registered callback; content the dialog refuses goes to onError at once.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (!CallbackManagerImpl.failed(resultCode, data, callback)) {
                callback.onSuccess(result(data));
            }
        });
    }

    public void show(CONTENT content) {
        try {
            activity.startActivityForResult(createIntent(content), requestCode);
        } catch (FacebookException e) {
            if (callback == null) {
                throw e;
            }
            callback.onError(e);
        }
    }

    protected abstract Intent createIntent(CONTENT content);

    protected abstract RESULT result(Intent data);
}
