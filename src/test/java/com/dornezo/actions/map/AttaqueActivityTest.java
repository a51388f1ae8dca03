/*
 * Tests the attack screen reached from a tapped map square. It covers attacking and reinforcing a
 * square, spying, losing an attack, the Irish guy's offer, rallying, setting the HQ and building
 * on it, and the refusals. held reads the server's square for a cell corner. attackScreen closes
 * the tap popup, runs the main looper and presses the map's attack button. send sets the number of
 * men and validates. The tests chain these from a map opened with CityMapsV2ActivityTest.mapAt,
 * then check the report screens, the toasts, and the squares and players on the server.
 */
package com.dornezo.actions.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.dialog.ErrorDialogGen;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.irishguy.IrishOfferActivity;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.mapv2.CityMapsV2ActivityTest;
import com.google.android.libraries.maps.model.LatLng;
import com.lanretro.dornezo.R;

import gameserver.MapApi;
import gameserver.World.PlayerState;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawn natively: the Irish guy's offer sizes its text by measuring it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttaqueActivityTest extends GameTest {

	/** The stand-in's square at this cell of the sample world. */
	static Map<String, Object> held(int[] corner) {
		// Squares are keyed "lat/long" by their corner; a corner that names no square gives null.
		return MapApi.squares.get(corner[0] + "/" + corner[1]);
	}

	/** Taps the square, closes its popup as a player would and presses the map's attack button. */
	public static AttaqueActivity attackScreen(CityMapsV2Activity map, int[] corner) {
		// The popup must be closed before the map's own attack button is used. Idling the main
		// looper runs the work the dismissal queued.
		CityMapsV2ActivityTest.tap(map, corner).getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.buttonAttaque).performClick();
		return open(AttaqueActivity.class, waitForStart(AttaqueActivity.class));
	}

	/** Sends this many men with the screen's main button. */
	public static void send(AttaqueActivity screen, int men) {
		((SeekBar) screen.findViewById(R.id.nbMenSeekBar)).setProgress(men);
		// SeekBar.setProgress clamps to the bar's range, so asking more men than its maximum sends
		// the maximum.
		screen.findViewById(R.id.attaqueValidButton).performClick();
	}

	@Test
	public void attackTakesTheSquareAndAttackAgainReinforcesIt() {
		int[] partDieu = MapApi.cell(5, 4);
		CityMapsV2Activity map = CityMapsV2ActivityTest.mapAt("demo", 5, 4).get();
		PlayerState demo = server.world.byName("demo");
		// 30 men are sent and the report counts 5 survivors, so the player ends 25 men below this
		// count.
		int men = demo.getInt("nbmen");
		send(attackScreen(map, partDieu), 30);

		RapportAttaqueActivity report = open(RapportAttaqueActivity.class, waitForStart(RapportAttaqueActivity.class));
		assertEquals("Bravo, tu leur as donné une bonne leçon ! Il te reste 5 survivants. ",
				((TextView) report.findViewById(R.id.textRapportAttaque)).getText().toString());
		// The square now belongs to the player's gang, and the map's attack button turns into the
		// strong-defense label.
		assertEquals(Player.getInstance().getGangId(), MapApi.gangId(held(partDieu)));
		assertEquals(men - 25, demo.getInt("nbmen"));
		assertEquals(map.getString(R.string.defense_strong), ((TextView) map.findViewById(R.id.buttonAttaque)).getText().toString());

		report.findViewById(R.id.attaquer_encore_button).performClick();
		AttaqueActivity again = open(AttaqueActivity.class, waitForStart(AttaqueActivity.class));
		send(again, 10);
		// The reinforcement screen finishes once its reply is handled, so the server's square can
		// be read after that.
		waitUntil("the reinforcement", again::isFinishing);
		// The square holds just the 10 men sent. The player is 35 below the start: the 25 lost in
		// the attack and the 10 placed.
		assertEquals(10, held(partDieu).get("nbmen"));
		assertEquals(men - 35, Player.getInstance().getNbMen());
	}

	@Test
	public void spyReportThenBeatenAttackAndTheIrishGuysOffer() {
		int[] brotteaux = MapApi.cell(6, 4);
		ActivityController<CityMapsV2Activity> map = CityMapsV2ActivityTest.mapAt("demo", 6, 4);
		// A single man gives a spy report, not a fight; the report shows the 150 men who hold the
		// square.
		send(attackScreen(map.get(), brotteaux), 1);
		RapportEspionnageActivity spy = open(RapportEspionnageActivity.class, waitForStart(RapportEspionnageActivity.class));
		assertEquals("150", ((TextView) spy.findViewById(R.id.nb_men_on_square)).getText().toString());

		spy.findViewById(R.id.attaquer_encore_button).performClick();
		// Two men against 150 lose, and the square ends with 148.
		send(open(AttaqueActivity.class, waitForStart(AttaqueActivity.class)), 2);
		RapportAttaqueActivity report = open(RapportAttaqueActivity.class, waitForStart(RapportAttaqueActivity.class));
		// The text quotes whatever count the local Player holds after the loss, so it is read from
		// there, not from a fixed number.
		assertEquals("Ils étaient trop nombreux ! Il vous reste " + Player.getInstance().getNbMen() + " hommes.",
				((TextView) report.findViewById(R.id.textRapportAttaque)).getText().toString());
		assertEquals(148, held(brotteaux).get("nbmen"));

		// Back on the map, the Irish guy offers his men; 25 ingots is more than the player has.
		map.pause().resume();
		// Turning the device makes the offer's screen anew; the offer is still there.
		IrishOfferActivity irish = Robolectric.buildActivity(IrishOfferActivity.class, waitForStart(IrishOfferActivity.class)).setup().recreate().get();
		// The refill button shows the offer's price. Pressing it without enough ingots must start
		// the screen that buys them.
		assertEquals("25 lingots", ((TextView) irish.findViewById(R.id.btn_IrishGuyRefill)).getText().toString());
		irish.findViewById(R.id.btn_IrishGuyRefill).performClick();
		waitForStart(PurchaseIngotsActivity.class);
	}

	@Test
	public void spyReportOnAGangThePhoneDoesNotKnow() {
		// The square changed hands after the map was drawn: its new gang is not stored on the phone.
		Intent sent = new Intent(RuntimeEnvironment.getApplication(), RapportEspionnageActivity.class).putExtra("areaName", "Brotteaux")
				.putExtra("gangName", "Les Nouveaux").putExtra("tagName", "NEW").putExtra("idGang", 99).putExtra("beforeAttaqueEnemieDefense", 40)
				.putExtra("bonusAttaque", "1").putExtra("bonusDefense", "1").putExtra("bonusWardAttaque", "0").putExtra("bonusWardDefense", "0");
		// The intent is built by hand, not from the map, so the gang with id 99 exists only in
		// these extras.
		RapportEspionnageActivity spy = open(RapportEspionnageActivity.class, sent);
		// The count shown comes from the beforeAttaqueEnemieDefense extra.
		assertEquals("40", ((TextView) spy.findViewById(R.id.nb_men_on_square)).getText().toString());
		spy.findViewById(R.id.attaquer_encore_button).performClick();
		// Attacking again passes the gang id on as idAreaGang; 0 would mean the extra was not set.
		assertEquals(99, waitForStart(AttaqueActivity.class).getIntExtra("idAreaGang", 0));
	}

	@Test
	public void rallyRecruitsFromTheSquare() {
		int[] monplaisir = MapApi.cell(5, 5);
		CityMapsV2Activity map = CityMapsV2ActivityTest.mapAt("demo", 5, 5).get();
		// The rally adds 10 men, and the server and the local Player must agree on the new count.
		int men = Player.getInstance().getNbMen();
		attackScreen(map, monplaisir).findViewById(R.id.buttonRallier).performClick();
		waitUntil("the rally", () -> ShadowToast.showedToast("Succès !  +10"));
		assertEquals(men + 10, server.world.byName("demo").getInt("nbmen"));
		assertEquals(men + 10, Player.getInstance().getNbMen());
	}

	@Test
	public void rallyAndSpyOnTheAttackScreenRestoredWithoutTheMapsSelection() {
		CityMapsV2ActivityTest.newPlayer("gino", "demo");
		// gino joins gang "demo" and opens the attack screen on the same Monplaisir cell as the
		// rally test.
		AttaqueActivity screen = attackScreen(CityMapsV2ActivityTest.mapAt("gino", 5, 5).get(), MapApi.cell(5, 5));
		int men = Player.getInstance().getNbMen();
		// The app's process was recreated on this screen: the map's selection is gone.
		CityMapsV2Activity.mSelectedSquare = null;
		// The screen is rebuilt from its own intent alone, as after the process was recreated.
		AttaqueActivity restored = open(AttaqueActivity.class, screen.getIntent());
		restored.findViewById(R.id.buttonRallier).performClick();
		waitUntil("the rally", () -> ShadowToast.showedToast("Succès !  +10"));
		// A successful rally closes the screen.
		assertTrue(restored.isFinishing());
		assertEquals(men + 10, server.world.byName("gino").getInt("nbmen"));
		// A spy from such a screen still opens its report.
		send(open(AttaqueActivity.class, screen.getIntent()), 1);
		// Getting the report started is the whole check; the spy needs nothing from the map's
		// selection.
		waitForStart(RapportEspionnageActivity.class);
	}

	@Test
	public void leaderSetsTheHqFoundsACasinoThereAndMovingItNeedsBankGold() {
		// The HQ is set on Perrache, and the later move is tried on Confluence.
		int[] perrache = MapApi.cell(5, 3), confluence = MapApi.cell(6, 3);
		CityMapsV2Activity map = CityMapsV2ActivityTest.mapAt("demo", 5, 3).get();
		AttaqueActivity defense = attackScreen(map, perrache);
		// Rallying on this square opens a confirmation dialog; its positive button sets the HQ.
		defense.findViewById(R.id.buttonRallier).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the HQ", defense::isFinishing);
		assertEquals(true, held(perrache).get("ishq"));

		// The gang may build on its HQ; a bank first takes more than 5000 ingots.
		AttaqueActivity build = attackScreen(map, perrache);
		// Once the HQ is set, rallying there shows the building picker. Two flips right select the
		// bank.
		build.findViewById(R.id.buttonRallier).performClick();
		build.findViewById(R.id.buttonRightViewflipper).performClick();
		build.findViewById(R.id.buttonRightViewflipper).performClick();
		build.findViewById(R.id.buttonChooseBuilding).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_ok_tv).performClick();
		// The bank is refused, and the screen started to buy ingots carries a price of 50.
		assertEquals(50, waitForStart(NotEnoughIngotsDialog.class).getIntExtra("price", 0));
		// A casino is founded with the leader's first 1000 $.
		int cash = server.world.byName("demo").getInt("cash");
		// One flip back left selects the casino.
		build.findViewById(R.id.buttonLeftViewflipper).performClick();
		build.findViewById(R.id.buttonChooseBuilding).performClick();
		((SeekBar) build.findViewById(R.id.seekBarfinancement)).setProgress(1000);
		build.findViewById(R.id.btn_foundBuilding).performClick();
		waitUntil("the casino", build::isFinishing);
		// The server keeps buildings by gang id, then by type.
		Map<String, Object> casino = server.world.buildings.get(Player.getInstance().getGangId()).get("casino");
		// The casino is placed inside the HQ square.
		assertTrue(MapApi.inside(held(perrache), casino.get("coordlat"), casino.get("coordlong")));
		assertEquals(cash - 1000, server.world.byName("demo").getInt("cash"));

		// Next time, the HQ moves only with 50000 gold in the gang's bank, which holds less.
		defense = attackScreen(CityMapsV2ActivityTest.mapAt("demo", 6, 3).get(), confluence);
		defense.findViewById(R.id.buttonRallier).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's refusal reaches the player as an error dialog, with the message in
		// err_message.
		Intent error = waitForStart(ErrorDialogGen.class);
		assertEquals("Erreur : Il faut 50000 lingots dans la banque.", error.getStringExtra("err_message"));
		// The dialog is built, its OK pressed, then paused and stopped, so it ends as it would on
		// a device.
		ActivityController<ErrorDialogGen> dialog = Robolectric.buildActivity(ErrorDialogGen.class, error).setup();
		dialog.get().findViewById(R.id.okConnectionbutton).performClick();
		dialog.pause().stop();
		// After the refusal, the HQ stays on Perrache and Confluence is not marked.
		assertEquals(false, held(confluence).get("ishq"));
		assertEquals(true, held(perrache).get("ishq"));
	}

	@Test
	public void protectedFarAndMenlessAttacksAreRefused() {
		int[] gerland = MapApi.cell(9, 3), caluire = MapApi.cell(14, 4), vaise = MapApi.cell(9, 2);
		// A player of the rival gang stands in Vaise, by its border with Gerland.
		CityMapsV2ActivityTest.newPlayer("vito", "rival");
		// The cell corner is in integer millionths of a degree, so it is divided by 1E6 to make
		// the map's LatLng.
		CityMapsV2Activity map = CityMapsV2ActivityTest.mapAt("vito", new LatLng((vaise[0] - 1000) / 1E6, (vaise[1] + 2900) / 1E6)).get();
		send(attackScreen(map, gerland), 2);
		waitUntil("the protection", () -> ShadowToast.showedToast("Zone sous la protection d'Al Capone."));
		// Gerland keeps its 60 men after the refused attack.
		assertEquals(60, held(gerland).get("nbmen"));

		// A square kilometres away from the position the map sent: the stand-in sees a cheat.
		send(attackScreen(map, caluire), 5);
		// This refusal arrives as the failed-defense toast.
		waitUntil("the refusal", () -> ShadowToast.showedToast("Échec de l'ajout de défenses."));
		// Caluire keeps its 30 men.
		assertEquals(30, held(caluire).get("nbmen"));

		// All his men go to defend his square; the popup then attacks with none.
		int men = Player.getInstance().getNbMen();
		// Swiping the popup's attack container upward by 300 commits the player's men to his own
		// square, Vaise.
		CityMapsV2ActivityTest.swipe(CityMapsV2ActivityTest.tap(map, vaise).getView().findViewById(R.id.attackContainer), 0, -300);
		waitUntil("the defense", () -> ShadowToast.showedToast("Défense appliquée."));
		// Vaise held 5 men, and now holds those 5 plus every man the player had.
		assertEquals(5 + men, held(vaise).get("nbmen"));
		// With no men left, the same swipe on Gerland sends the player to the shop.
		CityMapsV2ActivityTest.swipe(CityMapsV2ActivityTest.tap(map, gerland).getView().findViewById(R.id.attackContainer), 0, -300);
		waitForStart(CommerceTabActivity.class);
		// The toast was shown before the shop started, so it is asserted directly.
		assertTrue(ShadowToast.showedToast("Pas assez d'hommes"));
	}
}
