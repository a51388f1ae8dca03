/*
 * Stores the app's per-device settings, tutorial progress and counters in one private
 * SharedPreferences file, with a static getter and setter for each key. Every accessor first binds
 * the shared static handle from the Context it is given. Getters then read with a fixed default,
 * and setters write through an editor and commit synchronously. The lockTuto switch lives only in
 * memory; while it is on, the four mini-tutorial checks and the rating check return true whatever
 * is stored. clearPrefs takes no Context and uses the handle bound by the last accessor, so some
 * accessor must run before it.
 */
package com.dornezo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornezo.enums.ServerDorneZo;

public class SharesPrefHelper {
	/**
	 * Name of the preferences file, not a key. Changing it makes every accessor read a new, empty
	 * file, so each getter falls back to its default.
	 */
	private static final String loginPrefs = "loginPrefs";
	/**
	 * These strings are the stored key names. Renaming a string's value orphans data already saved
	 * under the old key, while renaming only the Java constant is harmless.
	 */
	private static final String isFirstApplicationLaunch = "isFirstApplicationLaunch";
	private static final String IS_ACCEPTED_TERMS_AND_CONDITIONS = "isAcceptedTermsAndConditions";
	private static final String currentStepTutorial = "currentStepTutorial";
	private static final String isNotifBackToApp = "isNotifBackToApp";
	private static final String isMapAutocenter = "isMapAutocenter";
	private static final String isBoostLocalisation = "isBoostLocalisation";
	private static final String isTutorialDone = "isTutorialDone";
	private static final String isPlayerLoggedKey = "isPlayerLogged";
	private static final String isBoutonZoomMap = "isBoutonZoomMap";
	private static final String soundNotification = "soundNotification";
	private static final String soundNotificationMP = "soundNotificationMP";
	private static final String soundNotificationDeal = "soundNotificationDeal";
	private static final String soundNotificationMaxCash = "soundNotificationMaxCash";
	private static final String introSound = "introSound";
	private static final String lastDailyRefillRally = "lastDailyRefillRally";
	private static final String isMiniTutoUpgradeMaxMoneyDone = "isMiniTutoUpgradeMaxMoneyDone";
	private static final String isMiniTutoWardDone = "isMiniTutoWardDone";
	private static final String isMiniTutoGangInvitationDone = "isMiniTutoGangInvitationDone";
	private static final String isMiniTutoOtherGangDone = "isMiniTutoOtherGangDone";
	private static final String isRatingDone = "isRatingDone";
	private static final String countQueryInstallGoogleServicesPlay = "countQueryInstallGoogleServicesPlay";
	private static final String connectionNumber = "connectionNumber";
	private static final String urlServer = "urlServer";
	/**
	 * Null until the first accessor calls Init. Every accessor reassigns it, and all methods share
	 * it with no synchronization.
	 */
	private static SharedPreferences thisPrefs;
	// When set, every mini tutorial (and the rating prompt) is reported as done.
	private static boolean lockTuto;

	/**
	 * Android returns the same SharedPreferences instance for the same name within a process, so
	 * repeated calls are cheap and all accessors see one in-memory copy.
	 */
	private static void Init(Context context) {
		thisPrefs = context.getSharedPreferences(loginPrefs, Context.MODE_PRIVATE);
	}

	/**
	 * Throws NullPointerException if no accessor has bound thisPrefs yet. Unlike the setters,
	 * apply writes to disk asynchronously. After clearing, every getter returns its default again;
	 * for example, isFirstApplicationLaunch reports true.
	 */
	public static void clearPrefs() {
		thisPrefs.edit().clear().apply();
	}

	/**
	 * Changes only the value returned by the mini-tutorial and rating checks. The set...Done
	 * methods still write the stored flags, so turning this off again shows the real stored state.
	 */
	public static void disabledMiniTuto(boolean b) {
		lockTuto = b;
	}

	public static boolean isFirstApplicationLaunch(Context context) {
		Init(context);
		// The default is true, so a fresh install, or one after clearPrefs, counts as a first
		// launch until false is written.
		return thisPrefs.getBoolean(isFirstApplicationLaunch, true);
	}

	public static void setFirstApplicationLaunch(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isFirstApplicationLaunch, value);
		// commit blocks the calling thread until the write reaches disk, and its success result is
		// ignored. Every setter below follows this same pattern.
		editor.commit();
	}

	public static boolean isAcceptedTermsAndConditions(Context context) {
		Init(context);
		// The default is false, so the terms count as unaccepted until a setter writes true.
		return thisPrefs.getBoolean(IS_ACCEPTED_TERMS_AND_CONDITIONS, false);
	}

	public static void setAcceptedTermsAndConditions(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(IS_ACCEPTED_TERMS_AND_CONDITIONS, value);
		editor.commit();
	}

	public static boolean isMiniTutoUpgradeMaxMoneyDone(Context context) {
		Init(context);
		// The check short-circuits. With lockTuto true and the stored flag false, the method
		// returns true without reading the stored flag.
		return lockTuto || thisPrefs.getBoolean(isMiniTutoUpgradeMaxMoneyDone, false);
	}

	public static void setMiniTutoUpgradeMaxMoneyDone(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isMiniTutoUpgradeMaxMoneyDone, value);
		editor.commit();
	}

	public static boolean isMiniTutoWardDone(Context context) {
		Init(context);
		return lockTuto || thisPrefs.getBoolean(isMiniTutoWardDone, false);
	}

	public static void setMiniTutoWardDone(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isMiniTutoWardDone, value);
		editor.commit();
	}

	public static boolean isMiniTutoGangInvitationDone(Context context) {
		Init(context);
		return lockTuto || thisPrefs.getBoolean(isMiniTutoGangInvitationDone, false);
	}

	public static void setMiniTutoGangInvitationDone(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isMiniTutoGangInvitationDone, value);
		editor.commit();
	}

	public static boolean isMiniTutoOtherGangDone(Context context) {
		Init(context);
		return lockTuto || thisPrefs.getBoolean(isMiniTutoOtherGangDone, false);
	}

	public static void setMiniTutoOtherGangDone(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isMiniTutoOtherGangDone, value);
		editor.commit();
	}

	public static boolean isRatingDone(Context context) {
		Init(context);
		// Because of lockTuto, a stored false can still read as true. Code that decides whether to
		// show the rating prompt then skips it while the lock is on.
		return lockTuto || thisPrefs.getBoolean(isRatingDone, false);
	}

	public static void setRatingDone(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isRatingDone, value);
		editor.commit();
	}

	public static int getCountQueryInstallGoogleServicesPlay(Context context) {
		Init(context);
		// Starts at 0 when nothing is stored. Callers must read, change and write back the count
		// themselves; the two calls are not atomic.
		return thisPrefs.getInt(countQueryInstallGoogleServicesPlay, 0);
	}

	public static void setCountQueryInstallGoogleServicesPlay(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(countQueryInstallGoogleServicesPlay, value);
		editor.commit();
	}

	public static int getConnectionNumber(Context context) {
		Init(context);
		// The default of -1 lets callers tell "never stored" apart from a stored count of 0.
		return thisPrefs.getInt(connectionNumber, -1);
	}

	public static void setConnectionNumber(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(connectionNumber, value);
		editor.commit();
	}

	public static boolean isTutorialDone(Context context) {
		Init(context);
		// Separate from the mini-tutorial flags, this one ignores lockTuto.
		return thisPrefs.getBoolean(isTutorialDone, false);
	}

	public static void setTutorialDone(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isTutorialDone, value);
		editor.commit();
	}

	public static int getCurrentStepTutorial(Context context) {
		Init(context);
		// Step 0 is returned both before any step is saved and after a clear.
		return thisPrefs.getInt(currentStepTutorial, 0);
	}

	public static void setCurrentStepTutorial(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(currentStepTutorial, value);
		editor.commit();
	}

	public static boolean getPlayerLogged(Context context) {
		Init(context);
		return thisPrefs.getBoolean(isPlayerLoggedKey, false);
	}

	public static void setPlayerLogged(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isPlayerLoggedKey, value);
		editor.commit();
	}

	public static boolean getBoutonZoomMap(Context context) {
		Init(context);
		return thisPrefs.getBoolean(isBoutonZoomMap, false);
	}

	public static void setBoutonZoomMap(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isBoutonZoomMap, value);
		editor.commit();
	}

	public static boolean getIsNotifBackToApp(Context context) {
		Init(context);
		return thisPrefs.getBoolean(isNotifBackToApp, false);
	}

	public static void setIsNotifBackToApp(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isNotifBackToApp, value);
		editor.commit();
	}

	public static boolean getIsMapAutocenter(Context context) {
		Init(context);
		// Auto-centering defaults to on until the user turns it off.
		return thisPrefs.getBoolean(isMapAutocenter, true);
	}

	public static void setIsMapAutocenter(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isMapAutocenter, value);
		editor.commit();
	}

	public static boolean getisBoostLocalisation(Context context) {
		Init(context);
		// The default is true, so the boost reads as enabled on a fresh install.
		return thisPrefs.getBoolean(isBoostLocalisation, true);
	}

	public static void setisBoostLocalisation(Context context, boolean value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putBoolean(isBoostLocalisation, value);
		editor.commit();
	}

	public static int getSoundNotification(Context context) {
		Init(context);
		// -1 marks "no sound chosen". The intro, MP, deal and max-cash sound getters use the same
		// default.
		return thisPrefs.getInt(soundNotification, -1);
	}
	public static int getSoundIntro(Context context) {
		Init(context);
		return thisPrefs.getInt(introSound, -1);
	}

	public static void setSoundNotification(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(soundNotification, value);
		editor.commit();
	}
	public static void setSoundIntro(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(introSound, value);
		editor.commit();
	}

	public static int getSoundNotificationMP(Context context) {
		Init(context);
		return thisPrefs.getInt(soundNotificationMP, -1);
	}

	public static void setSoundNotificationMP(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(soundNotificationMP, value);
		editor.commit();
	}

	public static int getSoundNotificationDeal(Context context) {
		Init(context);
		return thisPrefs.getInt(soundNotificationDeal, -1);
	}

	public static void setSoundNotificationDeal(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(soundNotificationDeal, value);
		editor.commit();
	}

	public static int getSoundNotificationMaxCash(Context context) {
		Init(context);
		return thisPrefs.getInt(soundNotificationMaxCash, -1);
	}

	public static void setSoundNotificationMaxCash(Context context, int value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putInt(soundNotificationMaxCash, value);
		editor.commit();
	}

	public static long getLastDailyRefillRally(Context context) {
		Init(context);
		// The stored long defaults to -1 when no refill has been recorded yet.
		return thisPrefs.getLong(lastDailyRefillRally, -1);
	}

	public static void setLastDailyRefillRally(Context context, long value) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		editor.putLong(lastDailyRefillRally, value);
		editor.commit();
	}
	public static String getUrlServer(Context context) {
		Init(context);
		// Without a stored value, this returns the address of ServerDorneZo.DEFAULT, so an empty
		// or cleared store points at that server.
		return thisPrefs.getString(urlServer, ServerDorneZo.DEFAULT.getAdresse());
	}
	public static void setUrlServer(Context context, String url) {
		Init(context);
		SharedPreferences.Editor editor = thisPrefs.edit();
		// In SharedPreferences, putString with a null url removes the key, so getUrlServer falls
		// back to the default address again.
		editor.putString(urlServer, url);
		editor.commit();
	}
}
