/*
 * Keeps a local SQLite table of unreach reasons, each a number and a description. The owning
 * DbHelper calls onCreate to create the table. update replaces the whole table contents with a new
 * list in a single transaction, and getReasons reads every row back as UnreachReason objects.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.unreach.UnreachReason;

import java.util.ArrayList;
import java.util.List;

public final class UnreachReasonDao{
	private static final String TAG = "UnreachReasonDao";
	
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + " ("
			+ Entry._ID + " INTEGER PRIMARY KEY," + Entry.COLUMN_NAME_NUMBER
			+ " TEXT," + Entry.COLUMN_NAME_DESC + " TEXT )";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

	/**
	 * Removes every row but keeps the table, unlike SQL_DELETE_ENTRIES, which drops it.
	 */
	private static final String SQL_DELETE_ALL = "DELETE FROM " + Entry.TABLE_NAME;

	/** The helper that created, and manages, the database. */
	private DbHelper dbHelper;

	public UnreachReasonDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/** Called when the database is created for the first time. */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	public void update(List<UnreachReason> reasons) throws TTKException{
		SQLiteDatabase db = dbHelper.getWritableDatabase();	
		try {
			// The delete and the inserts share one transaction. If any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, so the previous
			// rows stay. An empty list leaves the table empty.
			db.beginTransaction();
			
			db.execSQL(SQL_DELETE_ALL);
			for(UnreachReason reason : reasons) {
				ContentValues values = new ContentValues();
				values.put(Entry.COLUMN_NAME_NUMBER, reason.getNumber());
				values.put(Entry.COLUMN_NAME_DESC, reason.getDesc());
				db.insertOrThrow(Entry.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();			
		}catch(SQLException e) {
			// The SQLException is replaced by a TTKException with a fixed message, and the cause
			// is not attached.
			throw new TTKException("保存数据库失败");
		}finally {
			db.endTransaction();
		}
	}

	public List<UnreachReason> getReasons()  {
		List<UnreachReason> reasons = new ArrayList<UnreachReason>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] projection = { 
			Entry._ID, 
			Entry.COLUMN_NAME_NUMBER, 
			Entry.COLUMN_NAME_DESC
		};

		Cursor cursor = null;
		try {
			// There is no selection or ORDER BY, so all rows come back in whatever order SQLite
			// returns them.
			cursor = db.query(Entry.TABLE_NAME, projection,
					null, null, null, null, null);
			if(cursor == null) {
				return reasons;
			}
			// With no rows the empty list is returned, never null, and finally still closes the
			// cursor.
			if(cursor != null && !cursor.moveToFirst()) {
				return reasons;
			}
			do {
				UnreachReason reason = getReason(cursor);
				reasons.add(reason);
			}while(cursor.moveToNext());	
			Log.i(TAG, "Local Reason count:" + reasons.size());	
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return reasons;
	}
	
	private UnreachReason getReason(Cursor cursor) {
		UnreachReason reason = new UnreachReason();
		// Indices follow the projection in getReasons: 0 is _ID and is not copied, 1 is number, 2
		// is desc. Reordering the projection means changing these.
		reason.setNumber(cursor.getString(1));
		reason.setDesc(cursor.getString(2));

		return reason;
	}

	/**
	 * Table and column names; _ID is inherited from BaseColumns.
	 */
	private static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "unreachReason";
		public static final String COLUMN_NAME_NUMBER = "number";
		public static final String COLUMN_NAME_DESC = "desc";
	}
}
