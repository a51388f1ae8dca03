/*
 * Drives each entry of the settings list end to end and checks where each choice lands: in the
 * player's server-side JSON, in the `Player` singleton or in shared preferences. Most tests build
 * a fresh player with `player`, log in, and reach the list through the account screen's options
 * menu with `settings`. They then click an entry by its position, 0 to 9, and drive the screen it
 * opens. The entry, name-screen, confirm and form helpers chain `waitForStart` and `open` so each
 * new screen is built before the next step. Changes sent off the main thread are waited for with
 * `waitUntil`, not asserted at once.
 */
package com.dornezo.parametres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornezo.GameTest;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.compte.CompteActivityTest;
import com.dornezo.enums.ServerDorneZo;
import com.dornezo.helpers.SharesPrefHelper;
import com.lanretro.dornezo.R;

import gameserver.World;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends GameTest {

	/** A new player of demo's gang whose password is its name. */
	static World.PlayerState player(String name) {
		World.PlayerState p = server.world.addPlayer(name, name);
		// Copying demo's gang puts the new player in the same gang as the demo account.
		p.json.put("gang", server.world.byName("demo").json.get("gang"));
		return p;
	}

	/** The settings list as the account menu opens it. */
	static ListView settings(String name) {
		// The settings button is in the options menu of the player's own account. Its click starts
		// `AllParametersActivity`, which `open` then builds so its list can be returned.
		CompteActivity compte = CompteActivityTest.ownAccount(loginAs(name, name));
		compte.onOptionsItemSelected(shadowOf(compte).getOptionsMenu().findItem(R.id.buttonParametres));
		return open(AllParametersActivity.class, waitForStart(AllParametersActivity.class)).findViewById(R.id.liste_elements);
	}

	/** Clicks the settings entry and opens the screen it starts. */
	static <T extends Activity> T entry(ListView settings, int position, Class<T> screen) {
		// The click only starts an intent. `waitForStart` picks that intent up and `open` builds
		// the screen from it.
		shadowOf(settings).performItemClick(position);
		return open(screen, waitForStart(screen));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void notificationChoicesAndDistancesReachTheServer() {
		World.PlayerState p = player("notif1");
		// These values are set before login, so the notification screen shows them when it binds
		// its rows.
		p.json.put("onnotifpm", true);
		p.json.put("onnotifsquarelost", true);
		p.json.put("onnotifsquarelostdistance", "20");
		shadowOf(settings("notif1")).performItemClick(0);
		ActivityController<NotificationParametersActivity> screen = Robolectric.buildActivity(NotificationParametersActivity.class,
				waitForStart(NotificationParametersActivity.class)).setup();
		RecyclerView rows = screen.get().findViewById(R.id.liste_elements);
		// Row 0 holds the private-message choice and row 7 the square-lost choice with its
		// distance; the stored "20" is shown as "20km".
		CheckBox pm = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox1);
		assertTrue(pm.isChecked());
		pm.performClick();
		View squareLost = rows.findViewHolderForAdapterPosition(7).itemView;
		assertEquals("20km", ((TextView) squareLost.findViewById(R.id.distanceValue)).getText().toString());
		((SeekBar) squareLost.findViewById(R.id.nbMenSeekBar)).setProgress(150);
		// Pausing the screen is what sends the choices, so the wait comes only after it.
		screen.pause();
		// The stand-in stores the choices one by one on its own thread.
		waitUntil("the choices to reach the server", () -> "150".equals(p.json.get("onnotifsquarelostdistance"))
				&& Boolean.FALSE.equals(p.json.get("onnotifpm")));
		// Only the distance of the square-lost row changed, so its choice stays true.
		assertEquals(true, p.json.get("onnotifsquarelost"));
	}

	@Test
	public void aDistanceFollowsItsNotificationChoiceWhichStaysWhenItsRowIsBoundAgain() {
		World.PlayerState p = player("notif2");
		p.json.put("onnotifsquarelost", true);
		shadowOf(settings("notif2")).performItemClick(0);
		ActivityController<NotificationParametersActivity> screen = Robolectric.buildActivity(NotificationParametersActivity.class,
				waitForStart(NotificationParametersActivity.class)).setup();
		RecyclerView rows = screen.get().findViewById(R.id.liste_elements);
		View squareLost = rows.findViewHolderForAdapterPosition(7).itemView;
		assertTrue(squareLost.findViewById(R.id.nbMenSeekBar).isEnabled());
		// Unchecking a row's choice disables that row's seek bar.
		squareLost.findViewById(R.id.checkBox1).performClick();
		assertFalse(squareLost.findViewById(R.id.nbMenSeekBar).isEnabled());
		// Binding row 7 again after the change must keep the new unchecked state. The looper is
		// idled so the RecyclerView rebinds and lays out before the row is read.
		rows.getAdapter().notifyItemChanged(7);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(((CheckBox) rows.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.checkBox1)).isChecked());
		// The choice is kept in the `Player` singleton too, not only in the view.
		assertFalse(Player.getInstance().isOnNotifSquareLost());
	}

	@Test
	public void soundsAreKeptAndTheIntroChoiceSent() {
		World.PlayerState p = player("sound1");
		// Entry 1 opens the sound settings.
		SoundNotifParamActivity sounds = entry(settings("sound1"), 1, SoundNotifParamActivity.class);
		sounds.findViewById(R.id.silentIntro).performClick();
		sounds.findViewById(R.id.rbSoundNotifVibrate).performClick();
		// The intro choice is sent to the server as false under "onnotifsoundintro". Locally the
		// silent intro is stored as 1 and the vibrate notification mode as 2.
		waitUntil("the intro choice to reach the server", () -> Boolean.FALSE.equals(p.json.get("onnotifsoundintro")));
		assertEquals(1, SharesPrefHelper.getSoundIntro(sounds));
		assertEquals(2, SharesPrefHelper.getSoundNotification(sounds));
	}

	@Test
	public void mapFilterIsKept() {
		// Entry 2 opens the map filter list.
		ChoisirFiltreActivity filters = entry(settings("demo"), 2, ChoisirFiltreActivity.class);
		ListView list = filters.findViewById(R.id.liste_elements);
		// Clicking the third row stores "2" under "filtre" in "playerPrefs" and closes the screen.
		list.getChildAt(2).performClick();
		assertEquals("2", filters.getSharedPreferences("playerPrefs", 0).getString("filtre", "0"));
		assertTrue(filters.isFinishing());
	}

	/** Presses a button of the dialog on screen. */
	static void answer(int button) {
		// The main looper is idled after the click so the dialog's handler runs, and any next
		// dialog is shown, before the next answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hidingTheLocationNeedsTwoConfirmations() {
		World.PlayerState p = player("cache1");
		// Entry 3 opens the security settings; its first row is the hide-location choice.
		SecurityParamsActivity security = entry(settings("cache1"), 3, SecurityParamsActivity.class);
		CheckBox box = ((ListView) security.findViewById(R.id.liste_elements)).getChildAt(0).findViewById(R.id.checkBox1);
		box.performClick();
		// Refusing the first dialog leaves the box unchecked and sends nothing.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(box.isChecked());

		box.performClick();
		// Hiding needs two positive answers in a row. After them the screen closes, shows the
		// success toast and the server holds "locationhidden" true.
		answer(AlertDialog.BUTTON_POSITIVE);
		answer(AlertDialog.BUTTON_POSITIVE);
		waitUntil("the change to be done", security::isFinishing);
		assertEquals("Le changement a été correctement effectué.", ShadowToast.getTextOfLatestToast());
		assertEquals(true, p.json.get("locationhidden"));
	}

	@Test
	public void mapButtonPreferenceIsKept() {
		// Entry 4 opens the map button preferences.
		SendButtonMapPreferencesActivity prefs = entry(settings("demo"), 4, SendButtonMapPreferencesActivity.class);
		boolean before = SharesPrefHelper.getBoutonZoomMap(prefs);
		((ListView) prefs.findViewById(R.id.liste_elements)).getChildAt(0).findViewById(R.id.checkBox1).performClick();
		// The test compares against the value read before the click, so it holds whatever the
		// stored preference was at the start.
		assertEquals(!before, SharesPrefHelper.getBoutonZoomMap(prefs));
	}

	@Test
	public void genderIsAskedUntilChosen() {
		World.PlayerState p = player("genre1");
		// With "playergender" at "0", login goes straight to the gender screen, as the
		// `waitForStart` right after `loginAs` shows.
		p.json.put("playergender", "0");
		loginAs("genre1", "genre1");
		ChangeGenderActivity gender = open(ChangeGenderActivity.class, waitForStart(ChangeGenderActivity.class));
		// Validating with no gender picked only shows a toast and keeps the screen open.
		gender.findViewById(R.id.updateButton).performClick();
		assertEquals("Please select gender.", ShadowToast.getTextOfLatestToast());
		gender.findViewById(R.id.femaleButton).performClick();
		gender.findViewById(R.id.updateButton).performClick();
		waitUntil("the gender to be saved", gender::isFinishing);
		// The female button saves "2" both on the server and in the `Player` singleton.
		assertEquals("2", p.json.get("playergender"));
		assertEquals("2", Player.getInstance().getPlayerGender());
	}

	/** Goes from the settings to the name screen, through the inquiry. */
	static ChangeUserNameActivity nameScreen(String player) {
		// Entry 6 first opens an inquiry screen. No click is made on it; after it is built, the
		// name screen is started.
		shadowOf(settings(player)).performItemClick(6);
		open(ChangeUserNameInquiryActivity.class, waitForStart(ChangeUserNameInquiryActivity.class));
		return open(ChangeUserNameActivity.class, waitForStart(ChangeUserNameActivity.class));
	}

	/**
	 * Types the name, validates it and confirms it. Then the celebration screen is returned
	 * whatever the outcome, so callers read success or refusal from its text.
	 */
	static ChangeUserNameCelebration confirm(ChangeUserNameActivity screen, String name) {
		((EditText) screen.findViewById(R.id.EditText_NewUserName)).setText(name);
		screen.findViewById(R.id.buttonValidUserName).performClick();
		ChangeUserNameConfirmActivity confirm = open(ChangeUserNameConfirmActivity.class, waitForStart(ChangeUserNameConfirmActivity.class));
		confirm.findViewById(R.id.mButtonConfirm).performClick();
		return open(ChangeUserNameCelebration.class, waitForStart(ChangeUserNameCelebration.class));
	}

	@Test
	public void firstUsernameChangeIsFreeAndRefusesATakenName() {
		World.PlayerState p = player("pseudo1");
		ChangeUserNameActivity screen = nameScreen("pseudo1");
		// A player with no earlier change is told the first change is free.
		assertEquals("Ton premier changement de pseudo est gratuit.", text(screen, R.id.mTextViewInfo));
		((EditText) screen.findViewById(R.id.EditText_NewUserName)).setText("rival");
		screen.findViewById(R.id.buttonValidUserName).performClick();
		waitUntil("the name check", () -> text(screen, R.id.mTextView).startsWith("Échec"));
		// "rival" is already a player's name, so the check fails on the name screen itself and no
		// confirmation screen is started.
		assertEquals("Échec  Ce pseudo est déjà utilisé.", text(screen, R.id.mTextView));

		ChangeUserNameCelebration done = confirm(screen, "Pseudo2");
		assertEquals("Félicitations, ton nouveau pseudo est Pseudo2", text(done, R.id.mTextView));
		// `assertSame` shows that the rename changes the existing player object rather than
		// creating a new one.
		assertSame(p, server.world.byName("Pseudo2"));
	}

	@Test
	public void laterUsernameChangeNeedsIngots() {
		// A count of 1 marks one change as already made, so the next one costs ingots.
		player("pseudo3").json.put("countchangeusername", 1);
		ChangeUserNameActivity screen = nameScreen("pseudo3");
		assertEquals("Un changement de pseudo coûte des lingots.", text(screen, R.id.mTextViewInfo));
		ChangeUserNameCelebration refused = confirm(screen, "Pseudo4");
		assertEquals("Pas assez de lingots.", text(refused, R.id.mTextView));
		// Without enough ingots the celebration screen shows the refusal and the new name stays
		// unused.
		assertEquals(null, server.world.byName("Pseudo4"));
	}

	/**
	 * Fills in the password, its confirmation and the e-mail, then validates the form.
	 */
	static void type(Activity screen, String password, String again, String mail) {
		((EditText) screen.findViewById(R.id.passwordInscription)).setText(password);
		((EditText) screen.findViewById(R.id.passwordValidInscription)).setText(again);
		((EditText) screen.findViewById(R.id.mailInscription)).setText(mail);
		screen.findViewById(R.id.buttonValid).performClick();
	}

	@Test
	public void passwordAndEmailChange() {
		World.PlayerState p = player("mdp1");
		// Entry 7 opens the password and e-mail form.
		ChangePassordActivity screen = entry(settings("mdp1"), 7, ChangePassordActivity.class);
		type(screen, "secret1", "secret2", "mdp1@example.org");
		// Checks run in order: differing passwords are refused first, then a malformed address
		// such as "mdp1".
		assertEquals("Mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
		type(screen, "secret1", "secret1", "mdp1");
		assertEquals("Erreur : Adresse e-mail invalide.", ShadowToast.getTextOfLatestToast());
		type(screen, "secret1", "secret1", "mdp1@example.org");
		waitUntil("the change", screen::isFinishing);
		assertEquals("Mot de passe changé.", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", p.password);
		// The new address is saved as "requestemail", not as "email".
		assertEquals("mdp1@example.org", p.json.get("requestemail"));
	}

	@Test
	public void passwordChangeWithoutEmailNeedsTheSameConfirmation() {
		World.PlayerState p = player("mdp2");
		ChangePassordActivity screen = entry(settings("mdp2"), 7, ChangePassordActivity.class);
		type(screen, "secret1", "secret2", "");
		// `settle` lets any pending work finish, so the unchanged password "mdp2", the name given
		// by `player`, shows that nothing was sent.
		settle();
		assertEquals("mdp2", p.password);
		assertEquals("Mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
		// An empty e-mail is accepted as long as both passwords match.
		type(screen, "secret1", "secret1", "");
		waitUntil("the change", screen::isFinishing);
		assertEquals("Mot de passe changé.", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", p.password);
	}

	@Test
	public void verificationMailIsSentAgainToAFreeAddress() {
		// Another player already holds this address as "email", so asking for it must be refused.
		player("pris1").json.put("email", "pris@example.org");
		World.PlayerState p = player("mail1");
		p.json.put("requestemail", "ancien@example.org");
		ChangePassordActivity screen = entry(settings("mail1"), 7, ChangePassordActivity.class);
		EditText mail = screen.findViewById(R.id.mailInscription);
		// The form starts with the pending "requestemail".
		assertEquals("ancien@example.org", mail.getText().toString());
		mail.setText("pris@example.org");
		screen.findViewById(R.id.resendVerificationMail).performClick();
		waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Échec  Cet e-mail est déjà utilisé.", ShadowToast.getTextOfLatestToast());
		mail.setText("nouveau@example.org");
		screen.findViewById(R.id.resendVerificationMail).performClick();
		waitUntil("the mail to be sent", () -> "Succès".equals(ShadowToast.getTextOfLatestToast()));
		// A free address is accepted with a "Succès" toast and replaces the pending
		// "requestemail".
		assertEquals("nouveau@example.org", p.json.get("requestemail"));
	}

	@Test
	public void developerChoosesTheServer() {
		// With "id" set to "46" the list shows ten entries, the last two being developer entries.
		player("devzo").json.put("id", "46");
		ListView settings = settings("devzo");
		assertEquals(10, settings.getAdapter().getCount());
		boolean before = Player.getInstance().getModeDev();
		shadowOf(settings).performItemClick(8);
		// Entry 8 toggles developer mode, and its toast names the new state.
		assertEquals("Mode developper " + (before ? "OFF" : "ON"), ShadowToast.getTextOfLatestToast());
		assertEquals(!before, Player.getInstance().getModeDev());
		shadowOf(settings).performItemClick(9);
		// Entry 9 shows a server spinner on the settings screen itself; `nextStarted` being null
		// confirms no screen was started.
		Spinner servers = ((Activity) settings.getContext()).findViewById(R.id.spinnerServer);
		servers.setSelection(ServerDorneZo.PROD2.ordinal());
		// Selecting PROD2 stores its address as the server URL in shared preferences.
		waitUntil("the server choice", () -> ServerDorneZo.PROD2.getAdresse().equals(SharesPrefHelper.getUrlServer(settings.getContext())));
		assertTrue(Player.getInstance().getModeDev());
		assertEquals(null, nextStarted());
		// Developer mode lives in the `Player` singleton, so it is set back to off here.
		Player.getInstance().setModeDev(false);
	}
}
