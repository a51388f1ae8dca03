/*
 * Keeps game data from the server in the local SQLite database, so screens can read it back by id
 * or by square corner. Each public call takes the database from SQLiteHelperUtil, opens a
 * transaction, does its work, and closes it in a finally block through endTransaction. The single
 * bdd field is reassigned on each call, and synchronized methods on the one instance keep calls
 * from interleaving. Single-column square updates all go through updateSquare. Allies and enemies
 * share one relations table, told apart by its type column.
 */
package com.dornezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dornezo.Data;
import com.dornezo.model.HelpInfo;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.HelpCd;
import com.dornezo.typesCD.MissionCd;
import com.dornezo.typesCD.SquareV2Cd;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of gangs, squares, gang relations, missions and help texts, over the tables of
 * SQLiteHelperUtil. Every public method runs in one transaction and is synchronized on the single
 * instance.
 */
public class SquareSQL {

	/**
	 * Created lazily by getInstance; the monitor of this one object serialises every synchronized
	 * method.
	 */
	private static SquareSQL instance = null;

	/**
	 * Set at the start of each call by firstCallWrite or firstCallRead and used until that call's
	 * endTransaction.
	 */
	private SQLiteDatabase bdd = null;

	/**
	 * These values are the ones stored in table_relations.type.
	 */
	public static int ALLIE = 0;
	/**
	 * Passed as the type of addRelation, removeRelation and getRelationIds; each relation query
	 * filters on it, so ally and war rows of a gang are kept apart.
	 */
	public static int WAR = 4;

	/**
	 * The order here fixes the cursor indexes read back in getGang.
	 */
	private String[] allColumnsGang = { SQLiteHelperUtil.COL_GANG_ID, SQLiteHelperUtil.COL_GANG_BACKGROUND_COLOR,
			SQLiteHelperUtil.COL_GANG_BORDER_COLOR, SQLiteHelperUtil.COL_GANG_DESCRIPTION,
			SQLiteHelperUtil.COL_GANG_EMBLEM_NUMBER, SQLiteHelperUtil.COL_GANG_NAME,
			SQLiteHelperUtil.COL_GANG_POWERPOINT, SQLiteHelperUtil.COL_GANG_TAG, SQLiteHelperUtil.COL_GANG_LEVEL };

	private SquareSQL() {
	}

	public static SquareSQL getInstance() {
		if (instance == null) {
			instance = new SquareSQL();
		}
		return instance;
	}

	/**
	 * Each caller pairs this with endTransaction in a finally block, so the transaction opened
	 * here is closed even when the work throws.
	 */
	private void firstCallWrite(Context context) {
		bdd = SQLiteHelperUtil.getInstance(context).getWritableDatabase();
		bdd.beginTransaction();
	}

	/**
	 * Reads also open a transaction, so they can close through the same endTransaction as writes.
	 */
	private void firstCallRead(Context context) {
		bdd = SQLiteHelperUtil.getInstance(context).getReadableDatabase();
		bdd.beginTransaction();
	}

	/**
	 * Commits what the transaction did, so every public method must end through here, even when
	 * it throws.
	 */
	private void endTransaction() {
		// Success is marked before ending, so the work done is committed, not rolled back.
		bdd.setTransactionSuccessful();
		bdd.endTransaction();
	}

	// ---------------------------------------------------------------- gangs

	private ContentValues gangValues(GangCdV2 gang) {
		ContentValues values = new ContentValues();
		values.put(SQLiteHelperUtil.COL_GANG_ID, gang.getIdAreaGang());
		values.put(SQLiteHelperUtil.COL_GANG_NAME, gang.getGangName());
		values.put(SQLiteHelperUtil.COL_GANG_TAG, gang.getGangTag());
		// Both colours are stored through parseColor, and getGang turns them back with getColor.
		values.put(SQLiteHelperUtil.COL_GANG_BACKGROUND_COLOR, SQLiteHelperUtil.parseColor(gang.getAreaBackgroundColor()));
		values.put(SQLiteHelperUtil.COL_GANG_BORDER_COLOR, SQLiteHelperUtil.parseColor(gang.getAreaBorderColor()));
		// A null description is stored as an empty string.
		values.put(SQLiteHelperUtil.COL_GANG_DESCRIPTION, gang.getDescription() == null ? "" : gang.getDescription());
		values.put(SQLiteHelperUtil.COL_GANG_EMBLEM_NUMBER, gang.getEmblemNumber());
		values.put(SQLiteHelperUtil.COL_GANG_POWERPOINT, gang.getPoints());
		values.put(SQLiteHelperUtil.COL_GANG_LEVEL, gang.getLevel());
		return values;
	}

	/**
	 * Stores the gang, replacing the row of the same id.
	 */
	public synchronized void addGang(Context context, GangCdV2 gang) {
		firstCallWrite(context);
		try {
			bdd.replace(SQLiteHelperUtil.TABLE_GANGS, null, gangValues(gang));
		} finally {
			endTransaction();
		}
	}

	/**
	 * The whole list is written in one transaction, so n gangs take one commit; an empty list
	 * commits nothing.
	 */
	public synchronized void addManyGang(Context context, List<GangCdV2> gangs) {
		firstCallWrite(context);
		try {
			for (GangCdV2 gang : gangs) {
				bdd.replace(SQLiteHelperUtil.TABLE_GANGS, null, gangValues(gang));
			}
		} finally {
			endTransaction();
		}
	}

	public synchronized void updateGang(Context context, int idGang, GangCdV2 gang) {
		firstCallWrite(context);
		try {
			// Every column, the id column included, is taken from gang, and rows are matched on
			// idGang. If no row has that id, nothing is written.
			bdd.update(SQLiteHelperUtil.TABLE_GANGS, gangValues(gang), SQLiteHelperUtil.COL_GANG_ID + " = ?",
					new String[] { String.valueOf(idGang) });
		} finally {
			endTransaction();
		}
	}

	/**
	 * @return the stored gang, or null when no gang has this id
	 */
	public synchronized GangCdV2 getGang(Context context, int idGang) {
		firstCallRead(context);
		try {
			Cursor curseur = bdd.query(SQLiteHelperUtil.TABLE_GANGS, allColumnsGang, SQLiteHelperUtil.COL_GANG_ID + " = ?",
					new String[] { String.valueOf(idGang) }, null, null, null);
			GangCdV2 gang = null;
			if (curseur.moveToFirst()) {
				// The indexes follow allColumnsGang: 0 id, 1 background, 2 border, 3 description,
				// 4 emblem, 5 name, 6 powerpoint, 7 tag, 8 level.
				gang = new GangCdV2(SQLiteHelperUtil.getColor(curseur.getInt(1)),
						SQLiteHelperUtil.getColor(curseur.getInt(2)), curseur.getInt(0), curseur.getString(7),
						curseur.getString(5), Data.getInstance().getImageBundleById(curseur.getInt(4)),
						curseur.getInt(4), curseur.getString(3));
				gang.setPoints(curseur.getInt(6));
				gang.setLevel(curseur.getInt(8));
			}
			// The cursor is closed before returning; the finally block then ends the transaction.
			curseur.close();
			return gang;
		} finally {
			endTransaction();
		}
	}

	// ---------------------------------------------------------------- squares

	/**
	 * Writes one column of the square whose top-left corner is (latitude, longitude), in
	 * micro-degrees. No row matching leaves the store as it was.
	 */
	private synchronized void updateSquare(Context context, int latitude, int longitude, ContentValues values) {
		firstCallWrite(context);
		try {
			bdd.update(SQLiteHelperUtil.TABLE_SQUARE, values,
					SQLiteHelperUtil.COL_SQUARE_TOP_LEFT_LAT + " = ? AND " + SQLiteHelperUtil.COL_SQUARE_TOP_LEFT_LONG + " = ?",
					new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		} finally {
			endTransaction();
		}
	}

	/**
	 * Each of these single-column setters builds one ContentValues and hands it to updateSquare,
	 * so each call is its own transaction.
	 */
	public void updateSquareGangId(Context context, int latitude, int longitude, int idGang) {
		ContentValues values = new ContentValues();
		values.put(SQLiteHelperUtil.COL_SQUARE_ID_GANG, idGang);
		updateSquare(context, latitude, longitude, values);
	}

	public void updateSquareIsQG(Context context, int latitude, int longitude, int isQG) {
		ContentValues values = new ContentValues();
		values.put(SQLiteHelperUtil.COL_SQUARE_IS_QG, isQG);
		updateSquare(context, latitude, longitude, values);
	}

	public void updateSquareDefense(Context context, int latitude, int longitude, int defense) {
		ContentValues values = new ContentValues();
		values.put(SQLiteHelperUtil.COL_SQUARE_DEFENSE, defense);
		updateSquare(context, latitude, longitude, values);
	}

	public void updateSquareName(Context context, int latitude, int longitude, String name) {
		ContentValues values = new ContentValues();
		values.put(SQLiteHelperUtil.COL_SQUARE_NAME, name);
		updateSquare(context, latitude, longitude, values);
	}

	/**
	 * The rally state is stored as the ordinal of the enum in is_piable.
	 */
	public void updateSquareRalliement(Context context, int latitude, int longitude, SquareV2Cd.ralliementEnum ralliement) {
		ContentValues values = new ContentValues();
		// Reading this back depends on the declaration order of ralliementEnum; reordering its
		// constants changes what stored values mean.
		values.put(SQLiteHelperUtil.COL_SQUARE_IS_PIABLE, ralliement.ordinal());
		updateSquare(context, latitude, longitude, values);
	}

	/**
	 * Puts back the rally state and the tick of every square, which last for the day.
	 */
	public synchronized void resetDailyAreaInfo(Context context) {
		firstCallWrite(context);
		try {
			ContentValues values = new ContentValues();
			values.put(SQLiteHelperUtil.COL_SQUARE_IS_PIABLE, SquareV2Cd.ralliementEnum.rallieFalse.ordinal());
			values.put(SQLiteHelperUtil.COL_SQUARE_IS_TICKED, SQLiteHelperUtil.FALSE);
			// A null where clause updates every row of the square table.
			bdd.update(SQLiteHelperUtil.TABLE_SQUARE, values, null, null);
		} finally {
			endTransaction();
		}
	}

	public synchronized int countBundle(Context context) {
		firstCallRead(context);
		try {
			// Counts the rows of the bundle area table, not the square table. The long from
			// queryNumEntries is cast to int.
			return (int) DatabaseUtils.queryNumEntries(bdd, SQLiteHelperUtil.TABLE_BUNDLE_AREA);
		} finally {
			endTransaction();
		}
	}

	// ---------------------------------------------------------------- relations

	private synchronized void addRelation(Context context, int idGang1, int idGang2, int type) {
		firstCallWrite(context);
		try {
			ContentValues values = new ContentValues();
			values.put(SQLiteHelperUtil.COL_RELATIONS_ID_GANG_1, idGang1);
			values.put(SQLiteHelperUtil.COL_RELATIONS_ID_GANG_2, idGang2);
			values.put(SQLiteHelperUtil.COL_RELATIONS_TYPE, type);
			// Each call inserts a row. removeRelation deletes every row matching the pair in
			// either order, so any copies of a pair are removed together.
			bdd.insert(SQLiteHelperUtil.TABLE_RELATIONS, null, values);
		} finally {
			endTransaction();
		}
	}

	/**
	 * A pair may be stored with either gang in either column; both orders are removed.
	 */
	private synchronized void removeRelation(Context context, int idGang1, int idGang2, int type) {
		firstCallWrite(context);
		try {
			String a = String.valueOf(idGang1);
			String b = String.valueOf(idGang2);
			// Example: removeAlly(context, 3, 7) binds type 0 with (3, 7) and (7, 3), so both
			// stored orders are deleted.
			bdd.delete(SQLiteHelperUtil.TABLE_RELATIONS, SQLiteHelperUtil.COL_RELATIONS_TYPE + " = ? AND (("
					+ SQLiteHelperUtil.COL_RELATIONS_ID_GANG_1 + " = ? AND " + SQLiteHelperUtil.COL_RELATIONS_ID_GANG_2 + " = ?) OR ("
					+ SQLiteHelperUtil.COL_RELATIONS_ID_GANG_1 + " = ? AND " + SQLiteHelperUtil.COL_RELATIONS_ID_GANG_2 + " = ?))",
					new String[] { String.valueOf(type), a, b, b, a });
		} finally {
			endTransaction();
		}
	}

	/**
	 * @return the ids of the gangs standing in this relation with idGang, whichever column holds it
	 */
	private synchronized ArrayList<Integer> getRelationIds(Context context, int idGang, int type) {
		firstCallRead(context);
		try {
			ArrayList<Integer> liste = new ArrayList<Integer>();
			String id = String.valueOf(idGang);
			Cursor curseur = bdd.query(SQLiteHelperUtil.TABLE_RELATIONS,
					new String[] { SQLiteHelperUtil.COL_RELATIONS_ID_GANG_1, SQLiteHelperUtil.COL_RELATIONS_ID_GANG_2 },
					SQLiteHelperUtil.COL_RELATIONS_TYPE + " = ? AND (" + SQLiteHelperUtil.COL_RELATIONS_ID_GANG_1 + " = ? OR "
							+ SQLiteHelperUtil.COL_RELATIONS_ID_GANG_2 + " = ?)",
					new String[] { String.valueOf(type), id, id }, null, null, null);
			while (curseur.moveToNext()) {
				// The other column from the one that holds idGang is the result: a row (7, 3) read
				// for gang 3 gives 7. A row pairing a gang with itself gives that gang's own id.
				liste.add(curseur.getInt(0) == idGang ? curseur.getInt(1) : curseur.getInt(0));
			}
			curseur.close();
			return liste;
		} finally {
			endTransaction();
		}
	}

	public void addAllies(Context context, int idGang, int idAlly) {
		addRelation(context, idGang, idAlly, ALLIE);
	}

	public void addEnemies(Context context, int idGang, int idEnemy) {
		addRelation(context, idGang, idEnemy, WAR);
	}

	public void removeAlly(Context context, int idGang, int idAlly) {
		removeRelation(context, idGang, idAlly, ALLIE);
	}

	public void removeEnemie(Context context, int idGang, int idEnemy) {
		removeRelation(context, idGang, idEnemy, WAR);
	}

	public ArrayList<Integer> getIdGangAllieArrayList(Context context, int idGang) {
		return getRelationIds(context, idGang, ALLIE);
	}

	public ArrayList<Integer> getIdGangEnemieArrayList(Context context, int idGang) {
		return getRelationIds(context, idGang, WAR);
	}

	public synchronized void trucateTableRelation(Context context) {
		firstCallWrite(context);
		try {
			// Deletes ally and war rows alike, for every gang.
			bdd.delete(SQLiteHelperUtil.TABLE_RELATIONS, null, null);
		} finally {
			endTransaction();
		}
	}

	// ---------------------------------------------------------------- missions

	/**
	 * Stores each mission, replacing the row of the same id.
	 */
	public synchronized void addAllMissions(Context context, List<MissionCd> missions) {
		firstCallWrite(context);
		try {
			for (MissionCd mission : missions) {
				ContentValues values = new ContentValues();
				values.put(SQLiteHelperUtil.COL_MISSION_ID, mission.getId());
				values.put(SQLiteHelperUtil.COL_MISSION_TYPE, mission.getType());
				values.put(SQLiteHelperUtil.COL_MISSION_STEP, mission.getStep());
				values.put(SQLiteHelperUtil.COL_MISSION_IS_CHAIN, mission.getIsChain());
				values.put(SQLiteHelperUtil.COL_MISSION_DESCRIPTION, mission.getDescription());
				bdd.replace(SQLiteHelperUtil.TABLE_MISSION, null, values);
			}
		} finally {
			endTransaction();
		}
	}

	/**
	 * @return the stored mission, or null when no mission has this id
	 */
	public synchronized MissionCd getMission(Context context, int idMission) {
		firstCallRead(context);
		try {
			Cursor curseur = bdd.query(SQLiteHelperUtil.TABLE_MISSION,
					new String[] { SQLiteHelperUtil.COL_MISSION_ID, SQLiteHelperUtil.COL_MISSION_TYPE, SQLiteHelperUtil.COL_MISSION_STEP,
							SQLiteHelperUtil.COL_MISSION_IS_CHAIN, SQLiteHelperUtil.COL_MISSION_DESCRIPTION },
					SQLiteHelperUtil.COL_MISSION_ID + " = ?", new String[] { String.valueOf(idMission) }, null, null, null);
			MissionCd mission = null;
			if (curseur.moveToFirst()) {
				// Indexes follow the column array above: 0 id, 1 type, 2 step, 3 isChain, 4
				// description.
				mission = new MissionCd(curseur.getInt(0), curseur.getInt(1), curseur.getInt(2), curseur.getInt(3),
						curseur.getString(4));
			}
			curseur.close();
			return mission;
		} finally {
			endTransaction();
		}
	}

	// ---------------------------------------------------------------- help

	private static final String[] allColumnsHelp = { SQLiteHelperUtil.COL_HELP_ID, SQLiteHelperUtil.COL_HELP_CONTENT_ID,
			SQLiteHelperUtil.COL_HELP_TITLE_TEXT, SQLiteHelperUtil.COL_HELP_CONTENT_TEXT, SQLiteHelperUtil.COL_HELP_PROTIP_TEXT };

	/**
	 * Expects a cursor whose columns follow allColumnsHelp in order.
	 */
	private HelpCd cursorToHelpCd(Cursor curseur) {
		return new HelpCd(curseur.getInt(0), curseur.getString(1), curseur.getString(2), curseur.getString(3),
				curseur.getString(4));
	}

	/**
	 * Stores each help text, replacing the row of the same id.
	 */
	public synchronized void addAllHelps(Context context, List<HelpCd> helps) {
		firstCallWrite(context);
		try {
			for (HelpCd help : helps) {
				ContentValues values = new ContentValues();
				values.put(SQLiteHelperUtil.COL_HELP_ID, help.get_help_ID());
				values.put(SQLiteHelperUtil.COL_HELP_CONTENT_ID, help.get_content_ID());
				values.put(SQLiteHelperUtil.COL_HELP_TITLE_TEXT, help.get_title_text());
				values.put(SQLiteHelperUtil.COL_HELP_CONTENT_TEXT, help.get_content_text());
				values.put(SQLiteHelperUtil.COL_HELP_PROTIP_TEXT, help.get_protip_text());
				bdd.replace(SQLiteHelperUtil.TABLE_HELP, null, values);
			}
		} finally {
			endTransaction();
		}
	}

	/**
	 * @return the help text with this content id, or null when there is none
	 */
	public synchronized HelpCd getHelp(Context context, String contentId) {
		firstCallRead(context);
		try {
			// Matched on the content id, not the help id; when several rows share a content id,
			// only the first the cursor returns is used.
			Cursor curseur = bdd.query(SQLiteHelperUtil.TABLE_HELP, allColumnsHelp, SQLiteHelperUtil.COL_HELP_CONTENT_ID + " = ?",
					new String[] { contentId }, null, null, null);
			HelpCd help = null;
			if (curseur.moveToFirst()) {
				help = cursorToHelpCd(curseur);
			}
			curseur.close();
			return help;
		} finally {
			endTransaction();
		}
	}

	public synchronized int getLenHelp(Context context) {
		firstCallRead(context);
		try {
			// Counts all help rows; the long result is cast to int.
			return (int) DatabaseUtils.queryNumEntries(bdd, SQLiteHelperUtil.TABLE_HELP);
		} finally {
			endTransaction();
		}
	}

	/**
	 * @return at most len help texts in id order, each with its position in that order
	 */
	public synchronized List<HelpInfo> getAllHelp(Context context, int len) {
		firstCallRead(context);
		try {
			List<HelpInfo> liste = new ArrayList<HelpInfo>();
			Cursor curseur = bdd.query(SQLiteHelperUtil.TABLE_HELP, allColumnsHelp, null, null, null, null,
					SQLiteHelperUtil.COL_HELP_ID, String.valueOf(len));
			while (curseur.moveToNext()) {
				// getPosition is the row's 0-based index in this ordered result, so the first help
				// gets position 0.
				liste.add(new HelpInfo(curseur.getPosition(), cursorToHelpCd(curseur)));
			}
			curseur.close();
			return liste;
		} finally {
			endTransaction();
		}
	}
}
