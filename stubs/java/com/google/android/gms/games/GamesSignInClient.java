// Stand-in for com.google.android.gms.games.GamesSignInClient: Play Games is not available here,
// so no player is ever authenticated and signing in fails.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

	public Task<AuthenticationResult> isAuthenticated() {
		return Tasks.forResult(new AuthenticationResult());
	}

	public Task<AuthenticationResult> signIn() {
		return Tasks.forResult(new AuthenticationResult());
	}
}
