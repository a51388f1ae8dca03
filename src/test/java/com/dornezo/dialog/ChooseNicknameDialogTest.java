/*
 * Robolectric tests of the guest sign-up form, reached from the launch screen's guest button.
 * signUp fills every field, always ticking the godfather box, sends the form and returns its
 * toast. A null return means it showed a confirmation AlertDialog instead, which is how a sign-up
 * succeeds. The first test goes on from there: confirmation, back to the login screen prefilled
 * with the address, login, then the menu and the tutorial for a new player. The second reuses one
 * form for a run of refused entries and checks each reason.
 */
package com.dornezo.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.menu.MenuActivity;
import com.dornezo.tutorial.MenuActivityTutorial;
import com.lanretro.dornezo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChooseNicknameDialogTest extends GameTest {

	private static ChooseNicknameDialog openForm() {
		// launch() returns the main screen, whose guest button starts the form.
		launch().findViewById(R.id.buttonGuest).performClick();
		return open(ChooseNicknameDialog.class, waitForStart(ChooseNicknameDialog.class));
	}

	/** Fills the form, sends it, and returns the toast it answers with (null after a sign-up). */
	private static String signUp(ChooseNicknameDialog form, String nickname, String email, String password, String godfather) {
		((TextView) form.findViewById(R.id.nickname)).setText(nickname);
		((TextView) form.findViewById(R.id.email)).setText(email);
		((TextView) form.findViewById(R.id.password)).setText(password);
		((TextView) form.findViewById(R.id.passwordConf)).setText(password.trim());
		((CheckBox) form.findViewById(R.id.checkBoxGodfather)).setChecked(true);
		((TextView) form.findViewById(R.id.godfather)).setText(godfather);
		// The confirmation field took the trimmed password, so a password ending in a space, such
		// as "milou42 ", differs from its confirmation.
		ShadowToast.reset();
		form.findViewById(R.id.buttonValid).performClick();
		// A refusal answers with a toast and a sign-up with an AlertDialog; either ends the wait.
		waitUntil("the sign-up's answer", () -> ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void guestWithAGodfatherSignsUpAndEntersTheGame() {
		ChooseNicknameDialog form = openForm();
		assertEquals(null, signUp(form, "Tonton", "tonton@example.com", "flingueur", "demo"));
		// The confirmation's OK leaves the form for the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_ok_tv).performClick();
		MainActivity main = open(MainActivity.class, waitForStart(MainActivity.class));
		// The login button stays disabled until the version check is answered.
		waitUntil("the version check", () -> main.findViewById(R.id.buttonConnexion).isEnabled());
		assertEquals("tonton@example.com", ((TextView) main.findViewById(R.id.editTextLogin)).getText().toString());
		((TextView) main.findViewById(R.id.editTextPassword)).setText("flingueur");
		main.findViewById(R.id.buttonConnexion).performClick();
		open(MenuActivity.class, waitForStart(MenuActivity.class));
		assertEquals("Tonton", Player.getInstance().getUserName());
		// The new player's gang is named after him.
		assertEquals("Gang de Tonton", Player.getInstance().getGangName());
		// A new player, with no points yet: the menu starts the tutorial.
		waitForStart(MenuActivityTutorial.class);
	}

	@Test
	public void refusedSignUpsSayWhy() {
		ChooseNicknameDialog form = openForm();
		// Each call refills every field, so the one form serves for all cases.
		assertEquals("Erreur : Mot de passe requis.", signUp(form, "Tintin", "t@example.com", "", ""));
		// "court" has 5 characters, one below the minimum of 6.
		assertEquals("Erreur : Le mot de passe doit contenir au moins 6 caractères.", signUp(form, "Tintin", "t@example.com", "court", ""));
		assertEquals("Erreur : Les mots de passe ne correspondent pas.", signUp(form, "Tintin", "t@example.com", "milou42 ", ""));
		// "t@example" has no dot after the @ and is refused.
		assertEquals("Erreur : Adresse e-mail invalide.", signUp(form, "Tintin", "t@example", "milou42", ""));
		assertEquals("Erreur : Ce pseudo est déjà utilisé.", signUp(form, "Demo", "t@example.com", "milou42", ""));
		assertEquals("Erreur : Pseudo invalide.", signUp(form, "T!", "t@example.com", "milou42", ""));
		// Haddock is no player, so the godfather is refused.
		assertEquals("Erreur : Parrain invalide.", signUp(form, "Tintin", "t@example.com", "milou42", "Haddock"));
	}
}
