/*
 * Keeps purchase records (ssid, goodid, roleid and a save timestamp) in a local SQLite table
 * managed by the nested SaveSQl helper. Each static method opens its own helper, does one read,
 * insert or delete, and releases the database through closeDB, so no connection outlives a call.
 * build and compactValue convert between a Cursor row and ContentValues, and compactValue stamps
 * updatetime with the current epoch milliseconds. getSaveResult sorts on that stamp and
 * deleteInvalidData compares against it. querySsid and queryGoodId scan every row in Java and
 * match on goodid, and also on roleid when a role is given.
 */
package brasaria.android.channels.Google;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GooglePurchase_QueryResult {
	
	
	/**
	 * Shared by every query here and by the create and drop statements in SaveSQl.
	 */
	public static final String TABLE_NAME = "googlepuerchase";
	public static final String DEFAULT_SORT_ORDER = "sort asc";
	private String ssid;
	private String goodid;
	private String roleid;
	/**
	 * Column names used both in the schema and in lookups; _ID comes from BaseColumns and becomes
	 * the autoincrement key.
	 */
	public class Columns implements BaseColumns{
		public static final String SSID = "ssid";
		public static final String GOODID = "goodid";
		public static final String ROLEID = "roleid";
		public static final String UPDATETIME = "updatetime";

		private Columns() {
		}
	}
	
	public String getssid() {
		return ssid;
	}
	public void setssid(String ssid) {
		this.ssid = ssid;
	}
	public String getGoodid() {
		return goodid;
	}
	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}
	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	
	public Brasaria_GooglePurchase_QueryResult() {
	}
	/**
	 * Reads the row the cursor is already positioned on, so the caller must move it first; only
	 * ssid and goodid are copied and roleid stays null.
	 */
	public static Brasaria_GooglePurchase_QueryResult build(Cursor cursor) {
		int idxssid_id = cursor.getColumnIndex(Columns.SSID);
		int idxgoodid_id = cursor.getColumnIndex(Columns.GOODID);
		
		Brasaria_GooglePurchase_QueryResult saveresult = new Brasaria_GooglePurchase_QueryResult();
		saveresult.setssid(cursor.getString(idxssid_id));
		saveresult.setGoodid(cursor.getString(idxgoodid_id));
		return saveresult;
	}
	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(Brasaria_GooglePurchase_QueryResult saveresult) {
		ContentValues values = new ContentValues();
		try {
			values.put(Columns.SSID, saveresult.getssid());
			values.put(Columns.GOODID, saveresult.getGoodid());
			values.put(Columns.ROLEID, saveresult.getRoleid());
			// The stamp is taken when the values are built, which is what the later sort and the
			// 72-hour cutoff rely on.
			String date= new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();
			values.put(Columns.UPDATETIME, date);
			Logs.i("info", "compactValue date ="+date);
		} catch (Exception e) {

		}
		return values;
	}
	/**
	 * Returns the most recently saved record, or null when the table is empty or any step throws.
	 */
	public static Brasaria_GooglePurchase_QueryResult getSaveResult(Context context) {
		Brasaria_GooglePurchase_QueryResult saveresult = null;
		SaveSQl helper = new SaveSQl(context);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			sb.append(" order by ").append(Columns.UPDATETIME).append(" desc ");
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				// After the descending sort the first row carries the largest updatetime, i.e. the
				// latest save.
				cursor.moveToFirst();
				saveresult = build(cursor);
			}
		} catch (Exception e) {

		}
		// The cursor is closed before closeDB shuts the database it reads from.
		if (cursor != null) {
			cursor.close();
		}
		closeDB(db, helper);
		return saveresult;
	}
	
	/**
	 * Inserts one row; failures are caught and not reported, so the caller cannot tell whether the
	 * row was stored.
	 */
	public static void save(Context context, Brasaria_GooglePurchase_QueryResult data) {
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			cursor = db.rawQuery(sb.toString(), null);
			db.insert(TABLE_NAME, null, compactValue(data));
			
		} catch (Exception e) {

		}
		if (cursor != null) {
			cursor.close();
		}
		closeDB(db, helper);
	}
	
	/**
	 * A null ssid deletes nothing, but the database is still opened and closed.
	 */
	public static void delete(Context context, String ssid) {
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (ssid != null) {
				int delete_result = db.delete(TABLE_NAME, Columns.SSID + " = ?", new String[]{ssid});
				Logs.i("msg", "Brasaria_Google_SaveResult, delete ssid == " + ssid + ", delete_result == " + delete_result);
			}
		} catch (Exception e) {

		}
		closeDB(db, helper);
	}
	
	public static void deleteInvalidData(Context context) {
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// 3天 = 1000*60*60*24*3
			String queryDate = new StringBuilder(String.valueOf(System.currentTimeMillis() - (1000 * 60 * 60 * 72))).toString();
			// Rows saved within the last 72 hours survive; anything at or before the cutoff is
			// removed.
			int delete_result = db.delete(TABLE_NAME, Columns.UPDATETIME + "<=?", new String[]{queryDate});
			Logs.i("msg", "Brasaria_Google_SaveResult, deleteInvaliddata queryDate == " + queryDate + ", delete_result == " + delete_result);
		} catch (Exception e) {

		}
		closeDB(db, helper);
	}
	
	
	/**
	 * Returns the ssid of the last matching row in scan order, or "" when goodId is null, nothing
	 * matches or the query fails.
	 */
	public static String querySsid(Context context, String goodId, String roleId) {
		String ssid = "";
		ArrayList<String> list = new ArrayList<String>();
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		
		if (goodId != null) {
			try {
				db = helper.getReadableDatabase();
				Cursor c = db.query(TABLE_NAME, 
						null, 
						null, 
						null, 
						null, 
						null, 
						null, 
						null);
				if (c != null) {
					int count = c.getCount();
					c.moveToFirst();
					for (int i = 0; i < count; i++) {
						
						int idxroleid = c.getColumnIndex(Columns.ROLEID);
						// The role filter applies only when the roleid column exists and
						// Brasaria_Statics.IsNull(roleId) is false; otherwise goodid alone decides
						// the match.
						if (idxroleid != -1 && !Brasaria_Statics.IsNull(roleId)) {
							if ((c.getString(c.getColumnIndex(Columns.GOODID)).equals(goodId))
									&& (c.getString(idxroleid).equals(roleId))) {
								ssid = c.getString(c.getColumnIndex(Columns.SSID));
								list.add(ssid);
							}
						} else {
							if (c.getString(c.getColumnIndex(Columns.GOODID)).equals(goodId)) {
								ssid = c.getString(c.getColumnIndex(Columns.SSID));
								list.add(ssid);
							}
						}
						c.moveToNext();
					}
					c.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int size = list.size();
			if (size > 0) {
				// The last collected match wins, e.g. matches [a, b] yield b.
				ssid = list.get(size - 1);
			}
		}
		
		// Also runs when goodId is null; db is then still null and only the helper is closed.
		closeDB(db, helper);
		
		return ssid;
	}
	
	
	/**
	 * Uses the same matching rule as querySsid but stops at the first hit and returns true.
	 */
	public static boolean queryGoodId(Context context, String goodId, String roleId) {
				
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		
		boolean goodIdFlag = false;
		if (goodId != null) {
			try {
				db = helper.getReadableDatabase();
				Cursor c = db.query(TABLE_NAME, 
						null, 
						null, 
						null, 
						null, 
						null, 
						null, 
						null);
				if (c != null) {
					int count = c.getCount();
					c.moveToFirst();
					for (int i = 0; i < count; i++) {
						
						int idxroleid = c.getColumnIndex(Columns.ROLEID);
						if (idxroleid != -1 && !Brasaria_Statics.IsNull(roleId)) {
							if ((c.getString(c.getColumnIndex(Columns.GOODID)).equals(goodId))
									&& (c.getString(idxroleid).equals(roleId))) {
								// This early return skips closeDB, so cursor, database and helper
								// are closed here.
								c.close();
								db.close();
								helper.close();
								return true;
							}
						} else {
							if (c.getString(c.getColumnIndex(Columns.GOODID)).equals(goodId)) {
								c.close();
								db.close();
								helper.close();
								return true;
							}
						}
						c.moveToNext();
					}
					c.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		closeDB(db, helper);
		
		// Nothing in this method sets goodIdFlag to true, so reaching here means no match, a null
		// goodId or an exception.
		return goodIdFlag;
	}


	/**
	 * Accepts a null db from a failed open and skips a database that is already closed.
	 */
	private static void closeDB(SQLiteDatabase db, SaveSQl helper) {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
		if (helper != null) {
			helper.close();
		}
	}
	
	public static class SaveSQl extends SQLiteOpenHelper {

		public static final String LOG_TAG = "QuerySQl";
		private static final String DATABASE_NAME = "brasaria_googlepurchase.db";
		/**
		 * Raising this number makes onUpgrade run, which discards every stored record.
		 */
		private static final int DATABASE_VERSION = 4;

		public SaveSQl(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public SaveSQl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {		
			
			// If the create statement throws, the exception is logged and endTransaction runs
			// without the success mark, so the transaction is rolled back.
			db.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder("");
				sb.append("create table if not exists ").append(TABLE_NAME).append("(");
				sb.append(Columns._ID).append(" integer primary key autoincrement,");
				sb.append(Columns.SSID).append(" text not null unique,");
				sb.append(Columns.GOODID).append(" text not null,");
				sb.append(Columns.ROLEID).append(" text not null,");
				sb.append(Columns.UPDATETIME).append(" text not null);");
				Logs.i("msg", "create table sql == " + sb.toString());
				db.execSQL(sb.toString());
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logs.i("msg", "create table Exception == " + e);
			} finally {
				db.endTransaction();
			}
			
		}
		
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Existing rows are not migrated; the table is rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}
}
