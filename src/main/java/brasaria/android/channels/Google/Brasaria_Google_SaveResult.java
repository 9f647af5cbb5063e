/*
 * Keeps pending purchase records in one SQLite table, one row per ssid, each stamped with its save
 * time. Every static operation opens its own SaveSQl helper and database and closes both before
 * returning, so callers hold no connection between calls. getSaveResult returns only the most
 * recently saved row, and delete removes one row by ssid. Errors in any operation are logged and
 * swallowed, leaving a null result or no change.
 */
package brasaria.android.channels.Google;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import brasaria.tools.android.logs.Logs;

/**
 * A paid purchase not yet confirmed by the billing server, kept until its check answers, so the
 * resend thread can deliver it later.
 */
public class Brasaria_Google_SaveResult {

	public static final String TABLE_NAME = "googlesaveresult";
	private String ssid;
	private String goodid;
	private String other_ssid;
	private String purchase_Info;
	private String purchase_sign;
	private String result;
	private String sign;
	private String synok_url;
	private String skuType;
	private String price;

	/**
	 * Column names shared by the schema in SaveSQl.onCreate, build and compactValue; _ID comes
	 * from BaseColumns and is the autoincrement key.
	 */
	public class Columns implements BaseColumns {
		public static final String SSID = "ssid";
		public static final String GOODID = "goodid";
		public static final String OTHER_SSID = "other_ssid";
		public static final String PURCHASE_INFO = "purchase_info";
		public static final String PURCHASE_SIGN = "purchase_sign";
		public static final String RESULT = "result";
		public static final String SIGN = "sign";
		public static final String SYNOK_URL = "synok_url";
		public static final String SKUTYPE = "skutype";
		public static final String PRICE = "price";
		/**
		 * Holds System.currentTimeMillis as text. Text order matches numeric order only while the
		 * values have the same digit count, which holds for current 13-digit millisecond times.
		 */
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
	public String getOther_ssid() {
		return other_ssid;
	}
	public void setOther_ssid(String other_ssid) {
		this.other_ssid = other_ssid;
	}
	public String getPurchase_Info() {
		return purchase_Info;
	}
	public void setPurchase_Info(String purchase_Info) {
		this.purchase_Info = purchase_Info;
	}
	public String getPurchase_sign() {
		return purchase_sign;
	}
	public void setPurchase_sign(String purchase_sign) {
		this.purchase_sign = purchase_sign;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSynok_url(String synok_url) {
		this.synok_url = synok_url;
	}
	public String getSkuType() {
		return skuType;
	}
	public void setSkuType(String skuType) {
		this.skuType = skuType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	private static Brasaria_Google_SaveResult build(Cursor cursor) {
		Brasaria_Google_SaveResult saveresult = new Brasaria_Google_SaveResult();
		saveresult.setssid(cursor.getString(cursor.getColumnIndex(Columns.SSID)));
		saveresult.setGoodid(cursor.getString(cursor.getColumnIndex(Columns.GOODID)));
		saveresult.setOther_ssid(cursor.getString(cursor.getColumnIndex(Columns.OTHER_SSID)));
		saveresult.setPurchase_Info(cursor.getString(cursor.getColumnIndex(Columns.PURCHASE_INFO)));
		saveresult.setPurchase_sign(cursor.getString(cursor.getColumnIndex(Columns.PURCHASE_SIGN)));
		saveresult.setResult(cursor.getString(cursor.getColumnIndex(Columns.RESULT)));
		saveresult.setSign(cursor.getString(cursor.getColumnIndex(Columns.SIGN)));
		saveresult.setSynok_url(cursor.getString(cursor.getColumnIndex(Columns.SYNOK_URL)));
		saveresult.setSkuType(cursor.getString(cursor.getColumnIndex(Columns.SKUTYPE)));
		saveresult.setPrice(cursor.getString(cursor.getColumnIndex(Columns.PRICE)));
		return saveresult;
	}

	/**
	 * Adds the current time as updatetime, so every save makes that row the newest for
	 * getSaveResult.
	 */
	private static ContentValues compactValue(Brasaria_Google_SaveResult saveresult) {
		ContentValues values = new ContentValues();
		values.put(Columns.SSID, saveresult.ssid);
		values.put(Columns.GOODID, saveresult.goodid);
		values.put(Columns.OTHER_SSID, saveresult.other_ssid);
		values.put(Columns.PURCHASE_INFO, saveresult.purchase_Info);
		values.put(Columns.PURCHASE_SIGN, saveresult.purchase_sign);
		values.put(Columns.RESULT, saveresult.result);
		values.put(Columns.SIGN, saveresult.sign);
		values.put(Columns.SYNOK_URL, saveresult.synok_url);
		values.put(Columns.SKUTYPE, saveresult.skuType);
		values.put(Columns.PRICE, saveresult.price);
		values.put(Columns.UPDATETIME, String.valueOf(System.currentTimeMillis()));
		return values;
	}

	/** The latest record, or null. */
	public static Brasaria_Google_SaveResult getSaveResult(Context context) {
		Brasaria_Google_SaveResult saveresult = null;
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			// Sorting by updatetime descending with limit "1" reads just the newest row; an empty
			// table leaves moveToFirst false and the result null.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, Columns.UPDATETIME + " desc", "1");
			if (cursor.moveToFirst()) {
				saveresult = build(cursor);
			}
		} catch (Exception e) {
			Logs.i("msg", "Brasaria_Google_SaveResult, getSaveResult e == " + e);
		}
		// The cursor is closed after the catch, so it is released on both the success and the
		// error path.
		if (cursor != null) {
			cursor.close();
		}
		closeDB(db, helper);
		return saveresult;
	}

	/** A record with the same ssid is replaced. */
	public static void save(Context context, Brasaria_Google_SaveResult data) {
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Works with the unique ssid column: saving an existing ssid deletes the old row and
			// inserts the new one, with a new _ID and updatetime.
			db.insertWithOnConflict(TABLE_NAME, null, compactValue(data), SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logs.i("msg", "Brasaria_Google_SaveResult, save e == " + e);
		}
		closeDB(db, helper);
	}

	public static void delete(Context context, String ssid) {
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// A null ssid deletes nothing, though the database is still opened and closed.
			if (ssid != null) {
				// delete_result is the number of removed rows: 0 when no row had this ssid, and at
				// most 1 because ssid is unique.
				int delete_result = db.delete(TABLE_NAME, Columns.SSID + " = ?", new String[]{ssid});
				Logs.i("msg", "Brasaria_Google_SaveResult, delete ssid == " + ssid + ", delete_result == " + delete_result);
			}
		} catch (Exception e) {
			Logs.i("msg", "Brasaria_Google_SaveResult, delete e == " + e);
		}
		closeDB(db, helper);
	}

	private static void closeDB(SQLiteDatabase db, SaveSQl helper) {
		// db stays null when opening the database throws, and then only the helper is closed.
		if (db != null && db.isOpen()) {
			db.close();
		}
		helper.close();
	}

	public static class SaveSQl extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "brasaria_googlesaveresult.db";
		/**
		 * Raising this version runs onUpgrade, which drops the table together with every pending
		 * record in it.
		 */
		private static final int DATABASE_VERSION = 1;

		public SaveSQl(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder("create table if not exists ").append(TABLE_NAME).append("(");
			sb.append(Columns._ID).append(" integer primary key autoincrement,");
			// The not-null unique constraint gives save its replace behaviour; a record with a
			// null ssid gets no row, and the failure is only logged.
			sb.append(Columns.SSID).append(" text not null unique,");
			for (String column : new String[] { Columns.GOODID, Columns.OTHER_SSID, Columns.PURCHASE_INFO, Columns.PURCHASE_SIGN,
					Columns.RESULT, Columns.SIGN, Columns.SYNOK_URL, Columns.SKUTYPE, Columns.PRICE }) {
				sb.append(column).append(" text,");
			}
			// updatetime is the only other not-null column, and compactValue fills it on every
			// save.
			sb.append(Columns.UPDATETIME).append(" text not null);");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
