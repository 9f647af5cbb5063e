// Stand-in for Facebook game request content: the message and the chosen recipients.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    private String message;
    private List<String> recipients;

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            // Returns the builder's own object, which later setters still change, while the SDK
            // builds a new one.
            return content;
        }
    }
}
