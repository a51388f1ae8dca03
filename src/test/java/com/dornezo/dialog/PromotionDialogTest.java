/*
 * Robolectric test of the offer to buy a bigger cash maximum with ingots, made from the shop's men
 * tab. offer() waits for the tab's button to show the offer, clears PromotionManager's static
 * instance and opens the dialog. The first buy costs 15 ingots and raises maxcash from 100000 to
 * 150000. With 5 ingots left the second buy is refused by an alert, whose positive button opens
 * the ingots shop without taking ingots.
 */
package com.dornezo.dialog;

import static com.dornezo.commerce.CommerceTest.account;
import static com.dornezo.commerce.CommerceTest.openShop;
import static com.dornezo.commerce.CommerceTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.promotions.PromotionManager;
import com.lanretro.dornezo.R;

import gameserver.World.PlayerState;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PromotionDialogTest extends GameTest {


	/**
	 * The men tab offers the bigger safe to a player without the cash for one man. PromotionManager
	 * keeps the first context it is given, which may be the application of an earlier test.
	 */
	private static PromotionDialog offer(CommerceTabActivity shop) throws Exception {
		Button more = shop.findViewById(R.id.ButtonBuyMore);
		waitUntil("the offer's button", () -> more.getText().toString().equals("Augmentation de l'argent maximum"));
		// Nulling the static instance makes the click build the manager again from this test's
		// context.
		Field instance = PromotionManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		more.performClick();
		return open(PromotionDialog.class, waitForStart(PromotionDialog.class));
	}

	@Test
	public void buysTheOfferedPackWithIngots() throws Exception {
		PlayerState p = account("pauvre");
		// 50 cash is below the price of one man, which makes the tab show the offer.
		p.setInt("cash", 50);
		CommerceTabActivity shop = openShop("pauvre");
		// Tab 1 is the men tab.
		shop.getSupportActionBar().getTabAt(1).select();
		PromotionDialog dialog = offer(shop);
		// The dialog shows the current maximum of 100000, the 50000 added and their sum.
		assertEquals("100000 + 50000 = 150000", ((TextView) dialog.findViewById(R.id.tvNumbers)).getText().toString());
		assertEquals("Acheter (15 lingots)", ((Button) dialog.findViewById(R.id.buttonBuy)).getText().toString());
		dialog.findViewById(R.id.buttonBuy).performClick();
		waitForToast("Succès de l'achat !");
		assertEquals(150000, p.getInt("maxcash"));
		// The account's 20 ingots less the 15 paid leaves 5.
		assertEquals(5, p.getInt("nblingots"));
		// Cash is still 50, so the tab offers again; at 5 ingots the 15-ingot price is refused.
		dialog = offer(shop);
		dialog.findViewById(R.id.buttonBuy).performClick();
		waitUntil("the refusal", () -> "Pas assez de lingots.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart(PurchaseIngotsActivity.class);
		// The refusal took no ingots.
		assertEquals(5, p.getInt("nblingots"));
	}
}
