/*
 * Robolectric test of securing a guest account through the backup form the menu offers. backUp
 * fills the form, sends it and returns the toast it answered with, or null when the form finished
 * without one, which is how a success shows. The test tries an empty address, a mismatched
 * confirmation and an address another player holds, then a valid one. It finally checks the
 * password and address stored on the server's player.
 */
package com.dornezo.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.AccountApi;
import gameserver.World.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountBackupDialogTest extends GameTest {

	private static String backUp(AccountBackupDialog form, String email, String password, String confirmation) {
		((TextView) form.findViewById(R.id.mailInscription)).setText(email);
		((TextView) form.findViewById(R.id.passwordInscription)).setText(password);
		((TextView) form.findViewById(R.id.passwordValidInscription)).setText(confirmation);
		// A reset makes the latest toast null unless this send produced one, so null means the
		// form closed in silence.
		ShadowToast.reset();
		form.findViewById(R.id.buttonValid).performClick();
		// A refusal shows a toast; an accepted backup finishes the form instead.
		waitUntil("the backup's answer", () -> ShadowToast.shownToastCount() > 0 || form.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void guestAccountIsSecuredFromTheMenusOffer() throws Exception {
		// withOwnGang gives the guest a gang of his own; the second player holds the address the
		// third attempt must be refused.
		PlayerState guest = AccountApi.withOwnGang(server.world, server.world.addPlayer("Invite", "invite"));
		server.world.addPlayer("pris", "pris").json.put("email", "pris@example.com");
		loginAs("Invite", "invite");
		launch();
		waitForStart(MenuActivity.class);
		// The menu makes its offer at the third start of the app (connection 2), a new process.
		java.lang.reflect.Field shown = MenuActivity.class.getDeclaredField("menuHasBeenDisplayedBefore");
		shown.setAccessible(true);
		shown.set(null, false);
		launch();
		open(MenuActivity.class, waitForStart(MenuActivity.class));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sauvegarde du compte", org.robolectric.Shadows.shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AccountBackupDialog form = open(AccountBackupDialog.class, waitForStart(AccountBackupDialog.class));

		assertEquals("Erreur : E-mail ou mot de passe incorrect.", backUp(form, "", "nouveau", "nouveau"));
		assertEquals("Erreur :Mot de passe incorrect.", backUp(form, "invite@example.com", "nouveau", "nouvea"));
		assertEquals("Erreur : Cet e-mail est déjà utilisé.", backUp(form, "pris@example.com", "nouveau", "nouveau"));
		// Only this send is accepted, and the guest's password and email change on the server.
		assertEquals(null, backUp(form, "invite@example.com", "nouveau", "nouveau"));
		assertEquals("nouveau", guest.password);
		assertEquals("invite@example.com", guest.json.get("email"));
	}
}
