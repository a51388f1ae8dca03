/*
 * Tests the shop against the game server and the test billing client. Each test makes a fresh
 * account, logs in, opens the commerce tabs or one of the object screens, buys something and
 * checks the player's state on the server. The helpers wait for a list, row, toast or started
 * screen before acting, because answers arrive asynchronously. Where a row costs more ingots than
 * the account holds, the test expects the not-enough-ingots dialog with that price, then buys a
 * cheaper row. BillingClient.testPurchaseSucceeds switches billing between refused and paid
 * purchases and is reset in a finally block.
 */
package com.dornezo.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dornezo.AcceptTermsActivity;
import com.dornezo.GameTest;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.menu.MenuActivity;
import com.dornezo.offerwalls.OfferwallsActivity;
import com.lanretro.dornezo.R;

import gameserver.World.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CommerceTest extends GameTest {

	/**
	 * A fresh account, so that purchases here leave the sample accounts as they are; its points
	 * put it past the tutorial and below the sample players in the rankings.
	 */
	public static PlayerState account(String name) {
		// The player is added and its JSON edited under the world's lock, so any code locking the
		// same object sees the account complete.
		synchronized (server.world) {
			PlayerState p = server.world.addPlayer(name, name);
			p.json.put("gang", server.world.gang(13, "MAR", "Les Marchands", "#2E7D32"));
			p.json.put("powerpoints", "12");
			return p;
		}
	}

	/** Logs the account in and opens the shop with the menu's commerce button. */
	public static CommerceTabActivity openShop(String name) {
		MenuActivity menu = loginAs(name, name);
		menu.findViewById(R.id.buttonCommerce).performClick();
		// waitForStart returns the intent the click started, and open builds that activity from
		// it.
		return open(CommerceTabActivity.class, waitForStart(CommerceTabActivity.class));
	}

	/** Opens the shop, then one of the objects tab's screens with its button. */
	public static <T extends Activity> T openObjects(String name, int button, Class<T> screen) {
		openShop(name).findViewById(button).performClick();
		return open(screen, waitForStart(screen));
	}

	/** Scrolls to a row once the list has it and taps its buy button. */
	public static void buy(ListView list, int row, int button) {
		// The adapter must hold at least row + 1 entries before the list is scrolled to the row.
		waitUntil("the list", () -> list.getCount() > row);
		list.setSelection(row);
		// getChildAt indexes only the laid-out rows, so the row has to be on screen before its
		// view is looked up.
		waitUntil("the row", () -> list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
		// The child index is relative to the first visible row; for example, row 2 with row 1
		// first on screen is child 1.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(button).performClick();
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(String text) {
		// ShadowToast.showedToast matches any toast shown since the last reset, not only the
		// latest one.
		waitUntil("the toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Waits for the not-enough-ingots offer the screen opens when the stand-in refuses. */
	static void waitForNotEnoughIngots(int price) {
		// The price extra defaults to 0 when it is missing, so an intent without it fails the
		// assertion.
		assertEquals(price, waitForStart(NotEnoughIngotsDialog.class).getIntExtra("price", 0));
	}

	@Test
	public void buyMenWithDollars() {
		PlayerState p = account("recruteur");
		CommerceTabActivity shop = openShop("recruteur");
		shop.getSupportActionBar().getTabAt(1).select();
		SeekBar seekBar = shop.findViewById(R.id.seekBarNbMen);
		seekBar.setProgress(30);
		// setProgress does not deliver the end of a touch, so the listener's onStopTrackingTouch
		// is called by hand to apply the chosen number.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shop.findViewById(R.id.submitBuyMen).performClick();
		TextView men = shop.findViewById(R.id.textviewCurrentMen);
		// The account's 120 men plus the 30 chosen give 150.
		waitUntil("the men bought", () -> men.getText().toString().contains("150"));
		assertEquals(150, p.getInt("nbmen"));
		assertEquals(2000, p.getInt("cash"));
	}

	@Test
	public void buyPackWithIngots() {
		PlayerState p = account("packeur");
		PurchasePackActivity packs = openObjects("packeur", R.id.buttonCommerceBuyPack, PurchasePackActivity.class);
		ListView list = packs.findViewById(R.id.liste_elements_purchase_pack);
		buy(list, 2, R.id.relativeLayoutBuyPack);
		// Row 2 costs 600, more than the account's 20 ingots.
		waitForNotEnoughIngots(600);
		buy(list, 0, R.id.relativeLayoutBuyPack);
		waitForToast("Succès de l'achat !");
		// Row 0 costs 15 of the 20 ingots and raises maxmen to 600.
		assertEquals(5, p.getInt("nblingots"));
		assertEquals(600, p.getInt("maxmen"));
		// On success the screen sets RESULT_OK for the screen that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(packs).getResultCode());
	}

	@Test
	public void buyWardWithIngots() {
		PlayerState p = account("gardien");
		PurchaseWardsActivity wards = openObjects("gardien", R.id.buttonCommerceBuyWards, PurchaseWardsActivity.class);
		ListView list = wards.findViewById(R.id.liste_elements_purchase_wards);
		buy(list, 1, R.id.relativeLayoutBuyWard);
		waitForNotEnoughIngots(25);
		buy(list, 0, R.id.relativeLayoutBuyWard);
		waitForToast("Succès de l'achat !");
		// The ward at row 0 costs 10 of the 20 ingots.
		assertEquals(10, p.getInt("nblingots"));
	}

	@Test
	public void buyRefillWithIngots() {
		PlayerState p = account("recharge");
		PurchaseRefillsActivity refills = openObjects("recharge", R.id.buttonCommerceBuyReffils, PurchaseRefillsActivity.class);
		ListView list = refills.findViewById(R.id.liste_elements_purchase_boost);
		buy(list, 1, R.id.relativeLayoutBuyRefill);
		waitForNotEnoughIngots(30);
		buy(list, 0, R.id.relativeLayoutBuyRefill);
		waitForToast("Succès");
		// The refill at row 0 costs 5, leaving 15.
		assertEquals(15, p.getInt("nblingots"));
	}

	@Test
	public void buyBoosterWithIngots() {
		PlayerState p = account("booste");
		PurchaseBoostersActivity boosters = openObjects("booste", R.id.buttonCommerceBuyBoosters, PurchaseBoostersActivity.class);
		ListView list = boosters.findViewById(R.id.liste_elements_purchase_boost);
		buy(list, 3, R.id.relativeLayoutBuyBooster);
		waitForNotEnoughIngots(30);
		// The list stays visible after the refusal, so the next row can be bought on the same
		// screen.
		assertEquals(View.VISIBLE, list.getVisibility());
		buy(list, 0, R.id.relativeLayoutBuyBooster);
		// String.valueOf turns a missing toast into "null", so the wait keeps going instead of
		// failing; the end date follows the fixed prefix.
		waitUntil("the booster's end", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Succès ! Fin du booster le "));
		assertEquals(10, p.getInt("nblingots"));
		assertTrue(p.json.containsKey("dateboosterrally"));
	}

	@Test
	public void buyingMenChecksTheNumberAndTheCash() {
		PlayerState p = account("econome");
		CommerceTabActivity shop = openShop("econome");
		shop.getSupportActionBar().getTabAt(1).select();
		TextView error = shop.findViewById(R.id.textViewErrorLog);
		shop.findViewById(R.id.submitBuyMen).performClick();
		// Buying with no men chosen is rejected on the screen itself, in the error text.
		assertEquals("Aucun homme.", error.getText().toString());
		// The button is disabled until the player refresh comes back, so the test waits before
		// buying again.
		waitUntil("the player's refresh", () -> shop.findViewById(R.id.submitBuyMen).isEnabled());
		p.setInt("cash", 1000);
		SeekBar seekBar = shop.findViewById(R.id.seekBarNbMen);
		seekBar.setProgress(30);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shop.findViewById(R.id.submitBuyMen).performClick();
		// With 1000 cash the server refuses, and its not_enough_gold code appears appended to the
		// generic message.
		waitUntil("the refusal", () -> error.getText().toString().equals("Une erreur s'est produitenot_enough_gold"));
		assertEquals(120, p.getInt("nbmen"));
	}

	@Test
	public void ingotProductsAreListedAndAnUnpaidPurchaseGivesNothing() {
		PlayerState p = account("fauche");
		CommerceTabActivity shop = openShop("fauche");
		shop.getSupportActionBar().getTabAt(2).select();
		ListView list = shop.findViewById(R.id.liste_elements_purchase);
		// The ingot tab lists 4 products, and a laid-out child shows that the rows have been
		// drawn.
		waitUntil("the ingot products", () -> list.getCount() == 4 && list.getChildCount() > 0);
		// The first row's price is read from its R.id.tutorialNextArrow view.
		assertEquals("0,99 €", ((TextView) list.getChildAt(0).findViewById(R.id.tutorialNextArrow)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(Commerce.getInstance().isPurchasing());
		// isPurchasing stays true from the click until the billing answer, which here refuses the
		// purchase, so the progress bar is hidden and the 20 ingots stay as they are.
		waitUntil("the store's answer", () -> !Commerce.getInstance().isPurchasing());
		assertEquals(View.INVISIBLE, shop.findViewById(R.id.progressBarActivityPurchase).getVisibility());
		assertEquals(20, p.getInt("nblingots"));
	}

	@Test
	public void paidIngotPurchaseIsValidatedOnceAndCredited() {
		PlayerState p = account("payeur");
		PurchaseIngotsActivity ingots = openObjects("payeur", R.id.buttonBuyIngots, PurchaseIngotsActivity.class);
		ListView list = ingots.findViewById(R.id.liste_elements_purchase);
		waitUntil("the ingot products", () -> list.getChildCount() > 0);
		// The flag is static, so the finally block restores refused purchases for later tests.
		BillingClient.testPurchaseSucceeds = true;
		try {
			list.performItemClick(list.getChildAt(0), 0, 0);
			waitForToast("Achat consommé.");
			// The paid purchase is validated and consumed, adding 500 to the 20 ingots.
			assertEquals(520, p.getInt("nblingots"));
			// Cleared so that the earlier success toast cannot satisfy the next wait.
			ShadowToast.reset();
			list.performItemClick(list.getChildAt(0), 0, 0);
			// Buying the same product again is refused, and the balance stays at 520.
			waitForToast("Une erreur s'est produite, merci de réessayer plus tard.");
			assertEquals(520, p.getInt("nblingots"));
		} finally {
			BillingClient.testPurchaseSucceeds = false;
		}
	}

	@Test
	public void offerwallOpensOnceTheTermsAreAccepted() {
		account("chanceux");
		MenuActivity menu = loginAs("chanceux", "chanceux");
		// The offerwall is only tried once Commerce reports it activated.
		waitUntil("the store's offers", () -> Commerce.getInstance().isSupersonicadsactivated());
		menu.findViewById(R.id.buttonCommerce).performClick();
		CommerceTabActivity shop = open(CommerceTabActivity.class, waitForStart(CommerceTabActivity.class));
		// With the terms marked as not accepted, the first tap opens the terms screen; accepting
		// them lets the second tap open the offerwalls.
		SharesPrefHelper.setAcceptedTermsAndConditions(shop, false);
		shop.findViewById(R.id.btn_winIngots).performClick();
		open(AcceptTermsActivity.class, waitForStart(AcceptTermsActivity.class)).findViewById(R.id.buttonAcceptTerms).performClick();
		shop.findViewById(R.id.btn_winIngots).performClick();
		OfferwallsActivity offerwall = open(OfferwallsActivity.class, waitForStart(OfferwallsActivity.class));
		View launch = offerwall.findViewById(R.id.btn_launchOfferwalls);
		waitUntil("the offerwall's answer", () -> launch.getVisibility() == View.VISIBLE);
		launch.performClick();
		// Launching the offerwall starts no further activity.
		assertNull(nextStarted());
	}

	@Test
	public void radiusPackShowsTheNextLevel() {
		account("arpenteur");
		PurchasePackActivity packs = openObjects("arpenteur", R.id.buttonCommerceBuyPack, PurchasePackActivity.class);
		ListView list = packs.findViewById(R.id.liste_elements_purchase_pack);
		// Tapping R.id.tutorialNextArrow on pack row 2 opens the next-level help instead of
		// buying.
		buy(list, 2, R.id.tutorialNextArrow);
		AideNextLevelActivity help = open(AideNextLevelActivity.class, waitForStart(AideNextLevelActivity.class));
		assertEquals("Au prochain niveau (sans les bonus de badges)", ((TextView) help.findViewById(R.id.mTextViewHelp)).getText().toString());
		// The expected text is built from the same string resource and arguments, so the test does
		// not repeat its wording.
		assertEquals(help.getString(R.string.cases_shop, 1f, 0.5f, 1.5f), ((TextView) help.findViewById(R.id.mTextViewHelpII)).getText().toString());
	}
}
