// Stand-in for com.google.android.gms.games.AchievementsClient: with nobody signed in, progress
// is dropped and no achievements screen exists.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

	public void setSteps(String achievementId, int numSteps) {
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forException(new IllegalStateException("Play Games not signed in"));
	}
}
