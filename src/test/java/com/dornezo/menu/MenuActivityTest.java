/*
 * Tests the menu screen: its buttons and the screens they open, the map's checks before it opens,
 * badge counts and refresh on resume, and screens the menu opens on its own. These include the
 * first-login gender and tutorial, the homezone popup, promotions, special offers, ended events
 * and mini tutorials. Several tests restart the process or log in through the launcher form, and
 * then read started intents through started(). That helper keeps intents not yet asked for in a
 * shared list, so a screen started together with others can still be found later in the same test.
 */
package com.dornezo.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornezo.AcceptTermsActivity;
import com.dornezo.ClassementActivity;
import com.dornezo.DataPrivacyActivity;
import com.dornezo.GameTest;
import com.dornezo.MainActivity;
import com.dornezo.NotificationsActivity;
import com.dornezo.Player;
import com.dornezo.commerce.CommerceTabActivity;
import com.dornezo.compte.CompteActivity;
import com.dornezo.compte.MissionProgressViewActivity;
import com.dornezo.events.EventsManager;
import com.dornezo.events.PopupResultEventActivity;
import com.dornezo.gang.GangActivity;
import com.dornezo.gang.ManageInvitationFragmentManager;
import com.dornezo.help.RubriqueWindowActivity;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.parametres.ChangeGenderActivity;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.social.SocialActivity;
import com.dornezo.tutorial.MenuActivityTutorial;
import com.dornezo.tutorial.TutorialStep;
import com.dornezo.tutorialmapv2.CityMapActivityV2Tutorial;
import com.dornezo.utils.SquareSQL;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretro.dornezo.FCMIntentService;
import com.lanretro.dornezo.R;

import gameserver.World;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu: its buttons, badges, resume calls and the screens it opens by itself (native graphics: the gang screen measures text). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuActivityTest extends GameTest {

	/**
	 * Started intents taken from the queue but not yet matched. JUnit gives each test a new
	 * instance, so the list never carries over between tests.
	 */
	private final List<Intent> started = new ArrayList<>();

	/** Logs in through the launcher's form; returns the menu's intent, the menu not yet opened. */
	private static Intent startMenu(MainActivity main, String username) {
		((EditText) main.findViewById(R.id.editTextLogin)).setText(username);
		((EditText) main.findViewById(R.id.editTextPassword)).setText(username);
		// Login uses the username as the password as well.
		main.findViewById(R.id.buttonConnexion).performClick();
		return waitForStart(MenuActivity.class);
	}

	/** The menu opened once the promotions the launcher asked for have come (a slower start). */
	private static MenuActivity menuWithPromotions(MainActivity main, String username) {
		Intent menu = startMenu(main, username);
		waitUntil("the promotions", () -> promotions().getSpecialOffer() != null);
		return open(MenuActivity.class, menu);
	}

	private static PromotionManager promotions() {
		return PromotionManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The badge the menu lays over a view. */
	private static TextView badge(Activity menu, int target) {
		// The badge is the second child of the parent that holds the target view.
		return (TextView) ((ViewGroup) menu.findViewById(target).getParent()).getChildAt(1);
	}

	private static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Like waitForStart, but keeps the screens started meanwhile (Robolectric gives the newest first). */
	private Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitUntil(screen.getSimpleName() + " to be started", () -> {
			// Drains the queue into the list first, so that screens other than the one sought are
			// kept for later calls.
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				started.add(i);
			}
			for (Intent i : started) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
				}
			}
			// Removing null finds nothing, so the wait goes on until a match is found. Removing
			// the match stops a later call from returning the same intent.
			return started.remove(found[0]);
		});
		return found[0];
	}

	private static void drainStarted() {
		// Discards every pending start, so a later null from nextStarted shows that a click
		// started nothing.
		while (nextStarted() != null) {
		}
	}

	@Test
	public void eachButtonOpensItsScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MenuActivity menu = loginAs("demo", "demo");
		// The help screen opens once the texts the menu fetched are stored, as are the missions'.
		waitUntil("the helps", () -> SquareSQL.getInstance().getLenHelp(menu) == 14);
		// The missions' speed base of 600 is stored with the missions, so it shows that they are
		// all in.
		waitUntil("the missions", () -> menu.getSharedPreferences(MissionProgressViewActivity.SPEED_BASE_PREFERENCES, 0)
				.getInt(MissionProgressViewActivity.SPEED_BASE, 0) == 600);
		assertEquals("Monter un trafic : trouver un entrepôt", SquareSQL.getInstance().getMission(menu, 5).getDescription());
		// Pairs of a button id and the screen it must start, clicked in this order.
		Object[][] buttons = {{R.id.buttonSocial, SocialActivity.class}, {R.id.buttonGang, GangActivity.class},
				{R.id.buttonCommerce, CommerceTabActivity.class}, {R.id.buttonHelp, RubriqueWindowActivity.class},
				{R.id.buttonDataPrivacy, DataPrivacyActivity.class}, {R.id.buttonTerms, AcceptTermsActivity.class},
				{R.id.buttonCompte, CompteActivity.class}, {R.id.buttonRankings, ClassementActivity.class}};
		for (Object[] b : buttons) {
			menu.findViewById((Integer) b[0]).performClick();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) b[1];
			open(screen, waitForStart(screen));
		}
		shadowOf(menu).clickMenuItem(R.id.buttonNotifications);
		open(NotificationsActivity.class, waitForStart(NotificationsActivity.class));
	}

	@Test
	public void mapOpensThroughPlayServicesPromptPermissionAndLocationCheck() {
		MenuActivity menu = loginAs("demo", "demo");
		menu.findViewById(R.id.buttonMap).performClick();
		assertEquals(menu.getString(R.string.installation_googleplayservice), lastDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the Play Services prompt is dismissed, the menu asks for location with the map
		// request code.
		assertEquals(MenuActivity.LOCATION_REQUEST_PERMISSION_MAP_ACTIVITY, shadowOf(menu).getLastRequestedPermission().requestCode);

		// Granted, but no location provider on: the map stays shut until one is.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = menu.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Calls the menu's permission callback directly as if the user granted fine location,
		// while both providers are off.
		menu.onRequestPermissionsResult(MenuActivity.LOCATION_REQUEST_PERMISSION_MAP_ACTIVITY,
				new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(menu.getString(R.string.activez_la_localisation_dans_les_parametres), lastDialogMessage());
		// Empties the queue so the next start found is the map's.
		drainStarted();
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		pressMapButton(menu);
		waitForStart(CityMapsV2Activity.class);
	}

	@Test
	public void badgesFollowTheCountsAndResumeRefreshesThePlayer() throws Exception {
		World.PlayerState demo = server.world.byName("demo");
		int cash = demo.getInt("cash");
		demo.newMessages = 2;
		demo.newRequests = 1;
		try {
			// The menu is built from the intent the launcher started, so it runs with the counts
			// set on the server above.
			ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, startMenu(launch(), "demo")).setup();
			MenuActivity menu = controller.get();
			// The notifications item exists only once the menu's options are laid out, and the
			// badges are read after that.
			waitUntil("the badges", () -> menu.findViewById(R.id.ButtonItemNotif) != null);
			TextView messages = badge(menu, R.id.button_badgemp);
			TextView requests = badge(menu, R.id.button_badgenewrequests);
			assertEquals("2", messages.getText().toString());
			assertEquals(View.VISIBLE, messages.getVisibility());
			assertEquals("1", requests.getText().toString());
			assertEquals(View.VISIBLE, requests.getVisibility());
			requests.performClick();
			waitForStart(ManageInvitationFragmentManager.class);
			messages.performClick();
			// The messages badge opens the social screen on tab 2.
			assertEquals(2, waitForStart(SocialActivity.class).getIntExtra("defaultTab", 0));

			// A push is stored and counted on the notifications badge.
			FCMIntentService push = Robolectric.buildService(FCMIntentService.class).create().get();
			push.onMessageReceived(new RemoteMessage.Builder("dornezo").addData("message", "Ta zone a été prise").addData("type", "zoneLost").build());
			TextView notifications = badge(menu, R.id.ButtonItemNotif);
			// A received push is counted, which sets the notifications badge to 1.
			waitUntil("the notifications badge", () -> "1".equals(notifications.getText().toString()));

			// Read elsewhere, and cash earned meanwhile: the replies to the menu's refresh carry it.
			demo.newMessages = 0;
			demo.newRequests = 0;
			demo.setInt("cash", cash + 700);
			controller.pause().resume();
			// The first resume sends the refresh, whose replies bring the new cash and zero
			// messages.
			waitUntil("the refresh", () -> Player.getInstance().getMoney() == cash + 700 && MenuActivity.getNbNewMessage() == 0);
			controller.pause().resume();
			// The badges are checked after a second resume, once the refresh has brought zero
			// counts.
			assertEquals(View.GONE, messages.getVisibility());
			assertEquals(View.GONE, requests.getVisibility());
		} finally {
			// Restores the server's counts and cash whatever the outcome.
			demo.newMessages = 0;
			demo.newRequests = 0;
			demo.setInt("cash", cash);
		}
	}

	@Test
	public void newAccountChoosesItsGenderAndStartsTheTutorial() throws Exception {
		MenuActivity menu = loginAs("nouveau", "nouveau");
		open(ChangeGenderActivity.class, started(ChangeGenderActivity.class));
		open(MenuActivityTutorial.class, started(MenuActivityTutorial.class));
		// Back leaves the menu only above 90 men at most; a new account has 50.
		menu.onBackPressed();
		// 50 men is below the limit, so back keeps the menu open.
		assertFalse(menu.isFinishing());

		// A tutorial left on the map resumes there at the next start.
		newProcess();
		// Stores the map tutorial step as the one reached, before the next login.
		SharesPrefHelper.setCurrentStepTutorial(RuntimeEnvironment.getApplication(), TutorialStep.CLICK_ON_ALCATRAZ_ZONE.ordinal());
		loginAs("nouveau", "nouveau");
		started(CityMapActivityV2Tutorial.class);
	}

	@Test
	public void homezonePopupShowsUntilItHasBeenSeen() throws Exception {
		// Waiting for promotions first means the homezone popup has its answer before the menu
		// opens.
		menuWithPromotions(launch(), "nouveau");
		// Opening it tells the stand-in it was seen.
		open(WardPopupDialog.class, started(WardPopupDialog.class));
		newProcess();
		startMenu(launch(), "nouveau");
		waitUntil("the promotions", () -> promotions().getSpecialOffer() != null);
		// After being seen once, the promotions no longer ask for the homezone popup.
		assertFalse(promotions().isSetHomezonePopup());
	}

	@Test
	public void crossPromotionTapOpensTheStoreAndRewardsThePlayer() {
		World.PlayerState nouveau = server.world.byName("nouveau");
		int ingots = nouveau.getInt("nblingots");
		MenuActivity menu = menuWithPromotions(launch(), "nouveau");
		// The cross promotion replaces the game's image, which is left invisible.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageViewDorneZo).getVisibility());
		assertEquals("Installe notre autre jeu et gagne 50 lingots !", ((TextView) menu.findViewById(R.id.txt_viewGif)).getText().toString());
		drainStarted();
		menu.findViewById(R.id.viewGif).performClick();
		// The tap opens a view intent toward the store.
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		// The server then credits 50 ingots.
		waitUntil("the reward", () -> nouveau.getInt("nblingots") == ingots + 50);
	}

	@Test
	public void specialOfferShowsOnItsLaunchAndFromThePromoButton() {
		MainActivity main = launch();
		// Two launches before this one (the offer comes on every second launch from the third), with
		// the running event they showed: the menu then has no event popup to show first.
		main.getPreferences(Context.MODE_PRIVATE).edit().putInt("indexStarting", 2).putInt("id", 3).putString("name", "Le casse du siècle")
				.putLong("remainingTime", 3600).putLong("date", System.currentTimeMillis()).commit();
		EventsManager.getInstance().beDisplayed();
		MenuActivity menu = menuWithPromotions(main, "demo");
		PromoActivity promo = open(PromoActivity.class, waitForStart(PromoActivity.class));
		assertEquals("- 50 %", ((TextView) promo.findViewById(R.id.TextViewDiscountPromo)).getText().toString());
		assertEquals(menu.getString(R.string.starter_pack_needs), ((TextView) promo.findViewById(R.id.txt_offersTitle)).getText().toString());

		// The offer's banner shows after the promo screen.
		waitUntil("the offer's banner", () -> menu.findViewById(R.id.LayoutPromo).getVisibility() == View.VISIBLE);
		assertEquals(menu.getString(R.string.starter_pack_headstart), ((TextView) menu.findViewById(R.id.textStarterPack)).getText().toString());
		// The promo button opens the same offer again.
		menu.findViewById(R.id.ButtonPromo).performClick();
		waitForStart(PromoActivity.class);
	}

	@Test
	public void endedEventShowsItsResultOnce() {
		MainActivity main = launch();
		// An event seen at an earlier start, ended since.
		SharedPreferences events = main.getPreferences(Context.MODE_PRIVATE);
		// Stored 7200 seconds ago with 3600 remaining, so the event ended 3600 seconds ago.
		events.edit().putInt("id", 3).putString("name", "Le casse du siècle").putLong("remainingTime", 3600)
				.putLong("date", System.currentTimeMillis() - 7200 * 1000).commit();
		open(MenuActivity.class, startMenu(main, "demo"));
		waitForStart(PopupResultEventActivity.class);
		// No event is left stored as the app reads it (id 0, its default), once the menu's calls
		// are answered: the result popup marks it seen, the step request finding no event wipes it.
		settle();
		assertEquals(0, events.getInt("id", 0));
	}

	@Test
	public void miniTutorialsLockTheMenuOnTheirButton() throws Exception {
		World.PlayerState demo = server.world.byName("demo");
		int cash = demo.getInt("cash");
		demo.newRequests = 1;
		try {
			// A gang invitation waits at a later connection: only the gang button works.
			SharesPrefHelper.setConnectionNumber(RuntimeEnvironment.getApplication(), 1);
			MenuActivity menu = loginAs("demo", "demo");
			assertEquals(menu.getString(R.string.mini_tutorial_invitation), ((TextView) menu.findViewById(R.id.tvAlcapone)).getText().toString());
			drainStarted();
			menu.findViewById(R.id.buttonSocial).performClick();
			// The social button starts nothing while the mini tutorial holds the gang button.
			assertNull(nextStarted());
			menu.findViewById(R.id.buttonGang).performClick();
			waitForStart(GangActivity.class);
			// Once the gang screen opens, the tutorial text is removed and the other buttons work
			// again.
			assertNull(menu.findViewById(R.id.tvAlcapone));
			menu.findViewById(R.id.buttonSocial).performClick();
			waitForStart(SocialActivity.class);

			// Cash at its cap, at another start: only the commerce button works.
			demo.newRequests = 0;
			// Cash set to its maximum selects the money upgrade mini tutorial at connection 2.
			demo.setInt("cash", demo.getInt("maxcash"));
			newProcess();
			SharesPrefHelper.setConnectionNumber(RuntimeEnvironment.getApplication(), 2);
			MenuActivity next = loginAs("demo", "demo");
			assertEquals(menu.getString(R.string.mini_tutorial_upgrade_max_money), ((TextView) next.findViewById(R.id.tvAlcapone)).getText().toString());
			drainStarted();
			next.findViewById(R.id.buttonGang).performClick();
			// Here the gang button is locked and only commerce opens.
			assertNull(nextStarted());
			next.findViewById(R.id.buttonCommerce).performClick();
			waitForStart(CommerceTabActivity.class);
		} finally {
			// Restores the invitation count and cash on the server whatever the outcome.
			demo.newRequests = 0;
			demo.setInt("cash", cash);
		}
	}
}
