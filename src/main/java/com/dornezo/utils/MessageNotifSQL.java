/*
 * Keeps app notifications in the SQLite table table_messagenotifs through a process-wide
 * singleton. Each public method is synchronized and wraps its work in a transaction.
 * firstCallWrite or firstCallRead opens the database and begins the transaction, and
 * endTransaction marks it successful and ends it, so each method pairs one opener with
 * endTransaction. State is stored as the EtatNotification ordinal. Zone messages are the rows
 * whose type is zoneWin or zoneLost.
 */
package com.dornezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dornezo.MessageNotif;
import com.dornezo.enums.EtatNotification;
import com.dornezo.helpers.DateHelper;

import java.util.ArrayList;

public class MessageNotifSQL {
	
	private static final String TAG=MessageNotifSQL.class.getSimpleName();

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	private static MessageNotifSQL mInstance=null;
	private SQLiteDatabase bdd = null;
	private SQLiteHelperUtil sqlHelper=null;
	/**
	 * Static flag used only to log a nested open; it does not block one.
	 */
	private static Boolean is_open=false;
	/**
	 * Column order matters, because the readers below build MessageNotif from positions 0 to 7 of
	 * this array.
	 */
	private String[] allColumns = {"_idnotif","messagetext","type","dateHeure","coordlat","coordlong","etat","idplayer"};
	private Context context=null; 

	private MessageNotifSQL(Context context) {
		try {
			sqlHelper= SQLiteHelperUtil.getInstance(context);
			this.context=context;
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception MessageNotifSQL constructor", ex);
		}
	}
	
	/**
	 * Stores the application context of the first caller, so the singleton does not hold on to an
	 * Activity. Contexts passed in later calls are ignored.
	 */
	public static MessageNotifSQL getInstance(Context context) {
		if (mInstance==null) {
			mInstance= new MessageNotifSQL(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Re-fetches the helper and a writable database on every call, then begins the transaction
	 * that endTransaction commits.
	 */
	private synchronized void firstCallWrite() {
		if (is_open)
			Log.v(TAG,"ALREADY OPEN");
		is_open=true;
		sqlHelper=SQLiteHelperUtil.getInstance(context);
		bdd=sqlHelper.getWritableDatabase();
		bdd.beginTransaction();
	}

	private synchronized void firstCallRead() {
		if (is_open)
			Log.v(TAG,"ALREADY OPEN");
		is_open=true;
		sqlHelper=SQLiteHelperUtil.getInstance(context);
		bdd=sqlHelper.getReadableDatabase();
		bdd.beginTransaction();
	}

	/**
	 * Marking success before ending commits the writes; without setTransactionSuccessful the
	 * changes would roll back.
	 */
	private synchronized void endTransaction() {
		bdd.setTransactionSuccessful();
		bdd.endTransaction();
		is_open=false;
	}

	
	/**
	 * Moves every row in one state to another in a single UPDATE, optionally limited to zone rows.
	 */
	public synchronized void MigrateEtat(EtatNotification etatFrom,EtatNotification etatTo,Boolean onlyZones) {
		try {
			firstCallWrite();
			String sql="";
			String whereZone="";
			if (onlyZones)
				whereZone=" AND type IN ('zoneWin','zoneLost')";
			// Enum values are stored by ordinal, so reordering EtatNotification constants changes
			// the meaning of existing rows.
			sql="UPDATE table_messagenotifs SET etat="+etatTo.ordinal()+" WHERE etat="+etatFrom.ordinal()+whereZone;
			bdd.execSQL(sql);
			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception MigrateEtat",ex );
		}
	}

	public synchronized void UpdateEtat(int id,EtatNotification etat) {
		try {
			firstCallWrite();
			String sql="";
			sql="UPDATE table_messagenotifs SET etat="+etat.ordinal()+" WHERE _idnotif="+id;
		
			bdd.execSQL(sql);
			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception UpdateEtat",ex );
		}
	}
	
	public synchronized void RazMessagesAttente(int idMessage) {
		try {
			firstCallWrite();
			String sql="";

			// Deletes every notification whose id is at most idMessage, not only the row with that
			// id.
			sql="DELETE FROM table_messagenotifs WHERE _idnotif<="+idMessage;
		
			bdd.execSQL(sql);
			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception RazMessagesAttente",ex );
		}
	}

	/**
	 * With onlyZones the WHERE clause starts here, whereas the other zone filters append with AND.
	 */
	public synchronized void DeleteAll(Boolean onlyZones) {
		try {
			firstCallWrite();
			String sql="";
			String whereZone="";
			if (onlyZones)
				whereZone=" WHERE type IN ('zoneWin','zoneLost')";
			sql="DELETE FROM table_messagenotifs"+whereZone;
		
			bdd.execSQL(sql);
			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception DeleteAll",ex );
		}
	}

	public synchronized void DeleteOnlyRead(Boolean onlyZones) {
		try {
			firstCallWrite();
			String sql="";
			String whereZone="";
			if (onlyZones)
				whereZone=" AND type IN ('zoneWin','zoneLost')";
			// Only rows in the lu state are removed.
			sql="DELETE FROM table_messagenotifs WHERE etat="+EtatNotification.lu.ordinal()+whereZone;
		
			bdd.execSQL(sql);
			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception DeleteOnlyRead",ex );
		}
	}
	
	public synchronized void DeleteAllWithoutZones() {
		try {
			firstCallWrite();
			String sql="";
			
			// Keeps zone rows and news rows and deletes every other type.
			sql="DELETE FROM table_messagenotifs WHERE type NOT IN ('zoneWin','zoneLost','news')";
		
			bdd.execSQL(sql);
			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception DeleteOnlyRead",ex );
		}
	}

	
	public synchronized void addMessage(MessageNotif oNotif) {
		try {
			firstCallWrite();

			ContentValues values = new ContentValues();
			values.put("messagetext",oNotif.getMessageText());
			values.put("type",oNotif.getTypeNotif());
			// The timestamp is always the current time from DateHelper, not a value taken from
			// oNotif.
			values.put("dateHeure",DateHelper.DateTimeShortNowSQLite());
			values.put("coordlat",oNotif.getCoordLat());
			values.put("coordlong",oNotif.getCoordLong());
			values.put("etat",oNotif.getEtat().ordinal());
			values.put("idplayer",oNotif.getIdPlayer());

			bdd.insert("table_messagenotifs", null, values);

			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception addMessage", ex);
		}
	}

	/**
	 * Same insert as addMessage(MessageNotif), built from raw fields, with the state stored as its
	 * ordinal.
	 */
	public synchronized void addMessage(String msgText,String typeN,int coordLat,int coordLong,EtatNotification etat,int idPlayer) {
		try {
			firstCallWrite();

			ContentValues values = new ContentValues();
			values.put("messagetext",msgText);
			values.put("type",typeN);
			values.put("dateHeure",DateHelper.DateTimeShortNowSQLite());
			values.put("coordlat",coordLat);
			values.put("coordlong",coordLong);
			values.put("etat",etat.ordinal());
			values.put("idplayer",idPlayer);

			bdd.insert("table_messagenotifs", null, values);

			endTransaction();
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception addMessage", ex);
		}
	}

	/**
	 * Uses a bound argument for the id. An id with no matching row deletes nothing, and the
	 * transaction still commits.
	 */
	public synchronized void deleteMessage(int idNotif) {
		firstCallWrite();
		try {
			bdd.delete("table_messagenotifs", "_idnotif = ?",new String[]{Integer.toString(idNotif)});
		}
		catch(SQLiteException ex) {
			Log.e(TAG, "SQLiteException deleteMessage", ex);
		}
		endTransaction();
	}

	/**
	 * Counts rows in the given state, and returns 0 when no cursor or no row comes back.
	 */
	public synchronized int countNewMessage(EtatNotification etat) {
		firstCallRead();

		String sql="SELECT COUNT(_idnotif) FROM table_messagenotifs WHERE etat="+etat.ordinal();
		
		Cursor objCursor=bdd.rawQuery(sql,null);
		if (objCursor!=null) {
			if (objCursor.moveToFirst()) {
				int iRes=objCursor.getInt(0);
				objCursor.close();
				endTransaction();
				return iRes;
			}
			else {
				objCursor.close();
				endTransaction();
				return 0;
			}
		}
		else {
			endTransaction();
			return 0;
		}
	}

	/**
	 * Returns the row with this id, or null when none exists. The cursor is closed before each
	 * return.
	 */
	public synchronized MessageNotif getMessage(int _idnotif) {
		firstCallRead();
		
		Cursor objCursor=bdd.query("table_messagenotifs",allColumns,"_idnotif=?",new String[]{String.valueOf(_idnotif)},null,null,null,null);
		if (objCursor!=null) {
			if(objCursor.moveToFirst()){
				// Position 6 is mapped back through EtatNotification.values(), so a stored ordinal
				// outside the enum range throws ArrayIndexOutOfBoundsException.
				MessageNotif res=new MessageNotif(objCursor.getInt(0),objCursor.getString(1),objCursor.getString(2),objCursor.getString(3),
						objCursor.getInt(4),objCursor.getInt(5),EtatNotification.values()[objCursor.getInt(6)],objCursor.getInt(7)); 
				objCursor.close();
				endTransaction();
                return res;
			} 
			else {
				objCursor.close();
				endTransaction();
                return null;
			}
		}
		else {
			endTransaction();
            return null;
		}
	}
	
	public synchronized MessageNotif getLastMessage() {
		firstCallRead();

		// The subquery picks the row with the highest id. An empty table yields no row, so null is
		// returned.
		Cursor objCursor=bdd.query("table_messagenotifs",allColumns,"_idnotif=(SELECT MAX(_idnotif) FROM table_messagenotifs)",null,null,null,null,null);
		if (objCursor!=null) {
			if(objCursor.moveToFirst()){
				MessageNotif res=new MessageNotif(objCursor.getInt(0),objCursor.getString(1),objCursor.getString(2),objCursor.getString(3),
						objCursor.getInt(4),objCursor.getInt(5),EtatNotification.values()[objCursor.getInt(6)],objCursor.getInt(7)); 
				objCursor.close();
				endTransaction();
                return res;
			} 
			else {
				objCursor.close();
				endTransaction();
                return null;
			}
		}
		else {
			endTransaction();
            return null;
		}
	}

	/**
	 * Returns all rows, or only zone rows, newest id first. With orderByTypeNotif the rows are
	 * first grouped by type in ascending order.
	 */
	public synchronized ArrayList<MessageNotif> getMessageArrayList(boolean orderByTypeNotif,boolean withOnlyZones) {
		firstCallRead();

		ArrayList<MessageNotif> res = new ArrayList<MessageNotif>();
		
		try {
			Cursor objCursor;
			String sortBy="";
			if (orderByTypeNotif)
				sortBy+="type ASC,";
			sortBy+="_idnotif DESC";
			String where=null;
			if (withOnlyZones)
				where="type in ('zoneWin','zoneLost')";
			objCursor = bdd.query("table_messagenotifs",allColumns,where,null,null,null,sortBy,null);
			if (objCursor!=null) {
				objCursor.moveToFirst();

				// Read every notification of table_messagenotifs into res
				while (!objCursor.isAfterLast()) {
					MessageNotif gr = new MessageNotif(objCursor.getInt(0),objCursor.getString(1),objCursor.getString(2),objCursor.getString(3),
							objCursor.getInt(4),objCursor.getInt(5),EtatNotification.values()[objCursor.getInt(6)],objCursor.getInt(7)); 
					res.add(gr);
					objCursor.moveToNext();
				}

				objCursor.close(); 
			}
			else {
				endTransaction();
				// A null cursor returns null rather than an empty list, so callers see both
				// outcomes.
				return null;
			}
		}
		catch(Exception ex) {
			Log.e(TAG, "Exception getMessageArrayList", ex);
		}

		// An exception while reading is logged, and the rows read so far are still returned.
		endTransaction();

		return res;
		
	}

}
