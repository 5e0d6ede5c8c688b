package com.lanromex.callerd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The caller IDs chosen on the main screen, each under the lookup key of its number, and the
 * saved caller ID style.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "callerd.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CONTACTS = "contacts";
	private static final String TABLE_STYLE = "caller_style";

	/** The style that IncommingCallReceiver2 starts before one is saved. */
	private static final int DEFAULT_CALLER_STYLE = 1;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS
				+ " (number TEXT PRIMARY KEY, path TEXT, enable TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_STYLE
				+ " (id INTEGER PRIMARY KEY, style INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STYLE);
		onCreate(db);
	}

	/** Saves the video or photo for a number, replacing what it had. */
	public void addContact(String key, String path, String enable) {
		ContentValues values = new ContentValues();
		values.put("number", key);
		values.put("path", path);
		values.put("enable", enable);
		getWritableDatabase().insertWithOnConflict(TABLE_CONTACTS, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Never null: a key with nothing saved gives path "" and enable "". */
	public Contact getContact(String key) {
		Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS,
				new String[] { "path", "enable" }, "number = ?",
				new String[] { key }, null, null, null);
		try {
			if (cursor.moveToFirst())
				return new Contact(cursor.getString(0), cursor.getString(1));
			return new Contact("", "");
		} finally {
			cursor.close();
		}
	}

	public void addCallerStyle(int style) {
		ContentValues values = new ContentValues();
		values.put("id", 1);
		values.put("style", style);
		getWritableDatabase().insertWithOnConflict(TABLE_STYLE, null,
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int getCallerStyle() {
		Cursor cursor = getReadableDatabase().query(TABLE_STYLE,
				new String[] { "style" }, null, null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : DEFAULT_CALLER_STYLE;
		} finally {
			cursor.close();
		}
	}

	/** A number's caller ID: the file's path and Global.VIDEO_ENABLE or Global.PHOTO_ENABLE. */
	public static class Contact {
		private final String path;
		private final String enable;

		public Contact(String path, String enable) {
			this.path = path;
			this.enable = enable;
		}

		public String getPath() {
			return path;
		}

		public String getEnable() {
			return enable;
		}
	}
}
