/*
 * Tests sign-in through Facebook and Google from the launcher. A new Facebook user picks a pseudo,
 * enters the game, and later signs in directly. A Google user is refused a taken pseudo, then
 * picks a free one. A logged-in account links Facebook user 10002, and a second account that
 * offers the same Facebook id is refused. Sign-in results come from SignInServices. entersTheGame
 * then follows the restarted launcher into the menu.
 */
package com.dornezo.thirdpartylogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.menu.MenuActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.lanretro.dornezo.R;

import gameserver.AccountApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyLoginActivityTest extends GameTest {

	/** Taps a social button of the launcher and opens the sign-in screen it starts. */
	private static ThirdPartyLoginActivity signIn(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return open(ThirdPartyLoginActivity.class, waitForStart(ThirdPartyLoginActivity.class));
	}

	private static void facebookAnswers(ThirdPartyLoginActivity screen, String userId) {
		Intent login = waitForStart(FacebookActivity.class);
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, SignInServices.facebook(login, userId));
	}

	private static void choosePseudo(ThirdPartyLoginActivity screen, String pseudo) {
		// The pseudo form is shown only after the server has answered the sign-in, so the test
		// waits for it.
		waitUntil("the pseudo form", () -> screen.findViewById(R.id.buttonChoosePseudoFb).isShown());
		((TextView) screen.findViewById(R.id.editTextPseudoFb)).setText(pseudo);
		// The toast count is reset just before the tap, so a later wait sees only toasts that this
		// tap caused.
		ShadowToast.reset();
		screen.findViewById(R.id.buttonChoosePseudoFb).performClick();
	}

	private static void logIn(MainActivity main, String username, String password) {
		((TextView) main.findViewById(R.id.editTextLogin)).setText(username);
		((TextView) main.findViewById(R.id.editTextPassword)).setText(password);
		main.findViewById(R.id.buttonConnexion).performClick();
		// The login button is enabled again only once the login request has ended.
		waitUntil("the login", () -> main.findViewById(R.id.buttonConnexion).isEnabled());
	}

	/** Opens the launcher the sign-in started and waits for the menu it logs into. */
	private static void entersTheGame(String username) {
		// The sign-in restarts the launcher with the account name in the "username" extra. Opening
		// the launcher then logs into the menu, which fills the Player singleton.
		Intent main = waitForStart(MainActivity.class);
		assertEquals(username, main.getStringExtra("username"));
		open(MainActivity.class, main);
		open(MenuActivity.class, waitForStart(MenuActivity.class));
		assertEquals(username, Player.getInstance().getUserName());
	}

	@Test
	public void facebookSignUpEntersTheGameAndLaterSignsIn() {
		ThirdPartyLoginActivity screen = signIn(launch(), R.id.buttonFacebook);
		facebookAnswers(screen, "10001");
		choosePseudo(screen, "Jeannot");
		assertEquals("Choisis un pseudo pour ton compte Facebook.", ((TextView) screen.findViewById(R.id.currentInfoFb)).getText().toString());
		entersTheGame("Jeannot");
		// The email comes with Facebook user 10001's data; the test never types it.
		assertEquals("jean.dupont@example.com", Player.getInstance().getEmail());

		// The local player is cleared, so the second sign-in for the same Facebook id must enter
		// the game without the pseudo form.
		Player.getInstance().resetPlayer();
		facebookAnswers(signIn(launch(), R.id.buttonFacebook), "10001");
		entersTheGame("Jeannot");
	}

	@Test
	public void googleSignUpRefusesATakenPseudoThenEntersTheGame() throws Exception {
		ThirdPartyLoginActivity screen = signIn(launch(), R.id.buttonGoogle);
		// SignInHubActivity is the screen Google's SDK starts; the result handed to it stands in
		// for the user's choice of account.
		shadowOf(screen).receiveResult(waitForStart(SignInHubActivity.class), Activity.RESULT_OK,
				SignInServices.google("g-3001", "gilles@example.com"));
		choosePseudo(screen, "demo");
		// "demo" is an existing account, so the server refuses it and the screen shows a toast.
		waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("This username is not available", ShadowToast.getTextOfLatestToast());
		choosePseudo(screen, "Gilles");
		entersTheGame("Gilles");
	}

	@Test
	public void loggedInAccountIsLinkedToFacebookOnce() {
		// Two accounts, each with a gang, are created on the test server so both can log in.
		AccountApi.withOwnGang(server.world, server.world.addPlayer("Lieur", "lieur"));
		AccountApi.withOwnGang(server.world, server.world.addPlayer("Autre", "autre"));
		MainActivity main = launch();
		logIn(main, "Lieur", "lieur");
		facebookAnswers(signIn(main, R.id.buttonFacebook), "10002");
		entersTheGame("Lieur");

		logIn(main, "Autre", "autre");
		// Reset so the wait below counts only the refusal for the second account.
		ShadowToast.reset();
		facebookAnswers(signIn(main, R.id.buttonFacebook), "10002");
		waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("An account is already created or synced with this social media. Please sync with another",
				ShadowToast.getTextOfLatestToast());
	}
}
