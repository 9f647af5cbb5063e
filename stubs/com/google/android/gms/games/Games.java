/* Stand-in for Google Play Games: clients of a signed-in account (no account: NullPointerException). */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	public static final String SCOPE_GAMES_LITE = "https://www.googleapis.com/auth/games_lite";

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(account.getId());
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(account.getId());
	}
}
