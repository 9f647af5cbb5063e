/* Stand-in for Google Sign-In's client: gives the sign-in Intent for its options (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN)
				.putExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes.toArray(new String[0]))
				.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
	}
}
