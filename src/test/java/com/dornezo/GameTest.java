package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.dornezo.batiments.BuildingManager;
import com.dornezo.compte.CompteActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.events.EventsManager;
import com.dornezo.helpers.SharesPrefHelper;
import com.facebook.internal.FacebookInitProvider;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.menu.PromoActivity;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.tutorial.TutorialManager;
import com.lanretro.dornezo.R;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Base of the tests: the game-server stand-in runs in this JVM, and a player gets in through
 * the program's own start (MainActivity) as a user would.
 */
@RunWith(GameTestRunner.class)
public abstract class GameTest {

	protected static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start();
	}

	/** A device creates the manifest's providers as the app starts; Robolectric only when asked. */
	@Before
	public void createProviders() {
		Robolectric.setupContentProvider(FacebookInitProvider.class);
	}

	/**
	 * Each test starts as the app does on a device: no player nor wards in memory, the dialog
	 * screens free (Robolectric runs no onStop of a finished screen, which frees them), the
	 * stand-in serving, the process-wide state as a new start of the app has it (newProcess).
	 */
	@Before
	public void freshStart() throws Exception {
		newProcess();
		Player.getInstance().resetPlayer();
		Data.getInstance().clearAll();
		ShowDialogClass.setAbleToShowDialog();
		GameServer.down = false;
		GameServer.maintenance = false;
	}

	/**
	 * Tests share one process: the singletons (their countdowns ended) and the menu's first-display
	 * flag as a new start of the app has them (a new player's tutorial, say, runs no more in the
	 * next test).
	 */
	public static void newProcess() throws Exception {
		stopCountdowns();
		for (Class<?> c : new Class<?>[] {PromotionManager.class, TutorialManager.class, MiniTutorialManager.class, EventsManager.class}) {
			field(c, "instance").set(null, null);
		}
		field(MenuActivity.class, "menuHasBeenDisplayedBefore").set(null, false);
		CompteActivity.NEED_REFRESH = false;
	}

	/**
	 * Waits for the background tasks asked for so far (the app's AsyncTasks run one after
	 * another) and runs what they handed to the main thread.
	 */
	public static void settle() {
		boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitUntil("the background tasks", () -> done[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screens of this test that are not destroyed, with the last step each reached. */
	private static final Map<Activity, String> alive = new LinkedHashMap<>();

	@Before
	public void trackScreens() {
		alive.clear();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) { alive.put(a, "created"); }
			public void onActivityStarted(Activity a) { alive.put(a, "started"); }
			public void onActivityResumed(Activity a) { alive.put(a, "resumed"); }
			public void onActivityPaused(Activity a) { alive.put(a, "paused"); }
			public void onActivityStopped(Activity a) { alive.put(a, "stopped"); }
			public void onActivitySaveInstanceState(Activity a, Bundle state) { }
			public void onActivityDestroyed(Activity a) {
				alive.remove(a);
				// the offer's countdown would run on after its screen (it stops only at the offer's end)
				if (a instanceof PromoActivity) ((PromoActivity) a).stopPromoTimer();
			}
		});
	}

	/**
	 * What a test set going ends with it, rather than in the next test's sandbox: the background
	 * tasks end, then its screens close as the player leaves the app (their timers and polls stop)
	 * and what they still had going ends; their windows go as on a device (the screens', their
	 * dialogs': what runs while a window is attached stops as it is detached, and nothing is left to
	 * draw), and so do the countdowns the app keeps for its whole process.
	 */
	@After
	public void closeScreens() throws Exception {
		GameServer.down = false;
		settle();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		List<Activity> screens = new ArrayList<>(alive.keySet());
		Collections.reverse(screens);
		for (Activity screen : screens) {
			try {
				if ("resumed".equals(alive.get(screen))) instrumentation.callActivityOnPause(screen);
				if (!"stopped".equals(alive.get(screen))) instrumentation.callActivityOnStop(screen);
				instrumentation.callActivityOnDestroy(screen);
			} catch (RuntimeException e) {
				// a screen that cannot close here closes with the sandbox
			}
		}
		try {
			settleAll();
		} catch (RuntimeException e) {
			// what a closed screen still had queued
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View window : windows.getWindowViews()) {
			try {
				windows.removeView(window, true);
			} catch (RuntimeException e) {
				// a window that cannot close here goes with the sandbox
			}
		}
		stopCountdowns();
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// what a closed screen still had queued
		}
	}

	/**
	 * Waits until what is still going has ended, so that its results reach this test's main looper
	 * rather than a later test's: the background tasks and those their results start in turn, and
	 * the map's square requests (OkHttp names its thread after the call it runs).
	 */
	private static void settleAll() throws ReflectiveOperationException {
		Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
		active.setAccessible(true);
		waitUntil("the background work", () -> {
			settle();
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				try {
					if (active.get(AsyncTask.SERIAL_EXECUTOR) != null) return false;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
			return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"));
		});
	}

	/**
	 * Ends the countdowns the app keeps for its whole process, as the end of the process does: the
	 * special offer's and the special delivery's (each starts again with what it counts), and the
	 * event's together with its manager (which starts it only for an event it has yet to announce).
	 */
	public static void stopCountdowns() throws ReflectiveOperationException {
		EventsManager events = (EventsManager) field(EventsManager.class, "instance").get(null);
		if (events != null) events.stopCountDown();
		field(EventsManager.class, "instance").set(null, null);
		PromotionManager promotions = (PromotionManager) field(PromotionManager.class, "instance").get(null);
		if (promotions != null) promotions.stopPromoTimer();
		BuildingManager buildings = (BuildingManager) field(BuildingManager.class, "instance").get(null);
		if (buildings != null) buildings.stopDeliveryTimer();
	}

	/** A static field of the app's, opened to the tests (a singleton's instance, a flag). */
	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Runs the main looper until the condition holds; background tasks run meanwhile. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity the program started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the program to start the given screen and returns its intent. */
	public static Intent waitForStart(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitUntil(screen.getSimpleName() + " to be started", () -> {
			for (Intent i = nextStarted(); i != null; i = nextStarted()) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens a screen the way the program started it. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The launcher, with the terms already accepted, once its version check is answered. */
	public static MainActivity launch() {
		SharesPrefHelper.setAcceptedTermsAndConditions(RuntimeEnvironment.getApplication(), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the version check", () -> main.findViewById(R.id.buttonConnexion).isEnabled());
		return main;
	}

	/** Logs in through the launcher's form and opens the menu it starts. */
	public static MenuActivity loginAs(String username, String password) {
		MainActivity main = launch();
		((EditText) main.findViewById(R.id.editTextLogin)).setText(username);
		((EditText) main.findViewById(R.id.editTextPassword)).setText(password);
		main.findViewById(R.id.buttonConnexion).performClick();
		MenuActivity menu = open(MenuActivity.class, waitForStart(MenuActivity.class));
		assertEquals(username, Player.getInstance().getUserName());
		assertNotNull(menu);
		return menu;
	}

	/**
	 * Puts the device at this place (degrees) as its network fix, with the location permission
	 * granted; returns the fix.
	 */
	public static Location placeDevice(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		return location;
	}

	/**
	 * Presses the menu's map button as a player would, declining the Play services install the
	 * menu proposes (they are missing here).
	 */
	public static void pressMapButton(MenuActivity menu) {
		// As a player would: once the menu has loaded what it asks for (the player's figures).
		settle();
		menu.findViewById(R.id.buttonMap).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (prompt != null && prompt.isShowing()) {
			prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the map the menu's map button starts; the controller brings it back to the front. */
	public static ActivityController<CityMapsV2Activity> openMap(MenuActivity menu) {
		pressMapButton(menu);
		return Robolectric.buildActivity(CityMapsV2Activity.class, waitForStart(CityMapsV2Activity.class)).setup();
	}
}
