/*
 * Robolectric test of the dialog shown when an ingot price is above the player's ingots. Buying
 * the third pack from the shop opens it; it tells the player's 20 ingots and lists the three ingot
 * products of 600 or more. A purchase of the first product, with billing set to succeed, adds its
 * 1200 ingots.
 */
package com.dornezo.dialog;

import static com.dornezo.commerce.CommerceTest.account;
import static com.dornezo.commerce.CommerceTest.buy;
import static com.dornezo.commerce.CommerceTest.openObjects;
import static com.dornezo.commerce.CommerceTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dornezo.GameTest;
import com.dornezo.commerce.PurchasePackActivity;
import com.lanretro.dornezo.R;

import gameserver.World.PlayerState;

import org.junit.Test;

public class NotEnoughIngotsDialogTest extends GameTest {

	@Test
	public void offersTheIngotProductsThatCoverThePrice() {
		PlayerState p = account("demuni");
		PurchasePackActivity packs = openObjects("demuni", R.id.buttonCommerceBuyPack, PurchasePackActivity.class);
		// The pack at index 2 costs more ingots than the account holds, which starts the dialog.
		buy(packs.findViewById(R.id.liste_elements_purchase_pack), 2, R.id.relativeLayoutBuyPack);
		NotEnoughIngotsDialog dialog = open(NotEnoughIngotsDialog.class, waitForStart(NotEnoughIngotsDialog.class));
		assertEquals("Il te faut plus de lingots ! Tu en as 20.", ((TextView) dialog.findViewById(R.id.tvAlcapone)).getText().toString());
		ListView list = dialog.findViewById(R.id.liste_elements_purchase);
		// Three products are listed, and the child count waits for their rows to be laid out.
		waitUntil("the products of 600 ingots or more", () -> list.getCount() == 3 && list.getChildCount() > 0);
		assertEquals("1200_lingots", ((TextView) list.getChildAt(0).findViewById(R.id.textViewPurchaseDescription)).getText().toString());
		// The static billing flag makes the test purchase succeed; finally restores it so later
		// tests see the failing default.
		BillingClient.testPurchaseSucceeds = true;
		try {
			list.performItemClick(list.getChildAt(0), 0, 0);
			waitForToast("Achat consommé.");
			// 20 ingots plus the 1200 bought gives 1220.
			assertEquals(1220, p.getInt("nblingots"));
		} finally {
			BillingClient.testPurchaseSucceeds = false;
		}
	}
}
