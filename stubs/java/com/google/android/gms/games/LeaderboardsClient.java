// Stand-in for com.google.android.gms.games.LeaderboardsClient: with nobody signed in, scores
// are dropped and no leaderboard screen exists.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

	public void submitScore(String leaderboardId, long score) {
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forException(new IllegalStateException("Play Games not signed in"));
	}
}
