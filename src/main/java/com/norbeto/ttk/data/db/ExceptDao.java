/*
 * Stores exception records in a local SQLite table and reads them back as Except objects bound to
 * a caller-supplied User. Writes build ContentValues from an Except, packing its photo files into
 * one newline-separated text column. Reads map cursor columns back by position, so the projection
 * in getExcepts and the indices in getExcept must stay in step. Batch inserts and batch
 * upload-flag updates each run inside one transaction and report SQLite failures as TTKException.
 * The uploaded flag drives most queries: pending rows can be deleted or pruned after a week, while
 * uploaded rows are only counted.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.except.Except;
import com.norbeto.ttk.model.except.ExceptReason;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ExceptDao {
	private static final String TAG = "ExceptDao";
	
	private DbHelper dbHelper;
	
	public ExceptDao(DbHelper db) {
		dbHelper = db;
	}
	/**
	 * Column names not declared here appear as string literals throughout this class, so renaming
	 * a column means editing each literal.
	 */
	public static abstract class Entry extends BillEntry {
		public static final String TABLE_NAME = "exceptTable";
		public static final String COLUMN_NAME_PHOTO = "photo";
		public static final String COLUMN_NAME_REASON_DESC = "reason_desc";
		public static final String COLUMN_NAME_REASON_NUMBER = "reason_number";
	}
	/**
	 * userid references the user table's _id, and the two reason columns default to an empty
	 * string when an insert omits them. Without IF NOT EXISTS, running this on a database that
	 * already has the table fails.
	 */
	private static final String SQL_CREATE_ENTRIES =
		    "CREATE TABLE " + Entry.TABLE_NAME + " (" +
		    "_id INTEGER PRIMARY KEY," +
		    "userid INTEGER," +
		    "billCode TEXT," +
		    Entry.COLUMN_NAME_PHOTO + " TEXT," +
		    "date TEXT," +
		    "uploadDate TEXT," +
		    "uploaded INTEGER," +
		    Entry.COLUMN_NAME_REASON_DESC + " TEXT DEFAULT ''," +
		    Entry.COLUMN_NAME_REASON_NUMBER + " TEXT DEFAULT ''," +
			"FOREIGN KEY(userid) REFERENCES user(_id)" + 
		    " )";

			private static final String SQL_DELETE_ENTRIES =
			    "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
			private static final String SQL_DELETE_ALL = 
				"DELETE FROM " + Entry.TABLE_NAME;
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Maps every stored column except _id, which SQLite assigns. getUser() and getReason() must be
	 * non-null here. Dates go through Utility.getTime, so queries compare against that same text
	 * form.
	 */
	private ContentValues createContentValues(Except exc) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("billCode", exc.getBillCode());
		contentValues.put(Entry.COLUMN_NAME_PHOTO, toString(exc.getPhotos()));
		contentValues.put("date", Utility.getTime(exc.getDate()));
		contentValues.put("uploadDate", Utility.getTime(exc.getUploadDate()));
		contentValues.put("uploaded", exc.isUploaded());
		contentValues.put("userid",exc.getUser().getId());
		contentValues.put(Entry.COLUMN_NAME_REASON_DESC,exc.getReason().getDesc());
		contentValues.put(Entry.COLUMN_NAME_REASON_NUMBER,exc.getReason().getNumber());
		return contentValues;
	}

	/**
	 * Joins absolute paths with newlines, so two files /a/1.jpg and /a/2.jpg become
	 * "/a/1.jpg\n/a/2.jpg". A null or empty list yields null, which the photo IS NOT NULL filters
	 * treat as having no photos.
	 */
	private String toString(List<File> photos) {
		String result = null;
		if(photos != null && !photos.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < photos.size(); i++) {
				if(i != 0) {
					sb.append("\n");
				}
				File f = photos.get(i);
				sb.append(f.getAbsolutePath());
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Inverse of toString: splits on newlines into File objects. A null or empty column gives back
	 * a null list rather than an empty one, so an empty photo list does not survive a round trip.
	 */
	private List<File> fromString(String paths) {
		List<File> files = null;
		if(paths != null && !paths.isEmpty()) {
			String[] pathsArr = paths.split("\n");
			files = new ArrayList<File>(pathsArr.length);
			for (String s : pathsArr) {
				files.add(new File(s));
			}
		}
		return files;
	}
	
	/**
	 * Inserts a single record outside any transaction; a failed insert surfaces as the
	 * SQLException from insertOrThrow rather than as TTKException.
	 */
	public void add(Except exc) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		add(exc,db);
	}
	
	/**
	 * insertOrThrow raises SQLException on failure instead of returning -1. On success the new row
	 * id is written back into the Except, so later delete and update calls can find the row.
	 */
	private void add(Except exc, SQLiteDatabase db) {
		ContentValues values = createContentValues(exc);
		long newRowId;
		newRowId = db.insertOrThrow(
				Entry.TABLE_NAME,
				null,
		         values);
		exc.setId(newRowId);
	}
	
	/**
	 * Inserts every record and then prunes stale rows, all in one transaction. An SQLException
	 * anywhere rolls back every insert of the batch and is rethrown as TTKException. Because
	 * pruning runs after the inserts, a newly added record that is not uploaded and is dated more
	 * than a week back is removed again before commit.
	 */
	public void add(List<Except> excepts)  throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		try{
			db.beginTransaction();
			for(Except exc: excepts) {
				add(exc,db);
			}
			deleteOld(db);
			db.setTransactionSuccessful();	
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}
	


	/**
	 * 删除七天前，没有上传的记录
	 */
	private void deleteOld(SQLiteDatabase db) {
		// Dates are stored as Utility-formatted text, so the cutoff is compared as a string;
		// uploaded is bound as "0".
		String selection = "date < ?" + " AND " + "uploaded = ?";
		String[] selectionArgs = { Utility.getTimeStringWeekAgo(), String.valueOf(0) };
		db.delete(Entry.TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * Removes the row with this id only if it has not been uploaded. Returns false when the id is
	 * unknown or the row was already uploaded.
	 */
	public boolean delete(Except exc) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "_id = ?" + " AND " + "uploaded = ?";
		String[] selectionArgs = { String.valueOf(exc.getId()), String.valueOf(0) };  
		int count = db.delete(Entry.TABLE_NAME, selection, selectionArgs);
		
		return count != 0;
	}
	
	/**
	 * Rewrites only the photos, the uploaded flag and the upload date of the row with this
	 * record's id. A null or empty photo list stores NULL, which drops the row from the photo IS
	 * NOT NULL filters used by getExcepts and getLocalCount.
	 */
	public void updateUpload(Except except) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(Entry.COLUMN_NAME_PHOTO, toString(except.getPhotos()));
		values.put("uploaded", except.isUploaded());
		values.put("uploadDate", Utility.getTime(except.getUploadDate()));

		// Which row to update, based on the ID
		String selection = "_id = ?";
		String[] selectionArgs = { except.getId() + "" };

		db.update(
				Entry.TABLE_NAME,
				values,
				selection,
				selectionArgs);
	}
	
	/**
	 * Throws TTKException when any stored row, for any user, already has this bill code. A LIKE
	 * pattern without wildcards acts as an equality test that ignores ASCII letter case in SQLite.
	 */
	public void checkReSubmit(Except except) throws TTKException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String[] projection = {
			    "_id",
		};
		
		String selection = "billCode like ?";
		String[] selectionArgs = { except.getBillCode() };
		Cursor c = null;

		try {
			c = db.query(
				    Entry.TABLE_NAME,  // The table to query
				    projection,                               // The columns to return
				    selection,                                // The columns for the WHERE clause
				    selectionArgs,                            // The values for the WHERE clause
				    null,                                     // don't group the rows
				    null,                                     // don't filter by row groups
				    null                                 // The sort order
				    );
			
			if(c != null && c.getCount() != 0) {
				throw new TTKException(R.string.bill_resubmit_invalid);
			}
		} finally {
			if (c != null) {
		      	c.close();
		   }
		}
	}
	
	/**
	 * Delegates to the generic query. The User is only attached to the result and is not used in
	 * the filter, and null comes back when no row has this id.
	 */
	public Except getExcept(User user,long id) throws TTKException {
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(id) };
		List<Except> excepts = getExcepts(user,selection,selectionArgs);
		return excepts.isEmpty() ? null : excepts.get(0);
	}
	
	/**
	 * 按上传状态、照片和日期获取用户的异常记录
	 * @param day : 毫秒的long型数字，1天 = 60 * 60 * 24 * 1000l; 大于0时只取当天的记录
	 */
	public List<Except> getExcepts(User user,boolean uploaded,boolean photoNotNUll,long day) throws TTKException {
		// The flag and the user id are bound arguments, while the date bounds added below are
		// written into the clause text.
		String selection = "uploaded = ?"   + " AND " + "userid = ?";
		if(photoNotNUll) {
			selection += " AND " + Entry.COLUMN_NAME_PHOTO + " IS NOT NULL"; 
		}
		// day selects the window [day, day + 24h). For midnight of a given day, this keeps rows
		// dated from that midnight up to, but not including, the next midnight.
		if(day > 0) {
			selection += " AND " + "date" + ">= " + Utility.getTime(day);
			selection += " AND " + "date" + "< " + Utility.getTime(day + DateUtils.DAY_IN_MILLIS);
		}
		// Utility.dbBool2Int turns the flag into its stored integer before it is bound as text.
		String[] selectionArgs = { String.valueOf(Utility.dbBool2Int(uploaded)), String.valueOf(user.getId()) };
		return getExcepts(user,selection,selectionArgs);
	}
	
	/**
	 * Always returns a list, empty when nothing matches, and every row gets the passed User
	 * regardless of its stored userid. selectionArgs must supply one value per ? in selection.
	 */
	public List<Except> getExcepts(User user,String selection,String[] selectionArgs) throws TTKException {
		List<Except> excepts = new ArrayList<Except>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// getExcept reads these columns by index, so new columns must be appended at the end, or
		// both places adjusted together.
		String[] projection = {
			    "_id",
			    "userid",
			    "billCode",
				Entry.COLUMN_NAME_PHOTO,
			    "date",
			    "uploadDate",
			    "uploaded",
			    Entry.COLUMN_NAME_REASON_DESC,
			    Entry.COLUMN_NAME_REASON_NUMBER,
		};
		
		Cursor c = null;

		try {
			c = db.query(
				    Entry.TABLE_NAME,  // The table to query
				    projection,                               // The columns to return
				    selection,                                // The columns for the WHERE clause
				    selectionArgs,                            // The values for the WHERE clause
				    null,                                     // don't group the rows
				    null,                                     // don't filter by row groups
				    null                                 // The sort order
				    );
			if(c == null)
				return excepts;
			if (!c.moveToFirst()) {
		      	return excepts;
		   }
		   do {
			   	Except exc = getExcept(c,user);
			   	excepts.add(exc);
		   } while(c.moveToNext());
		   
		   Log.i(TAG,"Local Except found for user:" + user + ", count:" + excepts.size());
		   
		} finally {
			if (c != null) {
		      	c.close();
		   }
		}
		return excepts;
	}

	/**
	 * Column 1 (userid) is not read; the caller's User is attached instead. A TTKException from
	 * Utility.parseTime aborts the whole getExcepts call.
	 */
	private Except getExcept(Cursor c, User user) throws TTKException {
		Except result = new Except();
		result.setId(c.getLong(0));
		result.setUser(user);
		result.setBillCode(c.getString(2));
		result.setPhotos(fromString(c.getString(3)));
		result.setDate(Utility.parseTime(c.getString(4)));
		result.setUploadDate(Utility.parseTime(c.getString(5)));
		result.setUploaded(Utility.dbInt2Bool(c.getInt(6)));
		// Passes reason_number (index 8) first and reason_desc (index 7) second.
		result.setReason(new ExceptReason(c.getString(8),c.getString(7)));
		return result;
	}
	
	/**
	 * Updates the uploaded flag and upload date of each record by id in one transaction. Ids that
	 * match no row are skipped silently, because update simply affects zero rows. Any SQLException
	 * rolls back the entire batch and becomes TTKException.
	 */
	public void updateUploaded(List<Except> excepts) throws TTKException { 
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// 写入上传处理结果
			for (Except e : excepts) {
				ContentValues values = new ContentValues();
				values.put("uploaded", e.isUploaded());
				values.put("uploadDate", Utility.getTime(e.getUploadDate()));

				// Which row to update, based on the ID
				String selection = "_id = ?";
				String[] selectionArgs = { String.valueOf(e.getId()) };

				db.update(
						Entry.TABLE_NAME,
						values,
						selection,
						selectionArgs);
				
			}
			db.setTransactionSuccessful();
			Log.i(TAG, "upload flag updated, count:" + excepts.size());
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Counts the user's rows that are still pending upload or that still hold photo paths. A null
	 * user gives 0 without touching the database.
	 */
	public int getLocalCount(User user) {
		int result = 0;
		if (user != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME + " WHERE "
						+ "userid = ? AND (" + "uploaded = ? OR "
						+ Entry.COLUMN_NAME_PHOTO + " IS NOT NULL" + ")", new String[] {
						String.valueOf(user.getId()), String.valueOf(0) });
				// COUNT(*) always yields exactly one row, so moveToFirst needs no check.
				c.moveToFirst();
				result = c.getInt(0);
				Log.i(TAG, "Local Except count:" + result);
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}
    /**
     * 获取某天已上传的异常记录数
     */
	public int getUploadedCount(long date) { 
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		int result;
		try {
			// Counts uploaded rows dated within [date, date + 24h) across all users, since no
			// userid condition is applied.
			c = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME + " WHERE " + "uploaded"
					+ " = ? AND " + "date" + " >= ? AND " + "date" + " < ? ",
					new String[] { String.valueOf(1),
							Utility.getTime(date), Utility.getTime(date + DateUtils.DAY_IN_MILLIS)});
			c.moveToFirst();
			result = c.getInt(0);
			Log.i(TAG, "uploaded except count:" + result);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
