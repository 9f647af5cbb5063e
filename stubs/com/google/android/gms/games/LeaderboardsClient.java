/* Stand-in for Google Play Games leaderboards: each account's best score per board kept in memory, keyed
 * "accountId/leaderboardId"; the leaderboards screen is an Intent with ACTION_SHOW (EXTRA_LEADERBOARD_ID: one board). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
	public static final String ACTION_SHOW = "stand-in.games.SHOW_LEADERBOARDS", EXTRA_LEADERBOARD_ID = "leaderboardId";
	public static final Map<String, Long> scores = new ConcurrentHashMap<>();

	private final String account;

	LeaderboardsClient(String account) {
		this.account = account;
	}

	public void submitScore(String leaderboardId, long score) {
		scores.merge(account + "/" + leaderboardId, score, Math::max);
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return new Task<>(new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return new Task<>(new Intent(ACTION_SHOW));
	}
}
