/*
 * Runs the app from a fresh launch up to the menu, as a player would. Robolectric records the
 * screens the app asks to start but never opens them, so each one is fetched from the
 * application's started-intent queue (waitForStart) and built by hand from that intent (open).
 * waitUntil runs the main looper between polls, so the results of background work reach the
 * screens. The terms result is handed back to the launcher by hand, and after a guest sign-up the
 * launcher that the app starts again replaces the first one.
 */
package com.dornezo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dornezo.GameTestRunner;
import com.dornezo.MainActivity;
import com.dornezo.dialog.ChooseNicknameDialog;
import com.dornezo.menu.MenuActivity;
import com.dornezo.terms.TermsConditionsActivity;
import com.lanretro.dornezo.R;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start, as the README runs it (mvn -Pstart): the game-server stand-in, then
 * MainActivity in Robolectric; the player accepts the terms, logs in with -Dstart.user and
 * -Dstart.password (or signs up a guest named -Dstart.guest with -Dstart.email, -Dstart.password
 * and an optional -Dstart.godfather, then logs in), and reaches MenuActivity. Each screen
 * reached is drawn to target/screens/NN-Name.png.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	/**
	 * Counts the screens drawn so far; it is incremented before use, so the first file is 01.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		// Started before any screen is built, because setup() runs the launcher's create, start
		// and resume right away.
		GameServer.start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shot(main);
		Intent terms = waitForStart(TermsConditionsActivity.class);
		Activity termsScreen = Robolectric.buildActivity(TermsConditionsActivity.class, terms).setup().get();
		shot(termsScreen);
		termsScreen.findViewById(R.id.button_accept).performClick();
		// Nothing returns the terms screen's result on its own here, so its result code is passed
		// to the launcher as the answer to the intent that started it, with no data.
		shadowOf(main).receiveResult(terms, shadowOf(termsScreen).getResultCode(), null);

		// The empty default picks the login path; the password serves the login and both sign-up
		// fields.
		String guest = System.getProperty("start.guest", "");
		String password = System.getProperty("start.password", "demo");
		if (!guest.isEmpty()) {
			main.findViewById(R.id.buttonGuest).performClick();
			Activity signUp = open(ChooseNicknameDialog.class, waitForStart(ChooseNicknameDialog.class));
			((TextView) signUp.findViewById(R.id.nickname)).setText(guest);
			((TextView) signUp.findViewById(R.id.email)).setText(System.getProperty("start.email", ""));
			((TextView) signUp.findViewById(R.id.password)).setText(password);
			((TextView) signUp.findViewById(R.id.passwordConf)).setText(password);
			// The godfather box is ticked only when a name is given; otherwise the box stays clear
			// and the field empty.
			String godfather = System.getProperty("start.godfather", "");
			((CheckBox) signUp.findViewById(R.id.checkBoxGodfather)).setChecked(!godfather.isEmpty());
			((TextView) signUp.findViewById(R.id.godfather)).setText(godfather);
			shot(signUp);
			signUp.findViewById(R.id.buttonValid).performClick();
			// Only a dialog holding the confirmation's OK view counts, so a loading dialog that is
			// still up does not.
			BooleanSupplier confirmed = () -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_ok_tv) != null;
			// The wait stops at either outcome, and its result is ignored: if it times out, the
			// next line throws, quoting the latest toast, or null if none was shown.
			waitUntil("the sign-up", () -> confirmed.getAsBoolean() || ShadowToast.shownToastCount() > 0, 30000);
			if (!confirmed.getAsBoolean()) throw new AssertionError("sign-up refused: " + ShadowToast.getTextOfLatestToast());
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirmation_ok_tv).performClick();
			// After OK, the app starts the launcher again; that new instance now serves as main.
			main = open(MainActivity.class, waitForStart(MainActivity.class));
			// The lambda needs a variable that is never reassigned, and main is.
			Activity next = main;
			waitUntil("the version check", () -> next.findViewById(R.id.buttonConnexion).isEnabled(), 30000);
		} else {
			((TextView) main.findViewById(R.id.editTextLogin)).setText(System.getProperty("start.user", "demo"));
		}
		((TextView) main.findViewById(R.id.editTextPassword)).setText(password);
		shot(main);
		main.findViewById(R.id.buttonConnexion).performClick();
		Activity menu = open(MenuActivity.class, waitForStart(MenuActivity.class));
		// The condition is never true, so this just runs the looper for 3 seconds, letting the
		// menu's first answers arrive before the screen is drawn.
		waitUntil("the menu's first calls", () -> false, 3000);
		shot(menu);
	}

	private Activity open(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Checks the condition after each idle of the main looper and returns true at once; otherwise
	 * it sleeps 20 ms and returns false after millis. An interrupt is flagged again, and the
	 * deadline still ends the loop.
	 */
	private static boolean waitUntil(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/** Waits for the program to start the given screen; says what it got instead if it does not. */
	private static Intent waitForStart(Class<? extends Activity> screen) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		StringBuilder others = new StringBuilder();
		waitUntil(screen.getSimpleName(), () -> {
			// Each intent read here leaves the queue, so a non-matching one is gone for later
			// waits; that is why it is recorded.
			for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
					i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
					return true;
				}
				// An implicit intent has no component, so its action is logged instead.
				others.append(' ').append(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName());
			}
			return false;
		}, 30000);
		if (found[0] == null) throw new AssertionError(screen.getSimpleName() + " was not started; started instead:" + others);
		return found[0];
	}

	private void shot(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The window is not laid out by any display here, so it is measured and laid out at a
		// fixed 480 by 800 before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// White shows wherever the screen draws nothing.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// On the login path, for example, the files are 01-MainActivity,
		// 02-TermsConditionsActivity, 03-MainActivity and 04-MenuActivity.
		File png = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
