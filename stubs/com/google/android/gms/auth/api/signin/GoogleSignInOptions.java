/* Stand-in for Google Sign-In's options: the scopes asked for and the server client id that id tokens and
 * server auth codes are asked for. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Arrays.asList("openid", "profile"), null);
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(Arrays.asList(Games.SCOPE_GAMES_LITE), null);

	final Set<String> scopes;
	final String serverClientId;

	private GoogleSignInOptions(Collection<String> scopes, String serverClientId) {
		this.scopes = new LinkedHashSet<>(scopes);
		this.serverClientId = serverClientId;
	}

	public static class Builder {
		private final Set<String> scopes;
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			scopes = new LinkedHashSet<>(options.scopes);
			serverClientId = options.serverClientId;
		}

		public Builder requestEmail() {
			scopes.add("email");
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		/**
		 * Just stores the client id, as requestServerAuthCode does, while the real builder also
		 * records that an id token was asked for.
		 */
		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(scopes, serverClientId);
		}
	}
}
