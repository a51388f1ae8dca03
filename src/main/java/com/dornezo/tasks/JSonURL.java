package com.dornezo.tasks;

/**
 * Server paths, relative to the API root, that several screens share. The square actions are
 * built as squares + latitude + "/" + longitude + action, with the square's E6 corner.
 */
public class JSonURL {
	public static final String squares = "squares/";
	public static final String attack = "/attack";
	public static final String putMen = "/putMen";
	public static final String rally = "/rally";
	public static final String setHQ = "/setHQ";

	public static final String register = "register";
	public static final String players_initialisation = "players/initialisation";
	public static final String players_check_migration = "players/checkMigration";
	public static final String players_self_setRegId = "players/self/setRegId";
	public static final String ingotsTransaction = "premium/self/ingotsTransaction";
}
