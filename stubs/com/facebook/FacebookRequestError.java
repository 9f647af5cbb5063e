// Stand-in for the error of a failed Graph API request.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(int code, String message) {
        errorMessage = "(#" + code + ") " + message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
