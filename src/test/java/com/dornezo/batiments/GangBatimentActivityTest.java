/*
 * Tests the gang building screens (mansion, casino, bank) opened from the gang page. It covers
 * their status, investing, speeding up, refilling a day's investments, special delivery,
 * destruction, the GPS verdict of the satellite service, and the prompt on empty slots. The static
 * helpers are shared. gang and gangWith put a gang and a building on the server at the world's
 * centre. gangPage and tapIcon log in and walk the page's flipper to a building. post sends
 * requests as the player's other device. waitFor advances the main looper's clock while polling.
 * toast reads the latest toast and then clears it, so the next call waits for a new one.
 */
package com.dornezo.batiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.dornezo.enums.ServerDorneZo;
import com.dornezo.enums.StatusGPS;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.services.ServiceSat;
import com.lanretro.dornezo.R;

import gameserver.BuildingApi;
import gameserver.MapApi;
import gameserver.World;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Native graphics: the gang page sizes its tab titles with Paint.measureText. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangBatimentActivityTest extends GameTest {

	/** Runs the main looper and its clock (delayed posts) until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// idleFor advances the looper's clock 100 ms on each poll; otherwise posts delayed past
		// the present would never run.
		waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/**
	 * A new gang "Gang <first player>" of these players at the centre (the first leads, password =
	 * name), with fewer points than the sample players so that rankings keep their heads.
	 */
	public static World.PlayerState[] gang(String... players) {
		// The tag is the first player's name cut to three letters and uppercased, so "villaboss"
		// gives "VIL". A name shorter than three letters throws.
		Map<String, Object> gang = server.world.gang(server.world.newGangId(), players[0].substring(0, 3).toUpperCase(), "Gang " + players[0], "2E7D32");
		World.PlayerState[] list = new World.PlayerState[players.length];
		for (int i = 0; i < players.length; i++) {
			// Each player's password is his name, which post and gangPage rely on to log in.
			list[i] = server.world.addPlayer(players[i], players[i]);
			// Every player gets the same gang map object.
			list[i].json.put("gang", gang);
			// Only the first player is leader. The others are members, and all get 20 power
			// points, stored as a string.
			list[i].json.put("isleader", i == 0);
			list[i].json.put("rank", i == 0 ? "leader" : "member");
			list[i].json.put("powerpoints", "20");
		}
		return list;
	}

	/** Such a gang with a building of this type at the centre. */
	public static Map<String, Object> gangWith(String type, String... players) {
		// The gang id is read back from the first player's JSON, and the building is placed at the
		// world's centre.
		return BuildingApi.build(server.world, MapApi.gangId(gang(players)[0].json), type, World.CENTER_LAT_E6, World.CENTER_LONG_E6);
	}

	/** The stand-in's gang of the player. */
	public static Map<String, Object> gangOf(String player) {
		// Gangs are looked up by the id in the player's gang JSON.
		return server.world.gangs.get(MapApi.gangId(server.world.byName(player).json));
	}

	/** The texts of a list's rows, as its adapter draws them, one row a line. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// The adapter is checked on every pass, so a list without one gives an empty string. A
		// null convertView makes the adapter build each row fresh.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return out.toString();
	}

	/**
	 * A TextView, Buttons included, gives its text and a space. A ViewGroup gives its children's
	 * texts in order, and any other view gives nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
		return out.toString();
	}

	/** What the player's other device posts to the stand-in. */
	static void post(String player, String path, String... params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("https://" + ServerDorneZo.PROD3.getAdresse() + "/api/v1/" + path).openConnection();
		// Basic credentials of "player:player" match the password gang() set.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((player + ":" + player).getBytes()));
		c.setDoOutput(true);
		// The parameters are joined with "&" as the form body, as given, without encoding.
		c.getOutputStream().write(String.join("&", params).getBytes());
		// Reading the answer waits for the request to finish. HttpURLConnection throws IOException
		// here for an error status.
		c.getInputStream().readAllBytes();
	}

	/**
	 * The player's gang page on its building of this place (0 mansion, 1 casino, 2 bank). The bank
	 * screen needs the player's position, which the map takes first.
	 */
	public static GangActivity gangPage(String player, int place) {
		// The device stands at the world's centre, where gang() puts its buildings, so they are
		// within reach.
		placeDevice(World.CENTER_LAT_E6 / 1e6, World.CENTER_LONG_E6 / 1e6);
		MenuActivity menu = loginAs(player, player);
		// Only the bank needs the map opened first, to get the position.
		if (place == 2) {
			openMap(menu);
			waitFor("the position", () -> Player.getInstance().getPlayerPosition() != null);
		}
		menu.findViewById(R.id.buttonGang).performClick();
		GangActivity gang = open(GangActivity.class, waitForStart(GangActivity.class));
		// The third tab holds the building flipper.
		gang.getSupportActionBar().getTabAt(2).select();
		// The flipper's button gets its listener only once the page is wired, so clicks before
		// then would do nothing.
		waitFor("the gang page", () -> gang.findViewById(R.id.buttonRightViewflipper).hasOnClickListeners());
		// One flip right per place: 0 stays on the mansion, 2 reaches the bank.
		for (int i = 0; i < place; i++) gang.findViewById(R.id.buttonRightViewflipper).performClick();
		return gang;
	}

	/** The screen the building's icon on the gang page starts. */
	public static Intent tapIcon(String player, int place) {
		// The place indexes the three icons, so any value outside 0 to 2 throws.
		View icon = gangPage(player, place).findViewById(new int[] {R.id.iconGangBatiment_mansion, R.id.iconGangBatiment_casino, R.id.iconGangBatiment_bank}[place]);
		waitFor("the building icon", icon::hasOnClickListeners);
		icon.performClick();
		return waitForStart(place == 2 ? GangBatimentBankActivity.class : GangBatimentActivity.class);
	}

	static GangBatimentActivity building(String player, int place) {
		GangBatimentActivity screen = open(GangBatimentActivity.class, tapIcon(player, place));
		// The level is filled in only when the building's data arrives.
		waitFor("the building", () -> text(screen, R.id.txt_buildingValueLevel).length() > 0);
		return screen;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void yes() {
		// A dialog with a positive button must be showing; this presses that button on the latest
		// alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void invest(Activity screen, int dollars) {
		((SeekBar) screen.findViewById(R.id.seekBarfinancement)).setProgress(dollars);
		screen.findViewById(R.id.btn_foundBuilding).performClick();
	}

	public static String toast(String what) {
		// Clearing the toasts means a later call cannot return this same toast again.
		waitFor(what, () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void mansionFromTheGangPageShowsItsStatusAndPlace() {
		gangWith("mansion", "villaboss", "villamate");
		GangBatimentActivity screen = building("villaboss", 0);
		assertEquals("1", text(screen, R.id.txt_buildingValueLevel));
		assertEquals("Chef : villaboss", text(screen, R.id.txt_nomLeader));
		// Nothing is invested yet, out of the 4000 $ the next level needs.
		assertEquals("0$/4000$", text(screen, R.id.txt_completion_nextlevel_value));
		assertTrue(screen.findViewById(R.id.btn_destroyBuilding).isShown());
		screen.findViewById(R.id.btn_locateBuilding).performClick();
		Intent map = waitForStart(CityMapsV2Activity.class);
		// Locating the building opens the map at its integer coordinates, here the world's centre.
		assertEquals(World.CENTER_LAT_E6, map.getIntExtra("coordlat", 0));
		assertEquals(World.CENTER_LONG_E6, map.getIntExtra("coordlong", 0));
	}

	@Test
	public void investingDollarsFillsThePotAndTheHistory() {
		Map<String, Object> casino = gangWith("casino", "croupier");
		GangBatimentActivity screen = building("croupier", 1);
		invest(screen, 3000);
		// 3000 of the 4000 are in the pot, and the 3000 taken from the player leaves him 2000.
		waitFor("the investment", () -> text(screen, R.id.txt_completion_nextlevel_value).equals("3000$/4000$"));
		assertEquals(3000, casino.get("currentinvest"));
		assertEquals(2000, server.world.byName("croupier").getInt("cash"));
		// The second tab lists the building's history.
		screen.getSupportActionBar().getTabAt(1).select();
		waitFor("the history", () -> rows(screen.findViewById(R.id.layout_news_batiment_container)).contains("croupier a investi 3000 $."));
	}

	@Test
	public void investmentRefusedWithoutTheCashOrOutOfReach() {
		Map<String, Object> casino = gangWith("casino", "flambeur");
		GangBatimentActivity screen = building("flambeur", 1);
		World.PlayerState p = server.world.byName("flambeur");
		// With 100 cash, the 3000 asked for is refused.
		p.setInt("cash", 100);
		invest(screen, 3000);
		assertEquals("Pas assez de lingots", toast("the refusal"));
		p.setInt("cash", 5000);
		// Cash is restored and the player moved 50000 north of the centre, so only the distance
		// refuses this one.
		p.json.put("coordlat", String.valueOf(World.CENTER_LAT_E6 + 50000));
		invest(screen, 3000);
		assertEquals("Hors de portée.", toast("the refusal"));
		// Neither refused attempt reached the pot.
		assertEquals(0, casino.get("currentinvest"));
	}

	@Test
	public void fullPotIsSpedUpWithIngots() throws IOException {
		Map<String, Object> mansion = gangWith("mansion", "presse");
		// 4000, the sum the level needs, fills the pot from outside the screen.
		post("presse", "gangs/self/building/invest", "invest=4000", "buildingId=" + mansion.get("id"));
		// The end date is kept to be compared as a string once the speed-up is done.
		String end = (String) mansion.get("dateend");
		GangBatimentActivity screen = building("presse", 0);
		screen.findViewById(R.id.btn_speedup1).performClick();
		yes();
		// The stand-in answers on its own thread: the end date is the last thing it changes.
		waitFor("the speed-up", () -> ((String) mansion.get("dateend")).compareTo(end) < 0);
		// The first speed-up leaves 13 ingots.
		assertEquals(13, server.world.byName("presse").getInt("nblingots"));
		waitFor("the buttons back", () -> screen.findViewById(R.id.btn_speedup2).isEnabled());
		screen.findViewById(R.id.btn_speedup2).performClick();
		// The second speed-up is refused with those 13 ingots, and none are taken.
		assertEquals("Il te faut plus de lingots ! Tu en as 13.", toast("the refusal"));
		assertEquals(13, server.world.byName("presse").getInt("nblingots"));
	}

	@Test
	public void gangPageShowsTheDaysInvestmentInTheMansionItself() throws IOException {
		Map<String, Object> mansion = gangWith("mansion", "batisseur");
		// The casino belongs to the mansion's gang, so the player invests in both.
		Map<String, Object> casino = BuildingApi.build(server.world, MapApi.gangId(mansion), "casino", World.CENTER_LAT_E6, World.CENTER_LONG_E6);
		post("batisseur", "gangs/self/building/invest", "invest=1000", "buildingId=" + mansion.get("id"));
		post("batisseur", "gangs/self/building/invest", "invest=3000", "buildingId=" + casino.get("id"));
		GangActivity gang = gangPage("batisseur", 0);
		waitFor("the mansion's figures", () -> text(gang, R.id.txt_playerfoundLabel).endsWith("$"));
		// The label counts the mansion's 1000 only, not the casino's 3000, against its 50000
		// target.
		assertEquals("Total: 1000$/50000$", text(gang, R.id.txt_playerfoundLabel));
	}

	@Test
	public void dayOfInvestmentsIsRefilledWithIngots() throws IOException {
		Map<String, Object> casino = gangWith("casino", "gros");
		// Level 7 is set on both the casino and the player's gang.
		casino.put("level", 7);
		World.PlayerState p = server.world.byName("gros");
		((Map<String, Object>) p.json.get("gang")).put("level", 7);
		p.setInt("cash", 60000);
		// 50000 of the 60000 cash fills the day's investments, so the button offers the refill
		// instead.
		post("gros", "gangs/self/building/invest", "invest=50000", "buildingId=" + casino.get("id"));
		GangBatimentActivity screen = building("gros", 1);
		assertTrue(text(screen, R.id.btn_foundBuilding).startsWith("Remplissage infini"));
		screen.findViewById(R.id.btn_foundBuilding).performClick();
		yes();
		// After the refill the button reads "Financé" and 10 ingots remain.
		waitFor("the refill", () -> text(screen, R.id.btn_foundBuilding).equals("Financé"));
		assertEquals(10, p.getInt("nblingots"));
		invest(screen, 1000);
		// Investing works again after the refill: 50000 plus 1000 gives 51000.
		waitFor("the investment", () -> casino.get("currentinvest").equals(51000));
	}

	@Test
	public void specialDeliveryLetsAFarPlayerInvest() {
		Map<String, Object> mansion = gangWith("mansion", "livreur");
		// The mansion is moved 50000 north, out of the player's reach, so the button offers the
		// special delivery instead of investing.
		mansion.put("coordlat", World.CENTER_LAT_E6 + 50000);
		GangBatimentActivity screen = building("livreur", 0);
		assertTrue(text(screen, R.id.btn_foundBuilding).startsWith("Livraison spéciale"));
		screen.findViewById(R.id.btn_foundBuilding).performClick();
		yes();
		waitFor("the delivery", () -> screen.findViewById(R.id.layout_specialDelivery).isShown());
		// The delivery leaves the player with 0 ingots.
		assertEquals(0, server.world.byName("livreur").getInt("nblingots"));
		invest(screen, 2000);
		// Once the delivery is shown, 2000 is invested despite the distance.
		waitFor("the investment", () -> mansion.get("currentinvest").equals(2000));
	}

	@Test
	public void destroyingNeedsTheWordTyped() {
		gangWith("mansion", "casseur");
		GangBatimentActivity screen = building("casseur", 0);
		screen.findViewById(R.id.btn_destroyBuilding).performClick();
		Intent started = waitForStart(DestroyGangBuildingActivity.class);
		DestroyGangBuildingActivity destroy = open(DestroyGangBuildingActivity.class, started);
		// The first dialog is passed with its OK button before the word can be typed.
		destroy.findViewById(R.id.okConnectionbutton).performClick();
		EditText word = destroy.findViewById(R.id.EditText_destroyBuilding);
		// Neither word matches; idling a second lets any delayed work run before checking the
		// building still stands.
		word.setText("detruire");
		word.setText("DETRUIT");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(word.isEnabled());
		assertTrue(server.world.buildings.get(gangOf("casseur").get("id")).containsKey("mansion"));
		// Only the exact word destroys the building and closes the screen.
		word.setText("DETRUIRE");
		waitFor("the destruction", destroy::isFinishing);
		assertFalse(server.world.buildings.get(gangOf("casseur").get("id")).containsKey("mansion"));
		// Robolectric does not pass results back on its own, so the result is handed to the
		// building screen, which then closes and marks the gang page for a refresh.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(destroy).getResultIntent());
		assertTrue(screen.isFinishing());
		assertTrue(OneGangActivity.NEED_UPDATE);
	}

	/** A GPS fix as the satellite service gets it. */
	static Location fix(boolean mock) {
		// The fix is at the world's centre and stamped now; the flag sets whether it claims to be
		// mocked.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(World.CENTER_LAT_E6 / 1e6);
		fix.setLongitude(World.CENTER_LONG_E6 / 1e6);
		fix.setTime(System.currentTimeMillis());
		fix.setMock(mock);
		return fix;
	}

	/** Satellites seen, the first used ones in the fix. */
	static GnssStatus sky(int used) {
		GnssStatus.Builder sky = new GnssStatus.Builder();
		// There are six GPS satellites, numbered 1 to 6, all with the same signal and position.
		// The first `used` of them count in the fix, so any value of 6 or more uses them all.
		for (int i = 0; i < 6; i++) sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30, 45, 90, true, true, i < used, false, 0, false, 0);
		return sky.build();
	}

	/** Starts the satellite service the screen asked for, and gives it the sky and a fix. */
	static void satellites(GnssStatus sky, Location fix) {
		Intent asked = null;
		// Every started service is drained, and the last ServiceSat intent is kept.
		for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(ServiceSat.class.getName())) asked = i;
		}
		// The service is created and started from that intent, as the system would do.
		Robolectric.buildService(ServiceSat.class, asked).create().startCommand(0, 1);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the sky and the fix are sent, in that order.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateGnssStatus(sky);
		shadowOf(manager).simulateLocation(fix);
	}

	@Test
	public void satellitesJudgeTheGpsOfTheBuildingScreen() {
		gangWith("mansion", "sondeur");
		server.world.byName("sondeur").json.put("leveldebug", 2);
		Intent started = tapIcon("sondeur", 0);
		GangBatimentActivity screen = open(GangBatimentActivity.class, started);
		// With 3 satellites in the fix, the screen is still analysing after the looper runs.
		satellites(sky(3), fix(false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StatusGPS.beingAnalyzed, screen.lastStatusGPS);
		// With 5 satellites and a real fix, the verdict is real GPS, and the service is then
		// stopped.
		satellites(sky(5), fix(false));
		waitFor("the verdict", () -> screen.lastStatusGPS == StatusGPS.isRealGPS);
		assertEquals(ServiceSat.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

		GangBatimentActivity again = open(GangBatimentActivity.class, started);
		// A mocked fix with the same sky is judged fake.
		satellites(sky(5), fix(true));
		waitFor("the verdict", () -> again.lastStatusGPS == StatusGPS.isFakeGPS);

		// A screen opened after that verdict shows the warning and leaves the level blank.
		GangBatimentActivity mocked = open(GangBatimentActivity.class, started);
		waitFor("the warning", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Position fictive détectée", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("", text(mocked, R.id.txt_buildingValueLevel));
	}

	@Test
	public void emptyIconsPromptToBuild() {
		// The gang has no building, so the casino slot prompts the player to build.
		gang("vague");
		TextView build = gangPage("vague", 1).findViewById(R.id.iconGangBatiment_casino).findViewById(R.id.txt_gangbuilding_icon);
		waitFor("the prompt", () -> build.getText().length() > 0);
		assertEquals("Construire : un bâtiment", build.getText().toString());
		assertTrue(build.isShown());
	}
}
