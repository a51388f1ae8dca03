package com.dornezo.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * The player's Google Play Games session, shared by the screens that show the leaderboard and the
 * achievements. The listener hears the outcome of every sign-in check; a check the service answers
 * at once is reported before the call returns.
 */
public class CDGameHelper {

	private static final int RC_GAMES_UI = 5001;
	/**
	 * Ids given by the Play Games console: the players' points leaderboard, and the incremental
	 * achievement that counts those points one step per point.
	 */
	private static final String LEADERBOARD_POINTS = "leaderboard_points";
	private static final String ACHIEVEMENT_POINTS = "achievement_points";

	private static CDGameHelper instance;

	private CDGameHelperListener listener;
	private Activity activity;
	private boolean signedIn = false;

	public static CDGameHelper getInstance() {
		if (instance == null)
			instance = new CDGameHelper();
		return instance;
	}

	/**
	 * Checks, without asking the player anything, whether they are already signed in.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		onAuthentication(PlayGames.getGamesSignInClient(activity).isAuthenticated());
	}

	public void setListener(CDGameHelperListener listener) {
		this.listener = listener;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginSignIn(Activity activity) {
		this.activity = activity;
		onAuthentication(PlayGames.getGamesSignInClient(activity).signIn());
	}

	private void onAuthentication(Task<AuthenticationResult> task) {
		OnCompleteListener<AuthenticationResult> onComplete = new OnCompleteListener<AuthenticationResult>() {
			@Override
			public void onComplete(Task<AuthenticationResult> result) {
				signedIn = result.isSuccessful() && result.getResult().isAuthenticated();
				if (listener == null)
					return;
				if (signedIn)
					listener.onSignInGPGSSuccess();
				else
					listener.onSignInGPGSFailed();
			}
		};
		if (task.isComplete())
			onComplete.onComplete(task);
		else
			task.addOnCompleteListener(activity, onComplete);
	}

	public void showLeaderBoard(Activity activity) {
		PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(LEADERBOARD_POINTS).addOnSuccessListener(activity, startGamesScreen(activity));
	}

	public void showAchievements(Activity activity) {
		PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(activity, startGamesScreen(activity));
	}

	private OnSuccessListener<Intent> startGamesScreen(final Activity activity) {
		return new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				activity.startActivityForResult(intent, RC_GAMES_UI);
			}
		};
	}

	public void submitScoreToLeaderboard(int points) {
		if (signedIn)
			PlayGames.getLeaderboardsClient(activity).submitScore(LEADERBOARD_POINTS, points);
	}

	public void submitAchievementPointForPoint(int points, Activity activity) {
		if (signedIn && points > 0)
			PlayGames.getAchievementsClient(activity).setSteps(ACHIEVEMENT_POINTS, points);
	}

	/**
	 * The player may have signed out from a Play Games screen: the session is checked again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_GAMES_UI && activity != null)
			init(activity);
	}

	public interface CDGameHelperListener {
		void onSignInGPGSSuccess();

		void onSignInGPGSFailed();
	}
}
