/*
 * Keeps EntityPhoto records in an SQLite table, each linked to a user row and holding a bill code,
 * the photo file paths joined by newlines, and text date and upload date. The queries treat a NULL
 * photo column as uploaded and a non-null one as still local, and counts, listing, deletion and
 * the weekly purge all split on that test. Batch add inserts in one transaction and then purges
 * local rows dated before a week-ago cutoff. checkReSubmit rejects a bill code that already has a
 * row. Reads go through one shared query that rebuilds objects and attaches the caller's user to
 * each.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.entityphotos.EntityPhoto;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * entityPhoto DAO<br/>
 * 处理Entity照片相关的数据库操作<br/>
 * 
 * @see EntityPhoto
 */
public final class EntityPhotoDao {

	private static final String TAG = "EntityPhotoDao";

	private DbHelper dbHelper;

	public abstract static class Entry extends BillEntry {
		public static final String TABLE_NAME = "entityPhoto";
		public static final String COLUMN_NAME_PHOTO = "photo";
	}

	/**
	 * userid is declared as a foreign key to the user table's _id, and _id is the rowid that
	 * insertOrThrow returns.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ Entry.TABLE_NAME + " (" + "_id" + " INTEGER PRIMARY KEY,"
			+ "userid" + " INTEGER,"
			+ "billCode" + " TEXT," + Entry.COLUMN_NAME_PHOTO
			+ " TEXT," + "date" + " TEXT,"
			+ "uploadDate" + " TEXT," + "FOREIGN KEY("
			+ "userid" + ") REFERENCES "
			+ "user" + "(" + "_id" + ") )";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ Entry.TABLE_NAME;

	private static final String SQL_DELETE_ALL = "DELETE FROM "
			+ Entry.TABLE_NAME;

	public EntityPhotoDao(DbHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	private ContentValues createContentValues(EntityPhoto entityPhoto) {
		ContentValues values = new ContentValues();
		values.put("billCode", entityPhoto.getBillCode());
		values.put(Entry.COLUMN_NAME_PHOTO, toString(entityPhoto.getPhotos()));
		values.put("date",
				Utility.getTime(entityPhoto.getDate()));
		values.put("uploadDate",
				Utility.getTime(entityPhoto.getUploadDate()));
		values.put("userid", entityPhoto.getUser().getId());

		return values;
	}

	/**
	 * Returns null for a null or empty list, which stores SQL NULL and so marks the row as
	 * uploaded. For example, files /a/1.jpg and /a/2.jpg become "/a/1.jpg\n/a/2.jpg".
	 */
	private String toString(List<File> photos) {
		String result = null;
		if (photos != null && !photos.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < photos.size(); i++) {
				if (i != 0) {
					sb.append("\n");
				}
				File file = photos.get(i);
				sb.append(file.getAbsolutePath());
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Reverses toString by splitting on newlines; null or empty text gives a null list rather than
	 * an empty one.
	 */
	private List<File> fromString(String str) {
		List<File> files = null;
		if (str != null && !str.isEmpty()) {

			String[] splits = str.split("\n");
			files = new ArrayList<File>(splits.length);
			for (String split : splits) {
				files.add(new File(split));
			}
		}
		return files;
	}

	public void add(EntityPhoto entityPhoto) throws TTKException {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		add(entityPhoto, db);
	}

	/**
	 * Takes the database from the caller so the batch add can run every insert inside its own
	 * transaction.
	 */
	private void add(EntityPhoto entityPhoto, SQLiteDatabase db) {
		ContentValues values = createContentValues(entityPhoto);
		long newRowId = db.insertOrThrow(Entry.TABLE_NAME, null, values);
		entityPhoto.setId(newRowId);
	}

	// 添加记录时总是删除一周前的本地记录
	public void add(List<EntityPhoto> entityPhotoses) throws TTKException {
		// If any insert throws, setTransactionSuccessful is never reached, so endTransaction rolls
		// back all inserts and the purge, and the exception propagates.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (EntityPhoto entityPhoto : entityPhotoses) {
				add(entityPhoto, db);
			}

			deleteOld(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();

		}
	}

	/**
	 * date is stored as text, so "<" compares strings against Utility.getTimeStringWeekAgo(). Only
	 * local rows (photo not NULL) are purged.
	 */
	private void deleteOld(SQLiteDatabase db) {
		String whereClause = "date" + " < ? AND "
				+ Entry.COLUMN_NAME_PHOTO + " IS NOT NULL";

		String[] whereArgs = { Utility.getTimeStringWeekAgo() };
		db.delete(Entry.TABLE_NAME, whereClause, whereArgs);

	}

	/**
	 * 
	 * @param entityPhoto
	 * @return 是否删除成功
	 */
	public boolean delete(EntityPhoto entityPhoto) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String whereClause = "_id" + " = ? AND " + Entry.COLUMN_NAME_PHOTO
				+ " IS NOT NULL";
		String[] whereArgs = { String.valueOf(entityPhoto.getId()) };
		int deleteCount = db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
		return deleteCount != 0;
	}

	/**
	 * Rewrites every column, including userid and photo, of the row with this id; clearing the
	 * photo list turns the row into an uploaded one.
	 */
	public void update(EntityPhoto entityPhoto) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = createContentValues(entityPhoto);

		String selection = "_id" + " = ?";
		String[] selectionArgs = { String.valueOf(entityPhoto.getId()) };
		db.update(Entry.TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Any existing row with this bill code, local or uploaded, raises TTKException. The match uses
	 * LIKE, which in SQLite ignores ASCII case.
	 */
	public void checkReSubmit(EntityPhoto entityPhoto) throws TTKException {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String[] projection = { "_id" };
		String selection = "billCode" + " like ?";

		String[] selectionArgs = { entityPhoto.getBillCode() };
		Cursor cursor = null;
		try {
			cursor = db.query(Entry.TABLE_NAME, projection, selection,
					selectionArgs, null, null, null);

			boolean reSubmit;
			if (cursor != null) {
				reSubmit = cursor.getCount() != 0;
			} else {
				reSubmit = false;
			}
			if (reSubmit) {
				throw new TTKException(R.string.bill_resubmit_invalid);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public EntityPhoto getEntityPhoto(User user, long id) throws TTKException {
		String selection = "_id" + " = ?";
		String[] selectionArgs = { String.valueOf(id) };
		List<EntityPhoto> entityPhotos = getEntityPhotos(user, selection,
				selectionArgs);
		return entityPhotos.isEmpty() ? null : entityPhotos.get(0);
	}

	/**
	 * A date of 0 or less leaves out the day filter. Otherwise, only rows from date up to one day
	 * later (DateUtils.DAY_IN_MILLIS) are kept.
	 */
	public List<EntityPhoto> getEntityPhotos(User user, boolean uploaded,
			long date) throws TTKException {
		String selection = Entry.COLUMN_NAME_PHOTO
				+ (uploaded ? " IS NULL" : " IS NOT NULL") + " AND "
				+ "userid" + " = ?";

		if (date > 0) {
			selection += " AND " + "date" + ">= "
					+ Utility.getTime(date);
			selection += " AND " + "date" + "< "
					+ Utility.getTime(date + DateUtils.DAY_IN_MILLIS);
		}
		String[] selectionArgs = { String.valueOf(user.getId()) };
		return getEntityPhotos(user, selection, selectionArgs);
	}

	/**
	 * Returns an empty list when the query yields no cursor or no rows. The cursor is closed in
	 * every case.
	 */
	public List<EntityPhoto> getEntityPhotos(User user, String selection,
			String[] selectionArgs) throws TTKException {
		List<EntityPhoto> entityPhotos = new ArrayList<EntityPhoto>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String[] projection = { "_id", "userid",
				"billCode", Entry.COLUMN_NAME_PHOTO,
				"date", "uploadDate" };
		String sortOrder = null;

		Cursor cursor = null;
		try {
			cursor = db.query(Entry.TABLE_NAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			if (cursor == null) {
				return entityPhotos;
			}
			if (!cursor.moveToFirst()) {
				return entityPhotos;
			}
			do {
				EntityPhoto entityPhoto = getEntityPhotos(cursor, user);
				entityPhotos.add(entityPhoto);
			} while (cursor.moveToNext());

			Log.i(TAG, "Local EntityPhotos found for user:" + user + ", count:"
					+ entityPhotos.size());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entityPhotos;
	}

	/**
	 * Column indexes follow the projection in getEntityPhotos. The stored userid at index 1 is
	 * ignored, and the passed user is attached instead. Utility.parseTime declares TTKException,
	 * which passes straight to the caller.
	 */
	private EntityPhoto getEntityPhotos(Cursor cursor, User user)
			throws TTKException {
		EntityPhoto entityPhoto = new EntityPhoto();
		entityPhoto.setId(cursor.getLong(0));
		entityPhoto.setUser(user);
		// columns: _id, userid, billCode, photo, date, uploadDate

		entityPhoto.setBillCode(cursor.getString(2));
		entityPhoto.setPhotos(fromString(cursor.getString(3)));
		entityPhoto.setDate(Utility.parseTime(cursor.getString(4)));
		entityPhoto.setUploadDate(Utility.parseTime(cursor.getString(5)));
		return entityPhoto;
	}

	public int getLocalCount(User user) {
		int count = 0;
		// A null user gives 0 without querying.
		if (user != null) {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();

			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME
						+ " WHERE " + "userid" + " = ?"
						+ " AND " + Entry.COLUMN_NAME_PHOTO + " IS NOT NULL",
						new String[] { String.valueOf(user.getId()) }
						);
				// COUNT(*) always yields exactly one row, so moveToFirst succeeds even when
				// nothing matches.
				cursor.moveToFirst();
				count = cursor.getInt(0);
				Log.i(TAG, "Local EntiyPhoto count:" + count);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}

	/**
	 * Counts uploaded rows (photo NULL) for every user within the one-day window starting at date;
	 * unlike getLocalCount there is no user filter.
	 */
	public int getUploadedCount(long date) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();

		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME
					+ " WHERE " + Entry.COLUMN_NAME_PHOTO + " IS NULL"
					+ " AND " 
					+ "date" + " >= ? AND "
					+ "date" + " < ? ", 
					new String[] {Utility.getTime(date), Utility.getTime(date + DateUtils.DAY_IN_MILLIS)}
					);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			Log.i(TAG, "uploaded entityPhoto count:" + count);
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

}
