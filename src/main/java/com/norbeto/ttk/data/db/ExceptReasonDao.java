/*
 * Keeps a local copy of the exception reason list, with each row holding a number and a
 * description. update replaces the whole table in one transaction, and getReasons reads every row
 * back as ExceptReason objects.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.except.ExceptReason;

import java.util.ArrayList;
import java.util.List;

public final class ExceptReasonDao {
	private static final String TAG = "ExceptReasonDao";

	private DbHelper dbHelper;

	public ExceptReasonDao(DbHelper db) {
		dbHelper = db;
	}

	/**
	 * Gets _id from BaseColumns alongside the number and desc columns.
	 */
	private static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "reason";
		public static final String COLUMN_NAME_NUMBER = "number";
		public static final String COLUMN_NAME_DESC = "desc";
	}

	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ Entry.TABLE_NAME + " (" + Entry._ID
			+ " INTEGER PRIMARY KEY," + Entry.COLUMN_NAME_NUMBER + " TEXT,"
			+ Entry.COLUMN_NAME_DESC + " TEXT )";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ Entry.TABLE_NAME;
	private static final String SQL_DELETE_ALL = "DELETE FROM "
			+ Entry.TABLE_NAME;

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Clears the table and then inserts each reason inside one transaction, so readers see either
	 * the old list or the complete new one. An empty list leaves the table empty. An SQLException
	 * rolls back to the previous rows and is rethrown as TTKException.
	 */
	public void update(List<ExceptReason> reasons) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL(SQL_DELETE_ALL);
			for (ExceptReason reason : reasons) {
				ContentValues values = new ContentValues();
				values.put(Entry.COLUMN_NAME_NUMBER, reason.getNumber());
				values.put(Entry.COLUMN_NAME_DESC, reason.getDesc());
				db.insertOrThrow(Entry.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns every stored reason with no ordering clause. When the table is empty it returns an
	 * empty list, never null.
	 */
	public List<ExceptReason> getReasons() {
		List<ExceptReason> reasons = new ArrayList<ExceptReason>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] projection = { Entry._ID, Entry.COLUMN_NAME_NUMBER,
				Entry.COLUMN_NAME_DESC, };

		Cursor c = null;

		try {
			c = db.query(Entry.TABLE_NAME, // The table to query
					projection, // The columns to return
					null, // The columns for the WHERE clause
					null, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					null // The sort order
					);
			if (c == null)
				return reasons;
			if (!c.moveToFirst()) {
				return reasons;
			}
			do {
				ExceptReason reson = getReason(c);
				reasons.add(reson);
			} while (c.moveToNext());

			Log.i(TAG, "Local Reason count:" + reasons.size());

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return reasons;
	}

	/**
	 * Reads indices 1 and 2 of the projection in getReasons; the row _id at index 0 is not carried
	 * over.
	 */
	private ExceptReason getReason(Cursor c) {
		ExceptReason result = new ExceptReason();
		result.setNumber(c.getString(1));
		result.setDesc(c.getString(2));
		return result;
	}

}
