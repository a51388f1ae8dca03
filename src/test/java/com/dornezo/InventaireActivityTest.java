/*
 * Logs in a fresh account placed in the demo account's gang, opens the inventory from the account
 * screen's options menu, then checks the screen title and the first row the server's inventory
 * produces.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dornezo.compte.CompteActivity;
import com.dornezo.compte.CompteActivityTest;
import com.lanretro.dornezo.R;

import org.junit.Test;

public class InventaireActivityTest extends GameTest {

	@Test
	public void inventoryFromTheAccountMenuListsTheServersWards() {
		// Copying demo's gang value into the new player's JSON puts sac1 in the same gang as demo.
		server.world.addPlayer("sac1", "sac1").json.put("gang", server.world.byName("demo").json.get("gang"));
		CompteActivity compte = CompteActivityTest.ownAccount(loginAs("sac1", "sac1"));
		compte.onOptionsItemSelected(shadowOf(compte).getOptionsMenu().findItem(R.id.buttonInventaire));
		InventaireActivity inventory = open(InventaireActivity.class, waitForStart(InventaireActivity.class));
		assertEquals("Inventaire", inventory.getSupportActionBar().getTitle());
		ListView list = inventory.findViewById(R.id.liste_elements);
		assertEquals("Type : Attaque - Rayon : 2000.0 - Puissance : 1.5 - Durée : 24h",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.param_name)).getText().toString());
	}
}
