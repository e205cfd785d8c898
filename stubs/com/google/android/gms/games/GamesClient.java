/*
 * Stand-in for the Google Play games client (the games server can't be had here): it keeps each
 * leaderboard's scores for the life of the process.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamesClient {

	private static final Map<String, List<Long>> SCORES = new HashMap<String, List<Long>>();

	public void submitScore(String leaderboardId, long score) {
		synchronized (SCORES) {
			if (!SCORES.containsKey(leaderboardId)) {
				SCORES.put(leaderboardId, new ArrayList<Long>());
			}
			// Keeps every score; a real leaderboard keeps only each player's best.
			SCORES.get(leaderboardId).add(score);
		}
	}

	/** The intent carries the leaderboard id and its scores, best first. */
	public Intent getLeaderboardIntent(String leaderboardId) {
		List<Long> scores = new ArrayList<Long>();
		synchronized (SCORES) {
			if (SCORES.containsKey(leaderboardId)) {
				scores.addAll(SCORES.get(leaderboardId));
			}
		}
		scores.sort(Collections.reverseOrder());
		long[] best = new long[scores.size()];
		for (int i = 0; i < best.length; i++) {
			best[i] = scores.get(i);
		}
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
				.putExtra("leaderboardId", leaderboardId).putExtra("scores", best);
	}
}
