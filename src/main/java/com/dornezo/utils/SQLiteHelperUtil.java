/*
 * Manages the game's local SQLite database through one shared SQLiteOpenHelper. It holds the file
 * name, the schema version, and the table and column names that queries use, together with the
 * CREATE statement for each of the nine tables. onCreate runs every CREATE statement in turn.
 * onUpgrade drops all nine tables, rebuilds them through onCreate, and then, when
 * MainActivity.thisActivity is set, removes the updateMissions and updateHelp keys from the
 * updatePrefs preferences. Callers get the helper from getInstance, which builds it once from the
 * application context. Two static helpers convert colors between "#RRGGBB" strings and int values.
 */
package com.dornezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Log;

import com.dornezo.MainActivity;

public class SQLiteHelperUtil extends SQLiteOpenHelper
{
	/**DATABASE INFORMATION**/
	private static final String	DATABASE_NAME	= "city_dom.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
	 * here wipes every table and its rows rather than migrating them.
	 */
	public static final int 	DATABASE_VERSION = 7;

	/**
	 * Variable d'instance
	 */
	private static SQLiteHelperUtil	mInstance	 = null;

	/**
	 * TAG CLASS
	 */
	private static final String	TAG			 = SQLiteHelperUtil.class.getSimpleName();

	/**
	 * Personnal Boolean
	 */
	public static final int 	TRUE 		= 1;
	public static final int 	FALSE 		= 0;
	
	
	/**
	 * Table names: onCreate creates each of these nine tables and onUpgrade drops each of them.
	 */
	public static final String TABLE_MESSAGENOTIF = "table_messagenotifs";
	public static final String TABLE_BUNDLE_AREA = "table_area_bundle";
	public static final String TABLE_PLAYERS = "table_players";
	public static final String TABLE_GANGS = "table_gangs";
	public static final String TABLE_SQUARE = "table_square";
	public static final String TABLE_RELATIONS = "table_relations";
	public static final String TABLE_MISSION = "table_mission";
	public static final String TABLE_HELP = "table_help";

	public static final String TABLE_WARDS = "table_wards";
		
///////// MESSAGE NOTIF /////////////////
	
	public static final String COL_MESSAGENOTIF_ID = "_idnotif";
	public static final String COL_MESSAGENOTIF_TEXT = "messagetext";
	public static final String COL_MESSAGENOTIF_TYPE = "type";
	public static final String COL_MESSAGENOTIF_DATEHEURE = "dateHeure";
	public static final String COL_MESSAGENOTIF_COORDLAT = "coordlat";
	public static final String COL_MESSAGENOTIF_COORDLONG = "coordlong";
	public static final String COL_MESSAGENOTIF_ETAT = "etat";
	public static final String COL_MESSAGENOTIF_IDPLAYER = "idplayer"; 
	
	
///////// AREA BUNDLE /////////////////
	
	public static final String COL_BUNDLE_AREA_ID = "_id";
	public static final String COL_BUNDLE_AREA_TIMESTAMP = "timestamp";
	public static final String COL_BUNDLE_AREA_LATTITUDE = "lattitude";
	public static final String COL_BUNDLE_AREA_LONGITUDE = "longitude";
	
/////////GANGS/////////////////
	
	public static final String COL_GANG_ID = "_idgang";
	public static final String COL_GANG_NAME = "name";
	public static final String COL_GANG_TAG = "tag";
	public static final String COL_GANG_BACKGROUND_COLOR = "background_color";
	public static final String COL_GANG_BORDER_COLOR = "border_color";
	public static final String COL_GANG_DESCRIPTION = "description";
	public static final String COL_GANG_EMBLEM_NUMBER = "emblem_number";
	public static final String COL_GANG_POWERPOINT = "powerpoint";
	public static final String COL_GANG_LEVEL = "level";
	
	
/////////SQUARE/////////////////////
	
	public static final String COL_SQUARE_ID = "_idsquare";
	public static final String COL_SQUARE_NAME = "name";
	public static final String COL_SQUARE_DEFENSE = "defense";
	public static final String COL_SQUARE_TOP_LEFT_LAT = "lattopleft";
	public static final String COL_SQUARE_TOP_LEFT_LONG = "longtopleft";
	public static final String COL_SQUARE_INCOME = "income";
	public static final String COL_SQUARE_IS_PIABLE = "is_piable";
	public static final String COL_SQUARE_IS_QG = "is_qg";
	public static final String COL_SQUARE_ID_GANG = "id_gang";
	public static final String COL_SQUARE_IS_TICKED = "is_ticked";
	public static final String COL_SQUARE_BUNDLE_ID_LINK = "id_bundle";


////////WARDS/////////////////////
	
	public static final String COL_WARDS_ID = "_id";
	public static final String COL_WARDS_TYPE = "type";
	public static final String COL_WARDS_DROPPED = "dropped";
	public static final String COL_WARDS_DURATION = "duration";
	public static final String COL_WARDS_GANG_ID = "id_gang";
	public static final String COL_WARDS_LATTITUDE = "lattitude";
	public static final String COL_WARDS_LONGITUDE = "longitude";
	public static final String COL_WARDS_PLAYER_ID = "id_player";
	public static final String COL_WARDS_POWER = "power";
	public static final String COL_WARDS_RADIUS = "radius";
	public static final String COL_WARDS_VISIBILITY = "visibility";
	
///////// GANG RELATIONS ////////////////

	public static final String COL_RELATIONS_ID = "_id";
	public static final String COL_RELATIONS_TYPE = "type";
	public static final String COL_RELATIONS_ID_GANG_1 = "id_gang_1";
	public static final String COL_RELATIONS_ID_GANG_2 = "id_gang_2";

///////// PLAYERS ////////////////

	public static final String COL_PLAYER_ID = "_id";
	public static final String COL_PLAYER_CAN_BUILD_QG = "can_build_qg"; 
	public static final String COL_PLAYER_CASH = "cash";
	public static final String COL_PLAYER_DESCRIPTION = "description";
	public static final String COL_PLAYER_GANG_ID = "id_gang";
	public static final String COL_PLAYER_INCOME = "income";
	public static final String COL_PLAYER_IS_ADJOINT = "is_adjoint";
	public static final String COL_PLAYER_IS_LEADER = "is_leader";
	public static final String COL_PLAYER_IS_LEADER_TRAHISON = "is_leader_trahison";
	public static final String COL_PLAYER_LATTITUDE = "lattitude";
	public static final String COL_PLAYER_LONGITUDE = "longitude";
	public static final String COL_PLAYER_NB_MEN = "nb_men";
	public static final String COL_PLAYER_PASSWORD = "password";
	public static final String COL_PLAYER_POINTS = "points";
	public static final String COL_PLAYER_RADIUS = "radius";
	public static final String COL_PLAYER_REPORTS = "reports";
	public static final String COL_PLAYER_USERNAME = "username";
	
///////// MISSIONS ////////////////
	
	public static final String COL_MISSION_ID = "_id";
	public static final String COL_MISSION_DESCRIPTION = "description";
	public static final String COL_MISSION_IS_CHAIN = "is_chain";
	public static final String COL_MISSION_STEP = "step";
	public static final String COL_MISSION_TYPE = "type";
	
///////// HELP OPTIONS ////////////////

	public static final String COL_HELP_ID = "_id";
	public static final String COL_HELP_CONTENT_ID = "content_id";
	public static final String COL_HELP_TITLE_TEXT = "title_text";
	public static final String COL_HELP_CONTENT_TEXT = "content_text";
	public static final String COL_HELP_PROTIP_TEXT = "protip_text";

	/**
	 * Retourne l'instance unique du helper
	 * 
	 * @param context
	 */
	public static SQLiteHelperUtil getInstance(Context context)
	{
		/**
		 * Utilisez le contexte d'application, qui correspond essentiellement à une variable singleton pour l'application
		 */
		if (mInstance == null)
		{
			// The helper keeps the application context, not the caller's context, so an Activity
			// passed in is not held by the static instance. Later calls return the same helper
			// whatever context they pass.
			mInstance = new SQLiteHelperUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Constructeur caché grâce au pattern Singleton
	 * 
	 * @param context
	 */
	private SQLiteHelperUtil(Context context)
	{
		// A null CursorFactory gives default cursors. SQLiteOpenHelper opens or creates
		// city_dom.db only when a database is first requested, and compares the stored version
		// with DATABASE_VERSION at that point.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Création des tables de données
	 */
	static final String 	CREATE_BDD_MESSAGENOTIF			= "CREATE TABLE if not exists " + TABLE_MESSAGENOTIF + " ("
		+ COL_MESSAGENOTIF_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		+ COL_MESSAGENOTIF_TEXT + " TEXT NOT NULL, " 
		+ COL_MESSAGENOTIF_TYPE + " TEXT NULL, "
		+ COL_MESSAGENOTIF_DATEHEURE + " TEXT NULL,"
		+ COL_MESSAGENOTIF_COORDLAT + " INTEGER NOT NULL, " 
		+ COL_MESSAGENOTIF_COORDLONG + " INTEGER NOT NULL, " 
		+ COL_MESSAGENOTIF_ETAT + " INTEGER NOT NULL, " 
		+ COL_MESSAGENOTIF_IDPLAYER + " INTEGER NOT NULL );";
	
	/**
	 * Unlike the notification table, this statement and the CREATE statements after it have no IF
	 * NOT EXISTS, so running one against an existing table throws. onUpgrade drops every table
	 * before calling onCreate, which avoids that. The UNIQUE constraint lets only one square exist
	 * per top-left corner, so inserting a second row with the same lattopleft and longtopleft hits
	 * a constraint conflict.
	 */
	private static final String 	CREATE_BDD_SQUARE			= "CREATE TABLE " + TABLE_SQUARE + " ("
		+ COL_SQUARE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		+ COL_SQUARE_NAME + " TEXT NOT NULL, " 
		+ COL_SQUARE_DEFENSE + " INTEGER NOT NULL, " 
		+ COL_SQUARE_TOP_LEFT_LAT + " REAL NOT NULL, " 
		+ COL_SQUARE_TOP_LEFT_LONG + " REAL NOT NULL, " 
		+ COL_SQUARE_INCOME + " INTEGER NOT NULL, "
		+ COL_SQUARE_IS_PIABLE + " INTEGER NOT NULL, "
		+ COL_SQUARE_IS_QG + " INTEGER NOT NULL,"
		+ COL_SQUARE_ID_GANG + " INTEGER NOT NULL,"
		+ COL_SQUARE_IS_TICKED + " INTEGER NOT NULL,"
		+ COL_SQUARE_BUNDLE_ID_LINK + " INTEGER NOT NULL, "
		+ "CONSTRAINT uc_topLeft UNIQUE (" + COL_SQUARE_TOP_LEFT_LAT 
		+ ", " + COL_SQUARE_TOP_LEFT_LONG + ")"
		+ ");";
	
	/**
	 * _idgang is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and keeps any
	 * id given on insert. The two color columns hold ints, such as those parseColor returns.
	 */
	private static final String 	CREATE_BDD_GANGS			= "CREATE TABLE " + TABLE_GANGS + " ("
		+ COL_GANG_ID + " INTEGER PRIMARY KEY, " 
		+ COL_GANG_NAME + " TEXT NOT NULL, " 
		+ COL_GANG_TAG + " TEXT NOT NULL, " 
		+ COL_GANG_BACKGROUND_COLOR + " INTEGER NOT NULL, " 
		+ COL_GANG_BORDER_COLOR + " INTEGER NOT NULL, " 
		+ COL_GANG_DESCRIPTION + " TEXT NOT NULL, " 
		+ COL_GANG_EMBLEM_NUMBER + " INT NOT NULL, "
		+ COL_GANG_POWERPOINT + " INTEGER NOT NULL, "
		+ COL_GANG_LEVEL + " INTEGER NOT NULL"
		+ ");";
	
	/**
	 * _id keeps the id given on insert. When no id is given, SQLite picks one above the current
	 * largest id.
	 */
	private static final String 	CREATE_BDD_PLAYERS			= "CREATE TABLE " + TABLE_PLAYERS + " ("
		+ COL_PLAYER_ID + " INTEGER PRIMARY KEY, " 
		+ COL_PLAYER_CAN_BUILD_QG + " INTEGER NOT NULL, " 
		+ COL_PLAYER_CASH + " INTEGER NOT NULL, " 
		+ COL_PLAYER_DESCRIPTION + " TEXT NOT NULL, " 
		+ COL_PLAYER_GANG_ID + " INTEGER NOT NULL, " 
		+ COL_PLAYER_INCOME + " INTEGER NOT NULL, "
		+ COL_PLAYER_IS_ADJOINT + " INTEGER NOT NULL, "
		+ COL_PLAYER_IS_LEADER + " INTEGER NOT NULL, "
		+ COL_PLAYER_IS_LEADER_TRAHISON + " INTEGER NOT NULL, "
		+ COL_PLAYER_LATTITUDE + " REAL NOT NULL, "
		+ COL_PLAYER_LONGITUDE + " REAL NOT NULL, "
		+ COL_PLAYER_NB_MEN + " INTEGER NOT NULL, "
		+ COL_PLAYER_PASSWORD + " TEXT NOT NULL, "
		+ COL_PLAYER_POINTS + " INTEGER NOT NULL, "
		+ COL_PLAYER_RADIUS + " REAL NOT NULL, "
		+ COL_PLAYER_REPORTS + " INTEGER NOT NULL, "
		+ COL_PLAYER_USERNAME + " TEXT NOT NULL"
		+ ");";
	/**
	 * Latitude and longitude are declared INTEGER here, whereas the square, player and ward
	 * positions are REAL.
	 */
	private static final String 	CREATE_BDD_BUNDLE_AREA			= "CREATE TABLE " + TABLE_BUNDLE_AREA + " ("
			+ COL_BUNDLE_AREA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ COL_BUNDLE_AREA_LATTITUDE + " INTEGER NOT NULL, "
			+ COL_BUNDLE_AREA_LONGITUDE + " INTEGER NOT NULL, "
			+ COL_BUNDLE_AREA_TIMESTAMP + " INTEGER NOT NULL"
			+ ");";
	
	/**
	 * dropped, duration, id_gang, id_player, power and type have TEXT affinity. Numbers inserted
	 * into these columns are stored as text and compare and sort as strings, so "10" sorts before
	 * "9".
	 */
	private static final String 	CREATE_BDD_WARDS			= "CREATE TABLE " + TABLE_WARDS + " ("
		+ COL_WARDS_ID + " INTEGER PRIMARY KEY, " 
		+ COL_WARDS_DROPPED + " TEXT NOT NULL, " 
		+ COL_WARDS_DURATION + " TEXT NOT NULL, " 
		+ COL_WARDS_GANG_ID + " TEXT NOT NULL, " 
		+ COL_WARDS_LATTITUDE + " REAL NOT NULL, "
		+ COL_WARDS_LONGITUDE + " REAL NOT NULL, "
		+ COL_WARDS_PLAYER_ID + " TEXT NOT NULL, "
		+ COL_WARDS_POWER + " TEXT NOT NULL, "
		+ COL_WARDS_RADIUS + " REAL NOT NULL, "
		+ COL_WARDS_TYPE + " TEXT NOT NULL, "
		+ COL_WARDS_VISIBILITY + " INTEGER NOT NULL"
		+ ");";
	
	/**
	 * No uniqueness is set on the gang pair, so the same two gangs can appear in several rows or
	 * in both orders.
	 */
	private static final String 	CREATE_BDD_RELATONS			= "CREATE TABLE " + TABLE_RELATIONS + " ("
		+ COL_RELATIONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		+ COL_RELATIONS_ID_GANG_1 + " INTEGER NOT NULL, "
		+ COL_RELATIONS_ID_GANG_2 + " INTEGER NOT NULL, "
		+ COL_RELATIONS_TYPE + " INTEGER NOT NULL"
		+ ");";
	
	/**
	 * description is the only column here that may be null.
	 */
	private static final String 	CREATE_BDD_MISSION			= "CREATE TABLE " + TABLE_MISSION + " ("
		+ COL_MISSION_ID + " INTEGER PRIMARY KEY, " 
		+ COL_MISSION_TYPE + " INTEGER NOT NULL, "
		+ COL_MISSION_STEP + " INTEGER NOT NULL, "
		+ COL_MISSION_IS_CHAIN + " INTEGER NOT NULL, "
		+ COL_MISSION_DESCRIPTION + " TEXT"
		+ ");";
	
	/**
	 * Every column except _id may be null, and content_id is text, not a number.
	 */
	private static final String 	CREATE_BDD_HELP			= "CREATE TABLE " + TABLE_HELP + " ("
			+ COL_HELP_ID + " INTEGER PRIMARY KEY, " 
			+ COL_HELP_CONTENT_ID + " TEXT, "
			+ COL_HELP_TITLE_TEXT + " TEXT, "
			+ COL_HELP_CONTENT_TEXT + " TEXT, "
			+ COL_HELP_PROTIP_TEXT + " TEXT"
			+ ");";


	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase pDatabase)
	{
		// SQLiteOpenHelper runs this inside its own transaction when the file has no schema
		// version yet. If any statement throws, all the tables created so far are rolled back.
		pDatabase.execSQL(CREATE_BDD_MESSAGENOTIF);
		pDatabase.execSQL(CREATE_BDD_SQUARE);
		pDatabase.execSQL(CREATE_BDD_GANGS);
		pDatabase.execSQL(CREATE_BDD_PLAYERS);
		pDatabase.execSQL(CREATE_BDD_WARDS);
		pDatabase.execSQL(CREATE_BDD_BUNDLE_AREA);
		pDatabase.execSQL(CREATE_BDD_RELATONS);
		pDatabase.execSQL(CREATE_BDD_MISSION);
		pDatabase.execSQL(CREATE_BDD_HELP);

	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion)
	{
		// SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION, for
		// example going from 6 to 7. All local rows are lost in the rebuild. onDowngrade is not
		// overridden, so opening with a lower version takes the base class behaviour.
		Log.v(TAG, "UPDATETING FROM " + pOldVersion + " to " + pNewVersion);
		// IF EXISTS keeps a drop from failing on a table that an older schema never had.
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SQUARE);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGENOTIF);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GANGS);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYERS);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_WARDS);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_BUNDLE_AREA);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_RELATIONS);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSION);
		pDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HELP);
		// Rebuilding in the same upgrade transaction means the new version is recorded only once
		// all tables exist again.
		onCreate(pDatabase);
		
		// Any exception while clearing the preference keys is swallowed, so the upgrade itself
		// still completes. When thisActivity is null, both keys stay as they were.
		try
		{
			if (MainActivity.thisActivity != null)
			{
				//Force Update forcé Missions
				SharedPreferences.Editor editMission = MainActivity.thisActivity.getSharedPreferences("updatePrefs", 0).edit();
		        // Removes the updateMissions key, so code reading updatePrefs sees it as unset now
		        // that the tables are empty.
		        editMission.remove("updateMissions");	
		        editMission.commit();
		        
		        // A second editor on the same updatePrefs file. Each commit writes synchronously
		        // on the calling thread.
		        SharedPreferences.Editor editHelp = MainActivity.thisActivity.getSharedPreferences("updatePrefs", 0).edit();
		        editHelp.remove("updateHelp");	
		        editHelp.commit();
				
			}
		} catch (Exception e)
		{
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#getWritableDatabase()
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		// This override returns null instead of throwing when the database can't be opened for
		// writing. The SQLiteException is only logged, so callers must check the result for null.
		try
		{
			return super.getWritableDatabase();
		} catch (SQLiteException exception)
		{
			Log.e(TAG, "SQLiteException sur getWritableDatabase()", exception);
		}
		return null;
	}
	
	/**
	 * Adds a "#" when the string has none anywhere, so "FF0000" becomes "#FF0000" and parses to
	 * 0xFFFF0000, opaque red. A string with "#" elsewhere gets no prefix. Color.parseColor throws
	 * IllegalArgumentException for strings it does not recognize, and a null color throws at
	 * contains.
	 */
	public static int parseColor(String color) {
        int realColor = 0;

        if(!color.contains("#")){
            color = "#" + color;
        }

        realColor = Color.parseColor(color);

        return realColor;
    }
	
	public static String getColor(int color){
		// Masks off the alpha byte and formats the remaining 24 bits as six uppercase hex digits.
		// For example, 0xFFFF0000 gives "#FF0000" and 0x80123ABC gives "#123ABC". parseColor reads
		// either result back as fully opaque.
		return String.format("#%06X", (0xFFFFFF & color));

	}

}
