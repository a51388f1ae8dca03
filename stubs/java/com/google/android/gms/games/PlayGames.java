// Stand-in for com.google.android.gms.games.PlayGames (Google Play Games Services v2, not served):
// only the clients that utils.CDGameHelper uses.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
		return new LeaderboardsClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity) {
		return new AchievementsClient();
	}
}
