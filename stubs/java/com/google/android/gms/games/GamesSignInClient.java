// Stand-in for com.google.android.gms.games.GamesSignInClient: Play Games is not available here,
// so no player is ever authenticated and signing in fails. As the service does, a sign-in is
// answered later, on the main thread, after the call has returned.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

	public Task<AuthenticationResult> isAuthenticated() {
		return Tasks.forResult(new AuthenticationResult());
	}

	public Task<AuthenticationResult> signIn() {
		TaskCompletionSource<AuthenticationResult> answer = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> answer.setResult(new AuthenticationResult()));
		return answer.getTask();
	}
}
