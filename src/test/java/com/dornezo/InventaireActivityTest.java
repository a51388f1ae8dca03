package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dornezo.compte.CompteActivity;
import com.dornezo.compte.CompteActivityTest;
import com.lanretro.dornezo.R;

import org.junit.Test;

public class InventaireActivityTest extends GameTest {

	@Test
	public void emptyInventoryFromTheAccountMenu() {
		CompteActivity compte = CompteActivityTest.ownAccount(loginAs("demo", "demo"));
		compte.onOptionsItemSelected(shadowOf(compte).getOptionsMenu().findItem(R.id.buttonInventaire));
		InventaireActivity inventory = open(InventaireActivity.class, waitForStart(InventaireActivity.class));
		assertEquals("Inventaire vide", inventory.getSupportActionBar().getTitle());
		assertEquals("Vous n'avez pas de balise.", ((TextView) inventory.findViewById(R.id.textViewNoWard)).getText().toString());
	}
}
