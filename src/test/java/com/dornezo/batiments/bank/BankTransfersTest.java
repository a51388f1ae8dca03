/*
 * Exercises the bank's transfer screens, each opened from the bank screen's options menu by menu,
 * which asserts that the item is enabled, clicks it and builds the activity the click started.
 * Results are checked on the server: gold reads the gang's bankgold, and players' ingots are read
 * through PlayerState. send drives the two-step screens, where one text field first takes a name
 * and then an amount. The tests cover deposits, banker payouts, gifts between members, merging
 * into another gang's bank and paying to promote recruits, each with a refusal before the success.
 * leaveBank finishes the last bank screen after every test.
 */
package com.dornezo.batiments.bank;

import static com.dornezo.batiments.GangBatimentActivityTest.gangOf;
import static com.dornezo.batiments.GangBatimentActivityTest.gangWith;
import static com.dornezo.batiments.GangBatimentActivityTest.rows;
import static com.dornezo.batiments.GangBatimentActivityTest.text;
import static com.dornezo.batiments.GangBatimentActivityTest.toast;
import static com.dornezo.batiments.GangBatimentActivityTest.waitFor;
import static com.dornezo.batiments.GangBatimentBankActivityTest.bank;
import static com.dornezo.batiments.GangBatimentBankActivityTest.bankOf;
import static com.dornezo.batiments.GangBatimentBankActivityTest.leaveBank;
import static com.dornezo.batiments.GangBatimentBankActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dornezo.GameTest;
import com.dornezo.batiments.GangBatimentBankActivity;
import com.lanretro.dornezo.R;

import gameserver.World;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The bank's screens, each opened from the bank screen's menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankTransfersTest extends GameTest {

	@After
	public void leave() {
		leaveBank();
	}

	static <T extends Activity> T menu(GangBatimentBankActivity bank, int item, Class<T> screen) {
		// Fails at once when the item is disabled for this player, instead of timing out while
		// waiting for a screen that never starts.
		assertTrue(shadowOf(bank).getOptionsMenu().findItem(item).isEnabled());
		shadowOf(bank).clickMenuItem(item);
		return open(screen, waitForStart(screen));
	}

	static int gold(String player) {
		// The cast unboxes an Integer, so a gang without bankgold throws a NullPointerException
		// here.
		return (int) gangOf(player).get("bankgold");
	}

	static String dialogTitle() {
		// Used where a refusal shows up as a confirmation dialog's title rather than as a toast.
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_title_tv)).getText().toString();
	}

	/** Types a name, goes on, types the amount and sends, on a two-step transfer screen. */
	static void send(Activity screen, String name, String amount) {
		EditText field = screen.findViewById(R.id.EditText_NewUserName);
		field.setText(name);
		// The first click accepts the name and moves the same field on to the amount step, so the
		// field must be refilled in this order.
		screen.findViewById(R.id.buttonValidUserName).performClick();
		field.setText(amount);
		screen.findViewById(R.id.buttonValidUserName).performClick();
	}

	@Test
	public void memberDepositsIngotsWithinWhatHeHolds() {
		gangWith("bank", "verseur");
		World.PlayerState p = server.world.byName("verseur");
		p.setInt("nblingots", 3000);
		GangBatimentBankActivity bank = bank("verseur");
		GoldTranferToBankActivity deposit = menu(bank, R.id.buttonMenuTransferGoldToBank, GoldTranferToBankActivity.class);
		((Spinner) deposit.findViewById(R.id.spinner1)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		deposit.findViewById(R.id.buttonValidUserName).performClick();
		assertEquals("Pas assez de lingots", dialogTitle());
		((Spinner) deposit.findViewById(R.id.spinner1)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		deposit.findViewById(R.id.buttonValidUserName).performClick();
		assertEquals("Lingots transférés avec succès.", toast("the deposit"));
		assertEquals(1000, gold("verseur"));
		assertEquals(2000, p.getInt("nblingots"));

		// With 500 ingots and the spinner left on its first entry, the deposit is refused, the
		// screen finishes, a dialog explains why, and the gold stays at 1000.
		p.setInt("nblingots", 500);
		GoldTranferToBankActivity again = menu(bank, R.id.buttonMenuTransferGoldToBank, GoldTranferToBankActivity.class);
		again.findViewById(R.id.buttonValidUserName).performClick();
		waitFor("the refusal", again::isFinishing);
		assertEquals("Pas assez de lingots", dialogTitle());
		assertEquals(1000, gold("verseur"));

		BankIncomingGoldActivity incoming = menu(bank, R.id.buttonMenuTransferHistoryIncoming, BankIncomingGoldActivity.class);
		// The incoming history lists the deposit as the player's name followed by the amount.
		waitFor("the deposits", () -> rows(incoming.findViewById(R.id.listViewOutgoing)).contains("verseur 1000 lingots"));
	}

	@Test
	public void bankerPaysAMemberOfHisGang() {
		bankOf(5000, "tresorier", "paye");
		GangBatimentBankActivity bank = bank("tresorier");
		// An unknown name is refused with a toast, and the test opens a fresh screen for the next
		// attempt.
		send(menu(bank, R.id.buttonMenuTransferGoldFromBank, GoldTransferFromBankActivity.class), "inconnu", "100");
		assertEquals("Joueur introuvable.", toast("the refusal"));
		GoldTransferFromBankActivity pay = menu(bank, R.id.buttonMenuTransferGoldFromBank, GoldTransferFromBankActivity.class);
		send(pay, "paye", "1500");
		assertEquals("Lingots transférés au joueur.", toast("the payment"));
		// A new player holds 20 ingots, so the payout gives 20 + 1500 = 1520 and leaves the bank
		// with 5000 − 1500 = 3500.
		assertEquals(1520, server.world.byName("paye").getInt("nblingots"));
		assertEquals(3500, gold("tresorier"));
		BankOutgoingGoldActivity outgoing = menu(bank, R.id.buttonMenuTransferHistoryOutgoing, BankOutgoingGoldActivity.class);
		waitFor("the payments", () -> rows(outgoing.findViewById(R.id.listViewOutgoing)).contains("Nouveau transfert depuis la banque 1500 lingots"));
	}

	@Test
	public void memberGivesIngotsToAnotherMemberAndSeesItInHisTransfers() {
		gangWith("bank", "donateur", "receveur");
		GangBatimentBankActivity bank = bank("donateur");
		// A name outside the donor's gang is refused before any ingots move.
		send(menu(bank, R.id.buttonMenuMakeNewTransfer, NewGoldTransferActivity.class), "rival", "5");
		assertEquals("Ce joueur n'est pas membre du gang.", toast("the refusal"));
		send(menu(bank, R.id.buttonMenuMakeNewTransfer, NewGoldTransferActivity.class), "receveur", "5");
		assertEquals("Lingots transférés au joueur.", toast("the transfer"));
		assertEquals(25, server.world.byName("receveur").getInt("nblingots"));
		// Both players start with 20: the receiver ends at 25 and the donor at 15.
		assertEquals(15, server.world.byName("donateur").getInt("nblingots"));
		PlayerGoldTransferHistoryActivity mine = menu(bank, R.id.buttonMenuMyGoldTransfer, PlayerGoldTransferHistoryActivity.class);
		// The history row joins the two names with a spaced arrow, followed by the amount.
		waitFor("the transfers", () -> rows(mine.findViewById(R.id.listViewOutgoing)).contains("donateur  →  receveur 5 lingots"));
	}

	@Test
	public void memberGivesAwayAllHisIngots() {
		gangWith("bank", "genereux", "comble");
		GangBatimentBankActivity bank = bank("genereux");
		// Giving the whole 20 ingots is accepted and leaves 0, so the limit includes the full
		// holding.
		send(menu(bank, R.id.buttonMenuMakeNewTransfer, NewGoldTransferActivity.class), "comble", "20");
		assertEquals("Lingots transférés au joueur.", toast("the transfer"));
		assertEquals(40, server.world.byName("comble").getInt("nblingots"));
		assertEquals(0, server.world.byName("genereux").getInt("nblingots"));
	}

	@Test
	public void bankerMovesTheTreasureToANamedGangsBank() {
		bankOf(3000, "fusionneur");
		gangWith("bank", "absorbeur");
		GangBatimentBankActivity bank = bank("fusionneur");
		MergeBankActivity merge = menu(bank, R.id.buttonMenuMergeGang, MergeBankActivity.class);
		((EditText) merge.findViewById(R.id.EditText_NewUserName)).setText("Gang personne");
		merge.findViewById(R.id.buttonValidUserName).performClick();
		merge.findViewById(R.id.buttonValidUserName).performClick();
		// The refusal for an unknown gang name is checked after the second click, the step that
		// confirms the merge.
		assertEquals("Nom de gang invalide.", toast("the refusal"));
		merge = menu(bank, R.id.buttonMenuMergeGang, MergeBankActivity.class);
		((EditText) merge.findViewById(R.id.EditText_NewUserName)).setText("Gang absorbeur");
		merge.findViewById(R.id.buttonValidUserName).performClick();
		// The first click looks up the named gang and shows the gold about to move, here the full
		// 3000.
		assertTrue(text(merge, R.id.mTextViewInfo).contains("3000"));
		merge.findViewById(R.id.buttonValidUserName).performClick();
		assertEquals("Banques fusionnées avec succès.", toast("the merge"));
		assertEquals(0, gold("fusionneur"));
		// All 3000 gold moved, and the source bank is left empty.
		assertEquals(3000, gold("absorbeur"));
	}

	@Test
	public void bankerMakesRecruitsMembersOnceTheCostIsShown() {
		bankOf(5000, "mecene", "bleu");
		GangBatimentBankActivity bank = bank("mecene");
		UseGangBankActivity use = menu(bank, R.id.buttonMenuUseBank, UseGangBankActivity.class);
		((Spinner) use.findViewById(R.id.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		use.findViewById(R.id.buttonValid).performClick();
		assertEquals("Aucune recrue trouvée.", toast("the refusal"));
		// With no recruit in the gang the screen stays open, so the same screen is reused once a
		// recruit exists.
		assertFalse(use.isFinishing());
		server.world.byName("bleu").json.put("rank", "recruit");
		use.findViewById(R.id.buttonValid).performClick();
		ok();
		assertEquals("Action effectuée avec succès.", toast("the bonus"));
		assertEquals("member", server.world.byName("bleu").json.get("rank"));
		// The promotion cost 100 gold: 5000 − 100 = 4900.
		assertEquals(4900, gold("mecene"));
	}
}
