package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.menu.MenuActivity;
import com.lanretro.dornezo.R;

import gameserver.GameServer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: the game-server stand-in runs in this JVM, and a player gets in through
 * the program's own start (MainActivity) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start();
	}

	/**
	 * Each test starts as the app does on a device: no task of an earlier test still running (they
	 * run one after the other on AsyncTask's serial executor), no player in memory, the dialog
	 * screens free (Robolectric runs no onStop of a finished screen, which frees them), the stand-in
	 * serving.
	 */
	@Before
	public void freshStart() throws Exception {
		FutureTask<Void> earlierTasksDone = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone);
		earlierTasksDone.get(20, TimeUnit.SECONDS);
		Player.getInstance().resetPlayer();
		ShowDialogClass.setAbleToShowDialog();
		GameServer.down = false;
		GameServer.maintenance = false;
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
}
