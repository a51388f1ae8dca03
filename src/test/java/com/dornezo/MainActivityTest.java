/*
 * Drives the login screen end to end against the game server: normal and saved logins, each
 * refusal message, forced logout, the start-up version check, maintenance, missing network or
 * server, and the developer path. submit types the credentials, clicks connect and waits for the
 * button to be enabled again, which marks the answer's arrival; toastAfterLogin and alertMessage
 * then read what that answer showed. Several tests change static fields of the gameserver package,
 * which stays loaded across tests, and put them back.
 */
package com.dornezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornezo.dialog.ConnectionAlertActivity;
import com.dornezo.dialog.ConnectionLostActivity;
import com.dornezo.dialog.ErrorDialogGen;
import com.dornezo.dialog.NoAnswerServerDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.ServerDorneZo;
import com.dornezo.menu.MenuActivity;
import com.dornezo.parametres.AllParametersActivity;
import com.lanretro.dornezo.MaintenanceAlertActivity;
import com.lanretro.dornezo.R;

import gameserver.AccountApi;
import gameserver.GameServer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends GameTest {

	private static void submit(MainActivity main, String username, String password) {
		((EditText) main.findViewById(R.id.editTextLogin)).setText(username);
		((EditText) main.findViewById(R.id.editTextPassword)).setText(password);
		main.findViewById(R.id.buttonConnexion).performClick();
		// The button is enabled again once the answer is handled, so its state is the signal that
		// the request has finished.
		waitUntil("the login's answer", () -> main.findViewById(R.id.buttonConnexion).isEnabled());
	}

	private static String toastAfterLogin(MainActivity main, String username, String password) {
		// Clearing toasts first makes sure the latest toast comes from this login and not an
		// earlier one.
		ShadowToast.reset();
		submit(main, username, password);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void loginWithUsernameAndPasswordOpensTheMenu() {
		loginAs("demo", "demo");
		assertEquals(700001, Player.getInstance().getIdUser());
		assertEquals("Les Lyonnais", Player.getInstance().getGangName());
	}

	@Test
	public void savedCredentialsLogInAtTheNextStart() {
		loginAs("rival", "rival");
		// Clearing the in-memory player means the name checked below can only come from the
		// credentials saved by the first login.
		Player.getInstance().resetPlayer();
		launch();
		open(MenuActivity.class, waitForStart(MenuActivity.class));
		assertEquals("rival", Player.getInstance().getUserName());
	}

	@Test
	public void eachRefusedLoginShowsItsMessage() {
		AccountApi.withOwnGang(server.world, server.world.addPlayer("banni", "banni")).blocked = true;
		MainActivity main = launch();
		assertEquals("Pseudo introuvable.", toastAfterLogin(main, "personne", "x"));
		assertEquals("Mot de passe incorrect.", toastAfterLogin(main, "demo", "faux"));
		// Unlike the two refusals before it, the ban is reported in an alert, not a toast.
		submit(main, "banni", "banni");
		assertEquals("Ce compte est banni.", alertMessage());
		// Raising the minimum version to 119 makes the server refuse this app's version; the
		// finally puts back 100 because the static field is shared with later tests.
		AccountApi.lastCompatibleVersion = 119;
		try {
			assertEquals("Version obsolète, mettez l'application à jour.", toastAfterLogin(main, "demo", "demo"));
		} finally {
			AccountApi.lastCompatibleVersion = 100;
		}
		// The package manager keeps this package for the rest of the test, so the rooted-device
		// case comes after the account refusals.
		PackageInfo superUser = new PackageInfo();
		superUser.packageName = "eu.chainfire.supersu";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superUser);
		submit(main, "demo", "demo");
		assertEquals("Cet appareil est rooté : le jeu ne peut pas y être utilisé.", alertMessage());
	}

	@Test
	public void forcedLogoutIsAcknowledgedThenTheAccountLogsInAgain() {
		AccountApi.withOwnGang(server.world, server.world.addPlayer("chasse", "chasse")).json.put("forcedlogout", true);
		MainActivity main = launch();
		assertEquals("Vous avez été déconnecté, reconnectez-vous.", toastAfterLogin(main, "chasse", "chasse"));
		// The password field is emptied by the forced logout, which is why the next submit types
		// it again.
		assertEquals("", ((TextView) main.findViewById(R.id.editTextPassword)).getText().toString());
		submit(main, "chasse", "chasse");
		assertNotNull(waitForStart(MenuActivity.class));
	}

	@Test
	public void startUpChecksTheAppVersionAndLoadsTheConstants() {
		// Same version setting, but here it is caught at start-up, before any login, and shown as
		// an alert.
		AccountApi.lastCompatibleVersion = 119;
		try {
			MainActivity main = launch();
			assertEquals("Version obsolète, mettez l'application à jour.", alertMessage());
			// Confirming the alert finishes the login screen and starts a view intent, read back
			// as the next started intent.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil("the store", main::isFinishing);
			assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		} finally {
			AccountApi.lastCompatibleVersion = 100;
		}
		loginAs("demo", "demo");
		waitUntil("the constants", () -> ConstantsManager.getInstance().getValue("buildingLevelUp1", "invest") != null);
	}

	@Test
	public void maintenanceScreenLeadsBackToTheLauncher() {
		GameServer.maintenance = true;
		launch();
		MaintenanceAlertActivity alert = open(MaintenanceAlertActivity.class, waitForStart(MaintenanceAlertActivity.class));
		assertEquals("Le serveur est en maintenance.", ((TextView) alert.findViewById(R.id.connectionTextView)).getText().toString());
		// Cleared before the OK click so the login screen that the click starts meets a server out
		// of maintenance, and later tests do not inherit the flag.
		GameServer.maintenance = false;
		alert.findViewById(R.id.okConnectionbutton).performClick();
		assertNotNull(waitForStart(MainActivity.class));
	}

	@Test
	public void missingNetworkOrServerShowsTheConnectionScreens() throws Exception {
		// Tasks an earlier test left running would meet the missing network first.
		FutureTask<Void> earlierTasksDone = new FutureTask<>(() -> null);
		// A no-op task on the serial executor runs only after every task queued before it, so
		// waiting on it for up to 20 seconds drains what earlier tests left.
		AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone);
		earlierTasksDone.get(20, TimeUnit.SECONDS);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so it can be restored once the no-network screen has
		// appeared.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		launch();
		assertNotNull(waitForStart(ConnectionAlertActivity.class));
		shadowOf(network).setActiveNetworkInfo(online);
		ShowDialogClass.setAbleToShowDialog(); // as the alert's onStop does

		// With the server marked down, a launch ends on the connection-lost screen, whose OK
		// starts the login screen again.
		GameServer.down = true;
		MainActivity main = launch();
		ConnectionLostActivity lost = open(ConnectionLostActivity.class, waitForStart(ConnectionLostActivity.class));
		lost.findViewById(R.id.okConnectionbutton).performClick();
		assertNotNull(waitForStart(MainActivity.class));
		ShowDialogClass.setAbleToShowDialog();
		// main was launched while the server is down, so its login ends on the no-answer dialog,
		// whose OK closes it.
		submit(main, "demo", "demo");
		NoAnswerServerDialog noAnswer = open(NoAnswerServerDialog.class, waitForStart(NoAnswerServerDialog.class));
		noAnswer.findViewById(R.id.okConnectionbutton).performClick();
		assertTrue(noAnswer.isFinishing());
	}

	@Test
	public void developerAccountsReachTheServerSettingsAndTheDebugDialog() {
		// The account is created with the explicit id 46, and the steps below expect it to reach
		// the developer-only screens.
		AccountApi.withOwnGang(server.world, server.world.addPlayer(46, "devdorn", "devdorn"));
		loginAs("devdorn", "devdorn");
		settle(); // the menu's requests are answered before the server goes down
		GameServer.down = true;
		MainActivity main = launch();
		ShowDialogClass.setAbleToShowDialog(); // as the connection-lost screen's onStop does
		submit(main, "devdorn", "devdorn");
		// For this account the no-answer dialog's OK goes on to the settings screen instead of
		// just closing.
		open(NoAnswerServerDialog.class, waitForStart(NoAnswerServerDialog.class)).findViewById(R.id.okConnectionbutton).performClick();
		AllParametersActivity settings = open(AllParametersActivity.class, waitForStart(AllParametersActivity.class));
		ShowDialogClass.setAbleToShowDialog();
		((Spinner) settings.findViewById(R.id.spinnerServer)).setSelection(ServerDorneZo.DEV.ordinal());
		waitUntil("the dev server", () -> Player.getInstance().getModeDev());
		// With the server still down and dev mode on, the failed login opens the debug error
		// dialog, whose text includes the login endpoint's path.
		submit(main, "devdorn", "devdorn");
		ErrorDialogGen debug = open(ErrorDialogGen.class, waitForStart(ErrorDialogGen.class));
		assertEquals("Exception", ((TextView) debug.findViewById(R.id.errorTextView)).getText().toString());
		assertTrue(((TextView) debug.findViewById(R.id.msgDebugEditText)).getText().toString().contains("test.server.example/api/v1/players/connexion_v2"));
	}
}
