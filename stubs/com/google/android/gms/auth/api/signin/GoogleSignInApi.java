/* Stand-in for Google Sign-In's GoogleSignInApi (Auth.GoogleSignInApi): sign-in Intent, reading its result
 * (no account extras: failed with 12501, cancelled), sign-out, silent sign-in (fails with 4, sign-in required). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	public Intent getSignInIntent(GoogleApiClient client) {
		return new GoogleSignInClient(client.getOptions(Auth.GOOGLE_SIGN_IN_API)).getSignInIntent();
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		Bundle b = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		int code = b.getInt(GoogleSignIn.EXTRA_STATUS_CODE, b.containsKey(GoogleSignIn.EXTRA_ID) ? 0 : 12501);
		GoogleSignInAccount account = code == 0 ? new GoogleSignInAccount(b) : null;
		if (account != null) GoogleSignIn.last = account;
		return new GoogleSignInResult(account, new Status(code));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		GoogleSignIn.last = null;
		return new PendingResult<>(new Status(0));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		// Only forgets the cached account, as signOut does, while the real call also revokes the
		// app's granted scopes.
		return signOut(client);
	}

	public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		GoogleSignInAccount account = GoogleSignIn.last;
		return new PendingResult<>(new GoogleSignInResult(account, new Status(account == null ? 4 : 0)));
	}
}
