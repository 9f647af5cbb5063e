/* Stand-in for Google Sign-In's account: read from the sign-in result's extras (GoogleSignIn.EXTRA_*). */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
	private final Bundle b;

	GoogleSignInAccount(Bundle extras) {
		b = new Bundle(extras);
	}

	public String getId() {
		return b.getString(GoogleSignIn.EXTRA_ID);
	}

	public String getEmail() {
		return b.getString(GoogleSignIn.EXTRA_EMAIL);
	}

	public String getDisplayName() {
		return b.getString(GoogleSignIn.EXTRA_DISPLAY_NAME);
	}

	public String getGivenName() {
		return b.getString(GoogleSignIn.EXTRA_GIVEN_NAME);
	}

	public String getFamilyName() {
		return b.getString(GoogleSignIn.EXTRA_FAMILY_NAME);
	}

	public Uri getPhotoUrl() {
		String url = b.getString(GoogleSignIn.EXTRA_PHOTO_URL);
		return url == null ? null : Uri.parse(url);
	}

	public String getIdToken() {
		return b.getString(GoogleSignIn.EXTRA_ID_TOKEN);
	}

	public String getServerAuthCode() {
		return b.getString(GoogleSignIn.EXTRA_SERVER_AUTH_CODE);
	}

	/**
	 * Scopes come back as strings here, while the real method returns a set of Scope objects.
	 */
	public Set<String> getGrantedScopes() {
		String[] scopes = b.getStringArray(GoogleSignIn.EXTRA_SCOPES);
		return new HashSet<>(scopes == null ? Arrays.<String>asList() : Arrays.asList(scopes));
	}
}
