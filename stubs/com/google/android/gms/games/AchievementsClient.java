/* Stand-in for Google Play Games achievements: unlocked achievements and steps kept in memory, keyed
 * "accountId/achievementId"; the achievements screen is an Intent with ACTION_SHOW. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
	public static final String ACTION_SHOW = "stand-in.games.SHOW_ACHIEVEMENTS";
	public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();
	public static final Map<String, Integer> steps = new ConcurrentHashMap<>();

	private final String account;

	AchievementsClient(String account) {
		this.account = account;
	}

	public void unlock(String id) {
		unlocked.add(account + "/" + id);
	}

	public void increment(String id, int numSteps) {
		steps.merge(account + "/" + id, numSteps, Integer::sum);
	}

	public Task<Intent> getAchievementsIntent() {
		return new Task<>(new Intent(ACTION_SHOW));
	}
}
