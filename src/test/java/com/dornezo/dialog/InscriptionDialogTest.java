/*
 * Robolectric test of registration from the main screen and of the e-mail confirmation after it.
 * register fills the form, sends it and returns the toast, or null when the form finished without
 * one. After an accepted registration, the form's cancelled result goes back to the main screen,
 * whose answer brings up a dialog that resends the verification link. The link is read from what
 * is printed to standard output during the resend, then fetched over HTTP. The account then logs
 * in with the confirmed address.
 */
package com.dornezo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.lanretro.dornezo.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InscriptionDialogTest extends GameTest {

	private static String register(InscriptionDialog form, String username, String password) {
		((TextView) form.findViewById(R.id.nickname)).setText(username);
		((TextView) form.findViewById(R.id.password)).setText(password);
		// After the reset, a null latest toast means the form finished without answering.
		ShadowToast.reset();
		form.findViewById(R.id.buttonInscription).performClick();
		waitUntil("the registration's answer", () -> ShadowToast.shownToastCount() > 0 || form.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registeredAccountAsksToConfirmItsEmailAndResendsTheLink() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.buttonInscription).performClick();
		Intent started = waitForStart(InscriptionDialog.class);
		InscriptionDialog form = open(InscriptionDialog.class, started);
		assertEquals("Erreur : E-mail ou mot de passe incorrect.", register(form, "", "secret"));
		// "rival" is a name the world already holds.
		assertEquals("Erreur : Ce pseudo est déjà utilisé.", register(form, "rival", "secret"));
		assertEquals(null, register(form, "Inscrit", "secret"));

		// The main screen gets the form's cancelled result with the intent it started, as
		// onActivityResult would, and then shows the login's answer.
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		waitUntil("the login's answer", () -> main.findViewById(R.id.buttonConnexion).isEnabled());
		// The latest dialog is the resend one, with its own address field.
		Dialog resend = ShadowDialog.getLatestDialog();
		((TextView) resend.findViewById(R.id.textEmailId)).setText("inscrit@example.org");
		ShadowToast.reset();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured only around the click and its wait, where the link is
		// printed.
		System.setOut(new PrintStream(printed, true));
		try {
			resend.findViewById(R.id.dialog_confirmation_ok_tv).performClick();
			waitUntil("the link", () -> ShadowToast.shownToastCount() > 0);
		} finally {
			// Restored in finally so a failed wait does not leave standard output redirected for
			// later tests.
			System.setOut(out);
		}
		assertEquals("Lien de vérification envoyé par e-mail.", ShadowToast.getTextOfLatestToast());
		// Until the link is followed the address is kept as requestemail, not email.
		assertEquals("inscrit@example.org", server.world.byName("Inscrit").json.get("requestemail"));

		// The link the e-mail carries, followed: the account then logs in.
		Matcher link = Pattern.compile("https://\\S+/confirmEmail/\\S+").matcher(printed.toString());
		// On failure the message shows what was printed instead of a link.
		assertTrue(printed.toString(), link.find());
		// Reading the whole response makes sure the request completed; try-with-resources closes
		// the stream.
		try (InputStream confirmed = new URL(link.group()).openStream()) {
			confirmed.readAllBytes();
		}
		loginAs("Inscrit", "secret");
		assertEquals("inscrit@example.org", server.world.byName("Inscrit").json.get("email"));
	}
}
