// Stand-in for the Facebook game request dialog: starts the request UI (ACTION_GAME_REQUEST,
// request code CallbackManagerImpl.GAME_REQUEST) with the message as EXTRA_TEXT and the recipients
// as EXTRA_RECIPIENTS; a RESULT_OK answer gives EXTRA_REQUEST_ID and the EXTRA_RECIPIENTS sent to.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    public static final String EXTRA_REQUEST_ID = "com.facebook.share.REQUEST_ID";
    public static final String EXTRA_RECIPIENTS = "com.facebook.share.RECIPIENTS";

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.GAME_REQUEST);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        if (content.getMessage() == null) {
            throw new FacebookException("A game request needs a message");
        }
        // Unlike the Facebook SDK, which shows the request through its own activity or a web
        // dialog, this stub starts an activity for its own action, so the app or a test must
        // answer it.
        Intent intent = new Intent(ACTION_GAME_REQUEST).putExtra(Intent.EXTRA_TEXT, content.getMessage());
        return content.getRecipients() == null ? intent
                : intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(content.getRecipients()));
    }

    @Override
    protected Result result(Intent data) {
        return new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_RECIPIENTS));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
