/*
 * Reads and writes map data in a local SQLite database through one shared instance: area bundles
 * keyed by latitude and longitude, squares keyed by their top-left corner in microdegrees, gangs,
 * and the relations between gangs. Each public database method opens the database with
 * firstCallWrite or firstCallRead, which also begin a transaction. It then runs its queries and
 * closes with endTransaction. The database handle bdd and the static is_open flag are shared state
 * set by the open step, and the database methods are synchronized on the instance. Rows become
 * SquareV2Cd, GangCdV2 and OverlayV2 objects, each overlay pairing a square with its gang.
 */
package com.dornezo.tutorialmapv2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.dornezo.Data;
import com.dornezo.Player;
import com.dornezo.mapv2.AreaBundleV2;
import com.dornezo.mapv2.GeoPointV2;
import com.dornezo.mapv2.OverlayV2;
import com.dornezo.model.ImageBundle;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.SquareV2Cd;
import com.dornezo.utils.SQLiteHelperUtil;

import java.util.ArrayList;


public class SquareSQLV2Tutorial {
	private static final String TAG = SquareSQLV2Tutorial.class.getSimpleName();
	/**
	 * Set while a transaction is open and cleared by endTransaction; it is read only for the debug
	 * "ALREADY OPEN" log.
	 */
	private static Boolean is_open = false;

	private static SquareSQLV2Tutorial instance = null;

	private SQLiteDatabase bdd = null;
	private SQLiteHelperUtil sqlHelper = null;
	private Boolean Debug = false;

	/**
	 * Codes stored in the type column of table_relations; ALLIE and WAR are the values the
	 * relation queries filter on.
	 */
	public static int ALLIE = 0;
	public static int AMI = 1;
	public static int NEUTRE = 2;
	public static int PNA = 3;
	public static int WAR = 4;

	private String[] allColumnsGang = { "_idgang", "background_color", "border_color", "description", "emblem_number",
			"name", "powerpoint", "tag" };
	private String[] allColumnsRelations = { "_id", "id_gang_1", "id_gang_2", "type" };
	/**
	 * Readers use these columns by position, so their order is a contract: index 8 is id_gang,
	 * which getSquare checks, and cursorToSquareCd reads indexes 1 through 8.
	 */
	private String[] allColumns = { "_idsquare", "income", "defense", "lattopleft", "longtopleft", "is_piable", "is_qg",
			"name", "id_gang", "id_bundle", "is_ticked" };

	private SquareSQLV2Tutorial() {
	}

	public static SquareSQLV2Tutorial getInstance() {

		if (instance == null) {
			instance = new SquareSQLV2Tutorial();
		}

		return instance;
	}

	/**
	 * Opens the writable database and starts a transaction; every caller must reach endTransaction
	 * on each return path or the transaction stays open.
	 */
	private void firstCallWrite(Context context) {
		if (is_open && Debug) {
			Log.v(TAG, "ALREADY OPEN");
		}
		is_open = true;
		sqlHelper = SQLiteHelperUtil.getInstance(context);
		bdd = sqlHelper.getWritableDatabase();
		bdd.beginTransaction();
	}

	/**
	 * A transaction is started even for reads, so the read paths also finish through
	 * endTransaction.
	 */
	private void firstCallRead(Context context) {
		if (is_open && Debug) {
			Log.v(TAG, "ALREADY OPEN");
		}
		is_open = true;
		sqlHelper = SQLiteHelperUtil.getInstance(context);
		bdd = sqlHelper.getReadableDatabase();
		bdd.beginTransaction();
	}

	private void endTransaction() {
		// The transaction is marked successful before it ends, so whatever was written inside it
		// is committed.
		bdd.setTransactionSuccessful();
		bdd.endTransaction();
		is_open = false;
	}

	/**
	 * Expects the caller to have opened the transaction, since it never calls firstCallWrite. If a
	 * row already has the same coordinates, its _id is returned without writing. Otherwise the row
	 * is inserted and replace returns its new row id, or -1 on error.
	 */
	private synchronized int addBundleArea(AreaBundleV2 nouveau) {
		ContentValues values = new ContentValues();
		values.put("lattitude", nouveau.latitude);
		values.put("longitude", nouveau.longitude);
		values.put("timestamp", nouveau.timestamp);

		Cursor curseur = bdd.query("table_area_bundle", new String[] { "_id" },
				"lattitude =? AND longitude =? ",
				new String[] { String.valueOf(nouveau.latitude), String.valueOf(nouveau.longitude) }, null, null, null);
		if (curseur == null) {
			endTransaction();
			return -1;
		} else {
			if (curseur.moveToFirst() == false) {
				curseur.close();
				return ((int) bdd.replace("table_area_bundle", null, values));
			} else {
				int id = curseur.getInt(0);
				curseur.close();
				return id;
			}
		}
	}

	/**
	 * Same lookup-then-insert as addBundleArea, but inside its own transaction. For example, if a
	 * bundle at the same latitude and longitude is already stored with _id 7, this returns 7 and
	 * writes nothing.
	 */
	public synchronized int addNewAreaBundle(Context context, AreaBundleV2 nouveau) {
		this.firstCallWrite(context);
		ContentValues values = new ContentValues();
		values.put("lattitude", nouveau.latitude);
		values.put("longitude", nouveau.longitude);
		values.put("timestamp", nouveau.timestamp);

		Cursor curseur = bdd.query("table_area_bundle", new String[] { "_id" },
				"lattitude =? AND longitude =? ",
				new String[] { String.valueOf(nouveau.latitude), String.valueOf(nouveau.longitude) }, null, null, null);
		if (curseur == null) {
			endTransaction();
			return -1;
		} else {
			if (curseur.moveToFirst() == false) {
				curseur.close();
				int id = (int) bdd.replace("table_area_bundle", null, values);
				endTransaction();
				return id;
			} else {
				int id = curseur.getInt(0);
				curseur.close();
				endTransaction();
				return id;
			}
		}
	}

	/**
	 * Builds the bundle from the lattitude, longitude and timestamp columns, or returns null when
	 * no row has that _id.
	 */
	public synchronized AreaBundleV2 getAreaBundleFromId(Context context, int id) {
		this.firstCallRead(context);
		Cursor curseur = bdd.query("table_area_bundle",
				new String[] { "lattitude", "longitude", "timestamp" },
				"_id =? ", new String[] { String.valueOf(id) }, null, null, null);
		if (curseur == null) {
			this.endTransaction();
			return null;
		} else {
			if (curseur.moveToFirst() != false) {
				AreaBundleV2 bundle = new AreaBundleV2(curseur.getLong(0), curseur.getLong(1),
						curseur.getInt(2));
				curseur.close();
				this.endTransaction();
				return bundle;
			} else {
				curseur.close();
				this.endTransaction();
				return null;
			}
		}
	}

	public synchronized AreaBundleV2 getAreaBundleFromCoord(Context context, int latitude, int longitude) {
		this.firstCallRead(context);
		Cursor curseur = bdd.query("table_area_bundle",
				new String[] { "lattitude", "longitude", "timestamp" },
				"lattitude =? AND longitude =? ",
				new String[] { String.valueOf(latitude), String.valueOf(longitude) }, null, null, null);
		if (curseur == null) {
			this.endTransaction();
			return null;
		} else {
			if (curseur.moveToFirst() != false) {
				AreaBundleV2 bundle = new AreaBundleV2(curseur.getLong(0), curseur.getLong(1),
						curseur.getInt(2));
				curseur.close();
				this.endTransaction();
				return bundle;
			} else {
				curseur.close();
				this.endTransaction();
				return null;
			}
		}
	}

	/**
	 * Finds the row by the square's top-left corner in microdegrees
	 * (getLatitudeE6/getLongitudeE6). The income column takes getPowerpoint, and is_qg is stored
	 * as 1 or 0.
	 */
	public synchronized void updateSquare(Context context, SquareV2Cd updateSquare) {
		this.firstCallWrite(context);
		ContentValues values = new ContentValues();
		values.put("income", updateSquare.getPowerpoint());
		values.put("is_qg", (updateSquare.getIsQG() ? 1 : 0));
		values.put("name", updateSquare.getAreaName());
		values.put("defense", updateSquare.getDefense());
		values.put("id_gang", updateSquare.getId_gang());
		values.put("is_ticked", updateSquare.isTicked());

		// is_piable is overwritten only when the player's last rally overflowed; otherwise the
		// stored value is kept.
		if (Player.getInstance().getLastRallyOverflow()) {
			values.put("is_piable", updateSquare.getEnumPiable().ordinal());
		}

		bdd.update("table_square", values,
				"lattopleft = ?" + " AND " + "longtopleft = ?",
				new String[] { Integer.toString(updateSquare.getTopLeft().getLatitudeE6()),
						Integer.toString(updateSquare.getTopLeft().getLongitudeE6()) });
		this.endTransaction();
	}

	public synchronized SquareV2Cd getSquare(Context context, int latitude, int longitude) {
		this.firstCallRead(context);
		Cursor curseur = bdd.query("table_square", allColumns,
				"lattopleft = ?" + " AND " + "longtopleft = ?",
				new String[] { Integer.toString(latitude), Integer.toString(longitude) }, null, null, null, null);

		if (curseur != null) {
			if (curseur.moveToFirst() == false) {
				curseur.close();
				this.endTransaction();
				return null;
			} else {
				// A negative id_gang makes the square count as absent, so null is returned just as
				// for a missing row.
				if (curseur.getInt(8) < 0) {
					curseur.close();
					this.endTransaction();
					return null;
				}
				SquareV2Cd Square = this.cursorToSquareCd(curseur);
				curseur.close();
				this.endTransaction();
				return Square;
			}
		} else {
			this.endTransaction();
			return null;
		}
	}

	/**
	 * Returns -1 both when the query gives no cursor and when no bundle matches the coordinates.
	 */
	public synchronized int getBundleIdFromCoord(Context context, int latitude, int longitude) {
		this.firstCallRead(context);
		Cursor c = bdd.query("table_area_bundle", new String[] { "_id" },
				"lattitude =? AND longitude =? ",
				new String[] { String.valueOf(latitude), String.valueOf(longitude) }, null, null, null);
		if (c == null) {
			this.endTransaction();
			return -1;
		}
		if (c.moveToFirst() == false) {
			c.close();
			this.endTransaction();
			return -1;
		}
		int id = c.getInt(0);
		c.close();
		this.endTransaction();
		return id;
	}

	public synchronized ArrayList<OverlayV2> getAreaOverlayListFromBundleId(Context context, int idBundle,
			Context context2, TextView clignote, Button joinus, int gangPlayer) {
		this.firstCallRead(context);
		ArrayList<OverlayV2> liste = new ArrayList<OverlayV2>();
		if (Debug) {
			Log.w(TAG, "D\ufffdbut, " + idBundle);
		}

		// Columns 0 to 8 match the allColumns order that cursorToSquareCd reads. Gang fields take
		// indexes 9 to 15 and is_ticked is at 16. The LEFT JOIN keeps squares that have no
		// matching gang row. idBundle is an int, so concatenating it adds only digits to the SQL.
		String test = "SELECT table_square._idsquare, table_square.income, table_square.defense, "
				+ "table_square.lattopleft, table_square.longtopleft, table_square.is_piable, "
				+ "table_square.is_qg, table_square.name, table_square.id_gang, "
				+ "table_gangs._idgang, table_gangs.name, table_gangs.tag, table_gangs.emblem_number, "
				+ "table_gangs.background_color, table_gangs.border_color, table_gangs.powerpoint, "
				+ "table_square.is_ticked"
				+ " FROM table_square LEFT JOIN table_gangs ON id_gang = _idgang"
				+ " WHERE id_bundle = " + idBundle;

		Cursor curseur = bdd.rawQuery(test, null);
		if (curseur.moveToFirst()) {
			OverlayV2 current;
			while (curseur.isAfterLast() == false) {

				// Squares with a negative id_gang are skipped, as in getSquare.
				if (curseur.getInt(8) < 0) {
					curseur.moveToNext();
					continue;
				}
				ImageBundle gangbundle = Data.getInstance().getImageBundleById(curseur.getInt(12));
				SquareV2Cd squareX = this.cursorToSquareCd(curseur);
				// Stored colour numbers are mapped through SQLiteHelperUtil.getColor, and the
				// emblem number at index 12 selects the image bundle from Data.
				GangCdV2 gangX = new GangCdV2(SQLiteHelperUtil.getColor(curseur.getInt(13)),
						SQLiteHelperUtil.getColor(curseur.getInt(14)), curseur.getInt(9),
						curseur.getString(11), curseur.getString(10), gangbundle, curseur.getInt(12));
				gangX.setPoints(curseur.getInt(15));

				current = new OverlayV2(squareX, gangX);
				liste.add(current);

				curseur.moveToNext();
			}
		}
		curseur.close();
		this.endTransaction();
		if (Debug) {
			Log.w(TAG, "Fin, " + idBundle);
		}
		return liste;
	}

	/**
	 * Reads by column position, so it works with any cursor whose first nine columns follow
	 * allColumns. The corner is converted from microdegrees, for example 48856000 becomes 48.856.
	 * is_qg is true only for the value 1. is_piable is used as an ordinal into
	 * ralliementEnum.values(), so a stored value outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SquareV2Cd cursorToSquareCd(Cursor curseur) {
		Boolean qg;
		if (curseur.getInt(6) == 1) {
			qg = true;
		} else {
			qg = false;
		}

		SquareV2Cd squareX = new SquareV2Cd(
				new GeoPointV2((((double) (curseur.getInt(3))) / 1E6), (((double) (curseur.getInt(4))) / 1E6)),
				curseur.getInt(1), qg, true
				, SquareV2Cd.ralliementEnum.values()[curseur.getInt(5)],
				curseur.getInt(2),
				curseur.getInt(8),
				curseur.getString(7), false);

		return squareX;
	}

	/**
	 * A relation row can name the given gang in either column, so the loop adds the other side.
	 * For idgang 5, a row (5, 9) adds 9 and a row (3, 5) adds 3. With no matching rows,
	 * moveToFirst leaves the cursor after the last row, so the loop is skipped and the list is
	 * empty.
	 */
	public synchronized ArrayList<Integer> getIdGangAllieArrayList(Context context, int idgang) {
		this.firstCallRead(context);
		ArrayList<Integer> liste = new ArrayList<Integer>();
		int gang1, gang2;

		Cursor curseur = bdd.query("table_relations", allColumnsRelations,
				"type= ? AND (id_gang_1= ? OR id_gang_2= ? )",
				new String[] { String.valueOf(ALLIE), String.valueOf(idgang), String.valueOf(idgang) }, null, null,
				null, null);

		if (curseur == null) {
			if (Debug) {
				Log.v(TAG, "curseur null");
			}
			this.endTransaction();
			return liste;
		}

		curseur.moveToFirst();
		while (curseur.isAfterLast() == false) {
			gang1 = curseur.getInt(1);
			gang2 = curseur.getInt(2);

			if (gang1 == idgang) {
				liste.add(gang2);
			} else {
				liste.add(gang1);
			}

			curseur.moveToNext();
		}
		curseur.close();

		this.endTransaction();
		return liste;
	}

	/**
	 * Same pairing logic as getIdGangAllieArrayList, filtered on the WAR type instead of ALLIE.
	 */
	public synchronized ArrayList<Integer> getIdGangEnemieArrayList(Context context, int idgang) {
		this.firstCallRead(context);
		ArrayList<Integer> liste = new ArrayList<Integer>();
		int gang1, gang2;

		Cursor curseur = bdd.query("table_relations", allColumnsRelations,
				"type= ? AND (id_gang_1= ? OR id_gang_2= ? )",
				new String[] { String.valueOf(WAR), String.valueOf(idgang), String.valueOf(idgang) }, null, null, null,
				null);

		if (curseur == null) {
			if (Debug) {
				Log.v(TAG, "curseur null");
			}
			this.endTransaction();
			return liste;
		}

		curseur.moveToFirst();
		while (curseur.isAfterLast() == false) {
			gang1 = curseur.getInt(1);
			gang2 = curseur.getInt(2);

			if (gang1 == idgang) {
				liste.add(gang2);
			} else {
				liste.add(gang1);
			}

			curseur.moveToNext();
		}
		curseur.close();

		this.endTransaction();
		return liste;
	}

	public synchronized GangCdV2 getGang(Context context, int idgang) {
		this.firstCallRead(context);
		Cursor curseur = bdd.query("table_gangs", allColumnsGang, "_idgang=?",
				new String[] { String.valueOf(idgang) }, null, null, null, null);

		GangCdV2 gang;

		if (curseur == null) {
			this.endTransaction();
			return null;
		} else {
			if (curseur.moveToFirst() == false) {
				curseur.close();
				this.endTransaction();
				return null;
			}
		}

		// Indexes follow allColumnsGang: 0 _idgang, 1 and 2 colours, 3 description, 4
		// emblem_number, 5 name, 6 powerpoint, 7 tag.
		ImageBundle gangbundle = Data.getInstance().getImageBundleById(curseur.getInt(4));
		gang = new GangCdV2(SQLiteHelperUtil.getColor(curseur.getInt(1)),
				SQLiteHelperUtil.getColor(curseur.getInt(2)), curseur.getInt(0), curseur.getString(7),
				curseur.getString(5), gangbundle, curseur.getInt(4));
		gang.setPoints(curseur.getInt(6));
		gang.setDescription(curseur.getString(3));

		curseur.close();

		this.endTransaction();
		return gang;
	}

}
