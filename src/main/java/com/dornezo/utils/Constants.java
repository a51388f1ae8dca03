package com.dornezo.utils;

import com.dornezo.enums.ServerDorneZo;

public class Constants {

	/**
	 * Help pages on the game's server. The language code is appended to them.
	 */
	public static final String HELP_MAP_URL = "https://" + ServerDorneZo.DEFAULT.getAdresse() + "/help/map/";
	public static final String HELP_GANG_URL = "https://" + ServerDorneZo.DEFAULT.getAdresse() + "/help/gang/";
	public static final String HELP_PLAYER_URL = "https://" + ServerDorneZo.DEFAULT.getAdresse() + "/help/player/";
	public static final String HELP_SOCAIL_URL = "https://" + ServerDorneZo.DEFAULT.getAdresse() + "/help/social/";

	/** Languages the server answers in; any other falls back to "en". */
	public static final String[] languageArray = {"fr", "en"};
}
