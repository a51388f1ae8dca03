// Stand-in for com.google.android.gms.games.AuthenticationResult: never authenticated.
package com.google.android.gms.games;

public class AuthenticationResult {

	public boolean isAuthenticated() {
		return false;
	}
}
