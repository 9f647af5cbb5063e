// Stand-in for the Facebook access token: the token and user id that the login UI issued. The
// current token follows login and logout, and the current Profile follows the token.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        Profile.setCurrentProfile(accessToken == null ? null : SocialGraph.profile(accessToken.userId));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
