/* Stand-in for Google Sign-In: the sign-in service. A sign-in Intent (ACTION_SIGN_IN, the requested
 * EXTRA_SCOPES and EXTRA_SERVER_CLIENT_ID) goes to whoever plays the sign-in screen (in tests, the test); its
 * result Intent carries the account in the EXTRA_* extras, or EXTRA_STATUS_CODE for a failure. The account
 * last signed in is kept in memory until signOut / revokeAccess. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

public final class GoogleSignIn {
	public static final String ACTION_SIGN_IN = "stand-in.gms.SIGN_IN";
	public static final String EXTRA_ID = "id", EXTRA_EMAIL = "email", EXTRA_DISPLAY_NAME = "displayName",
			EXTRA_GIVEN_NAME = "givenName", EXTRA_FAMILY_NAME = "familyName", EXTRA_PHOTO_URL = "photoUrl",
			EXTRA_ID_TOKEN = "idToken", EXTRA_SERVER_AUTH_CODE = "serverAuthCode", EXTRA_SCOPES = "scopes",
			EXTRA_SERVER_CLIENT_ID = "serverClientId", EXTRA_STATUS_CODE = "statusCode";

	static volatile GoogleSignInAccount last;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return last;
	}

	public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
		return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
	}
}
