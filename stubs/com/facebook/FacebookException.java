// Stand-in for the Facebook SDK's exception: a failed login, share, request or Graph call.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
