package com.dornezo.thirdpartylogin;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gameserver.FacebookGraph;

import org.json.JSONException;

/**
 * Stand-in for the sign-in screens of Facebook and Google, which are not here: answers the screen
 * the served SDK started with the result that service gives back for a signed-in user. The
 * Facebook user's Graph data comes from the Facebook stand-in (gameserver.FacebookGraph).
 */
public final class SignInServices {

	private SignInServices() {
	}

	/** Facebook's login screen: an access token for the user, in the result LoginManager reads. */
	public static Intent facebook(Intent started, String userId) {
		LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
		AccessToken token = new AccessToken(FacebookGraph.signIn(userId), request.getApplicationId(), userId,
				request.getPermissions(), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
		return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
	}

	/** Google's sign-in screen: the signed-in account in the result GoogleSignIn reads. */
	public static Intent google(String id, String email) throws JSONException {
		GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"email\":\"" + email
				+ "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"" + id
				+ "\",\"grantedScopes\":[\"email\"]}");
		return new Intent().putExtra("googleSignInAccount", account);
	}
}
