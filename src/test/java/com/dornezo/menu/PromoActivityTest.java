/*
 * Checks that the special offer is granted only after a purchase that succeeds. The test logs in a
 * player, waits for the offer, opens the promotion screen and checks its discount and bonus
 * labels. It then waits for the store and clicks buy twice. The first click leaves the balance
 * unchanged. The second runs with the static `BillingClient.testPurchaseSucceeds` flag raised, and
 * its effects must show in the player's server values, on the success screen, and in the cleared
 * offer.
 */
package com.dornezo.menu;

import static com.dornezo.commerce.CommerceTest.account;
import static com.dornezo.commerce.CommerceTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dornezo.GameTest;
import com.dornezo.commerce.Commerce;
import com.dornezo.promotions.PromotionManager;
import com.lanretro.dornezo.R;

import gameserver.World.PlayerState;

import org.junit.Test;

public class PromoActivityTest extends GameTest {

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void specialOfferIsBoughtOnlyThroughAPaidPurchase() {
		PlayerState p = account("debutant");
		MenuActivity menu = loginAs("debutant", "debutant");
		// The offer loads after login, so the promotion button is clicked only once the offer is
		// there.
		waitUntil("the special offer", () -> PromotionManager.getInstance(menu).getSpecialOffer() != null);
		menu.findViewById(R.id.ButtonPromo).performClick();
		PromoActivity promo = open(PromoActivity.class, waitForStart(PromoActivity.class));
		assertEquals("- 50 %", text(promo, R.id.TextViewDiscountPromo));
		assertEquals("+100", text(promo, R.id.ValuePromoIngots));
		assertEquals("+ 50000", text(promo, R.id.ValuePromo1));
		assertEquals("+ 0.5", text(promo, R.id.ValuePromo2));
		Button buy = promo.findViewById(R.id.ButtonBuyPromo);
		// The wait needs both the store to be ready and the price label to be shown, so the click
		// reaches a store that can answer.
		waitUntil("the store", () -> Commerce.getInstance().isReady() && buy.getText().toString().equals("0,99 €"));
		buy.performClick();
		waitUntil("the store's answer", () -> !Commerce.getInstance().isPurchasing());
		// Before the flag is raised, the purchase gives nothing: the balance stays at its starting
		// 20 ingots.
		assertEquals(20, p.getInt("nblingots"));
		// The flag is static and shared by every test, so the finally block lowers it again even
		// if the toast never comes.
		BillingClient.testPurchaseSucceeds = true;
		try {
			buy.performClick();
			waitForToast("Achat consommé.");
		} finally {
			BillingClient.testPurchaseSucceeds = false;
		}
		// 20 starting ingots plus the offer's +100 gives 120.
		assertEquals(120, p.getInt("nblingots"));
		assertEquals(600, p.getInt("maxmen"));
		assertEquals(1500, p.getInt("radius"));
		PromoSuccesActivity success = open(PromoSuccesActivity.class, waitForStart(PromoSuccesActivity.class));
		assertEquals("120", text(success, R.id.TextViewValueAfterPromoIngots));
		assertEquals("600", text(success, R.id.TextViewValueAfterPromo0));
		assertEquals("150000", text(success, R.id.TextViewValueAfterPromo1));
		assertEquals("1.5", text(success, R.id.TextViewValueAfterPromo2));
		// A purchased offer is gone afterwards, so it cannot be bought twice.
		assertNull(PromotionManager.getInstance(success).getSpecialOffer());
	}
}
