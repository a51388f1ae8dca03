/*
 * Tests editing the player's description from his own account screen, and what the server's world
 * then stores for that player. Each test adds a new player to demo's gang, logs him in, opens his
 * account, then opens the editor from the intent the account started.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.compte.CompteActivity;
import com.dornezo.compte.CompteActivityTest;
import com.lanretro.dornezo.R;

import gameserver.World;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DescriptionActivityTest extends GameTest {

	@Test
	public void descriptionEditedFromTheAccountReachesTheServer() {
		// A new player per test, so the stored description can only come from this test.
		World.PlayerState p = server.world.addPlayer("plume", "plume");
		p.json.put("gang", server.world.byName("demo").json.get("gang"));
		CompteActivity compte = CompteActivityTest.ownAccount(loginAs("plume", "plume"));
		compte.findViewById(R.id.ButtonFragmentAccountDescription).performClick();
		Intent intent = waitForStart(DescriptionActivity.class);
		DescriptionActivity edit = open(DescriptionActivity.class, intent);
		EditText field = edit.findViewById(R.id.description_texte_field);
		// 251 characters is one over the limit, so the counter shows 250 minus 251, that is -1,
		// and validating keeps the editor open.
		field.setText("x".repeat(251));
		assertEquals("-1/250", ((TextView) edit.findViewById(R.id.TextNumTexteRestant)).getText().toString());
		edit.findViewById(R.id.bouton_valider).performClick();
		assertFalse(edit.isFinishing());

		field.setText("Le roi de la Croix-Rousse");
		edit.findViewById(R.id.bouton_valider).performClick();
		// The editor finishes only once the server has taken the text.
		waitUntil("the description to be saved", edit::isFinishing);
		assertEquals("Le roi de la Croix-Rousse", p.json.get("description"));
		// No system delivers the editor's result here, so it is passed to the account screen by
		// hand, which then shows the new text.
		shadowOf(compte).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertEquals("Le roi de la Croix-Rousse", ((TextView) compte.findViewById(R.id.TextViewFragmentAccountDescription)).getText().toString());
	}

	@Test
	public void descriptionIsSentAgainAfterTheWaitIsCancelled() {
		World.PlayerState p = server.world.addPlayer("plume2", "plume2");
		p.json.put("gang", server.world.byName("demo").json.get("gang"));
		CompteActivity compte = CompteActivityTest.ownAccount(loginAs("plume2", "plume2"));
		compte.findViewById(R.id.ButtonFragmentAccountDescription).performClick();
		DescriptionActivity edit = open(DescriptionActivity.class, waitForStart(DescriptionActivity.class));
		EditText field = edit.findViewById(R.id.description_texte_field);
		field.setText("Premier jet");
		edit.findViewById(R.id.bouton_valider).performClick();
		// Cancels the wait shown after validating; settle lets the pending work finish, and the
		// editor must still be open.
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertFalse(edit.isFinishing());

		field.setText("Le roi de la Croix-Rousse");
		// A second send after the cancelled wait must still go through, and the server must keep
		// its text.
		edit.findViewById(R.id.bouton_valider).performClick();
		waitUntil("the description to be saved", edit::isFinishing);
		assertEquals("Le roi de la Croix-Rousse", p.json.get("description"));
	}
}
