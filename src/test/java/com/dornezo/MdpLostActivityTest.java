/*
 * Checks the lost-password screen reached from the login screen: an empty, malformed or unknown
 * identifier or e-mail each gets its own error toast, and a known name sends the request and
 * closes the screen.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.lanretro.dornezo.R;

import gameserver.AccountApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MdpLostActivityTest extends GameTest {

	private static String ask(MdpLostActivity screen, String userId, String email) {
		((TextView) screen.findViewById(R.id.editTextUserId)).setText(userId);
		((TextView) screen.findViewById(R.id.editTextEmail)).setText(email);
		// Toasts and dialogs are reset before the click so the checks only see what this request
		// produced; a confirmation dialog, if one appears, is accepted to let the request go.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.buttonMyMdp).performClick();
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitUntil("the request's answer", () -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newPasswordIsAskedByUserIdOrEmail() {
		AccountApi.withOwnGang(server.world, server.world.addPlayer("Oublieux", "x")).json.put("email", "oublieux@example.com");
		MainActivity main = launch();
		main.findViewById(R.id.buttonMdpLost).performClick();
		MdpLostActivity screen = open(MdpLostActivity.class, waitForStart(MdpLostActivity.class));

		assertEquals("Error: Saisissez un identifiant ou un e-mail.", ask(screen, "", ""));
		// An e-mail typed into the identifier field is refused as an invalid name rather than
		// looked up.
		assertEquals("Error: Pseudo invalide.", ask(screen, "oublieux@example.com", ""));
		assertEquals("Error: Pseudo introuvable.", ask(screen, "Personne", ""));
		assertEquals("Error: Compte introuvable.", ask(screen, "", "personne@example.com"));
		assertEquals("Demande envoyée : consultez vos e-mails.", ask(screen, "Oublieux", ""));
		assertTrue(screen.isFinishing());
	}
}
