/*
 * Keeps delivery sign-off records (Sign) for a user in a local SQLite table through the DbHelper
 * passed to the constructor, and reads them back for upload and statistics. Writes turn a Sign
 * into ContentValues, and reads map cursor columns back by position, so the column order in the
 * projection and in the row mapper must match. Batch saves and batch upload flags run in one
 * transaction that either commits every row or rolls all of them back, with SQLException rethrown
 * as TTKException. The date and uploadDate columns hold text from Utility.getTime, and every range
 * query compares that text, so these queries depend on that format sorting in time order.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.GoodType;
import com.norbeto.ttk.model.Light;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.history.DateCount;
import com.norbeto.ttk.model.sign.Sign;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 保存到本地的签收单号实体。
 *
 */
public final class SignDao {
	
	private	static final	String	TAG	= "SignDao";
	
	/**
	 * The foreign key links each row to a user row by its _id. Date columns are TEXT, so range
	 * filters compare strings rather than numbers.
	 */
	private	static	final	String	SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + " (" 
			+ "_id"							+ " INTEGER PRIMARY KEY," 
			+ "userid"						+ " INTEGER,"
			+ Entry.COLUMN_NAME_SIGNATURE	+ " TEXT,"
			+ "billCode"					+ " TEXT,"
			+ Entry.COLUMN_NAME_PHOTO		+ " TEXT,"
			+ Entry.COLUMN_NAME_WEIGHT		+ " TEXT,"
			+ "date"						+ " TEXT,"
			+ "uploadDate"					+ " TEXT,"
			+ "uploaded"					+ " INTEGER,"
			+ Entry.COLUMN_NAME_GOODS_TYPE	+ " TEXT,"
			+ Entry.COLUMN_NAME_Light		+ " INTEGER,"
			+ "FOREIGN KEY(userid) REFERENCES user(_id) "
			+ ")";
	
	private	static	final	String	SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
	
	private	static	final	String	SQL_DELETE_ALL = "DELETE FROM " + Entry.TABLE_NAME;

	private DbHelper dbHelper;
	
	public SignDao(DbHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	/**
	 * Has no IF NOT EXISTS, so execSQL throws if the table already exists in the given database.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * _id is left out, so SQLite assigns it on insert. A missing photo is stored as SQL NULL,
	 * which the "IS NOT NULL" filters in the queries depend on. The goods type, light and user
	 * must be non-null, or the value calls throw NullPointerException. The boolean uploaded flag
	 * is bound as 1 or 0, which matches the "uploaded = 0" filters.
	 */
	private ContentValues createContentValues(Sign sign) {
		ContentValues values = new ContentValues();
		values.put(Entry.COLUMN_NAME_SIGNATURE, sign.getSignature());
		values.put("billCode", sign.getBillCode());
		File photo = sign.getPhoto();
		if(photo == null)
			values.put(Entry.COLUMN_NAME_PHOTO, (String)null);
		else
			values.put(Entry.COLUMN_NAME_PHOTO, photo.getAbsolutePath());
		values.put(Entry.COLUMN_NAME_WEIGHT, sign.getWeight());
		values.put("date", Utility.getTime(sign.getDate()));
		values.put("uploadDate", Utility.getTime(sign.getUploadDate()));
		values.put(Entry.COLUMN_NAME_GOODS_TYPE, sign.getGoodType().getValue());
		values.put(Entry.COLUMN_NAME_Light, sign.getLight().getValue());
		values.put("uploaded", sign.isUploaded());
		values.put("userid", sign.getUser().getId());
		return values;
	}

	public void add(Sign sign) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// insertOrThrow throws SQLException here without wrapping it, unlike the batch version.
		add(sign, db);
	}
	
	private void add(Sign sign, SQLiteDatabase db) {
		ContentValues values = createContentValues(sign);
		long newRowId;
		newRowId = db.insertOrThrow(Entry.TABLE_NAME,
                null,
                values);
		
		// Writes the new row id back into the caller's Sign, so later delete and update calls can
		// find the row by id.
		sign.setId(newRowId);
	}
	
	/**
	 * List	批量保存, 删除一周之前未上传的数据
	 * @param signs
	 * @throws TTKException
	 */
	public void add(List<Sign> signs) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// All inserts and the purge of stale rows share one transaction. If any insert throws,
			// endTransaction runs without setTransactionSuccessful, so every row in the batch is
			// rolled back. An empty list still runs the purge.
			db.beginTransaction();
			for(Sign s : signs)	add(s, db);
			deleteOld(db);
			db.setTransactionSuccessful();
		} catch(SQLException e){
			throw	new	TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * Removes rows of every user, not just one, that were never uploaded and whose date text sorts
	 * before the week-ago string.
	 */
	private void deleteOld(SQLiteDatabase db) {
		String whereClause = "date < ? AND uploaded = ?";
		String [] whereArgs = {Utility.getTimeStringWeekAgo(), String.valueOf(0)};
		db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Only rows not yet uploaded are deleted. The method returns false when the id is missing or
	 * the row was already uploaded.
	 */
	public boolean delete(Sign sign) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "_id = ? AND uploaded = ?";
		String [] whereArgs = {String.valueOf(sign.getId()), String.valueOf(0)};
		int deleteCount	=	db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
		
		return deleteCount != 0;
	}
	
	public void updateUpload(Sign sign) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				
		ContentValues values = new ContentValues();
		// Writing NULL here clears the photo path, so the row drops out of photo-filtered queries
		// and out of getLocalCount once it is also uploaded.
		if(sign.getPhoto() == null)
			values.put(Entry.COLUMN_NAME_PHOTO, (String)null);
		else
			values.put(Entry.COLUMN_NAME_PHOTO, sign.getPhoto().getAbsolutePath());
		values.put("uploaded", sign.isUploaded());
		values.put("uploadDate", Utility.getTime(sign.getUploadDate()));
		
		String whereClause = "_id = ?";
		String [] whereArgs = {String.valueOf(sign.getId())};
		db.update(Entry.TABLE_NAME, values, whereClause, whereArgs);
	}
	
	public void checkReSubmit(Sign sign) throws TTKException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        String [] projection = {
        		"_id"
        		};
        
        // LIKE with the bill code as the pattern matches ASCII text without regard to case, and
        // any % or _ in the code acts as a wildcard. A match in any user's rows counts as a
        // resubmission.
        String selection = "billCode like ?";
        String [] selectionArgs = {sign.getBillCode()};

        Cursor cursor = null;
        try {
	        cursor = db.query(Entry.TABLE_NAME, projection, 
	        		selection, 
	        		selectionArgs, 
	        		null, 
	        		null,
	                null);
	        if(cursor != null && cursor.getCount() != 0) {
	        	throw new TTKException(R.string.bill_resubmit_invalid);
	        }
        } finally {
        	if(cursor != null) cursor.close();
        }
        
	}
	
	public Sign getSign(User user, long id) throws TTKException {
		
        String selection = "_id = ?";
        String [] selectionArgs = {String.valueOf(id)};		
        List<Sign> signs = getSigns(user, selection, selectionArgs);
        // _id is the primary key, so the list holds at most one row. Null means no row has that
        // id. The user is attached to the result but is not used to filter the query.
        return signs.isEmpty() ? null : signs.get(0);
	}

	public List<Sign> getSigns(User user, boolean uploaded, boolean photoNotNUll, long day) throws TTKException {
        String selection = "uploaded = ? AND userid = ?";
        if(photoNotNUll){
        	selection += " AND " + Entry.COLUMN_NAME_PHOTO + " IS NOT NULL";
        }
        // A positive day restricts the result to the 24 hours that start at day, using
        // DAY_IN_MILLIS. A day of 0 or less means no date limit.
        if(day > 0){
        	selection += " AND date>= " + Utility.getTime(day);
        	selection += " AND date< " + Utility.getTime(day + DateUtils.DAY_IN_MILLIS);
        }
        String [] selectionArgs = {
        		String.valueOf(Utility.dbBool2Int(uploaded)), 
        		String.valueOf(user.getId())
        		};
		return getSigns(user, selection, selectionArgs);
	}
	
	/**
	 * 从本地数据库获得Sign列表
	 */
	public List<Sign> getSigns(User user, String selection, String[] selectionArgs) throws TTKException {
		List<Sign> signs = new	ArrayList<Sign>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

        // getSign reads these columns by index, so reordering this array means changing those
        // indexes too.
        String[] projection = {
        		"_id",
        		"userid",
        		Entry.COLUMN_NAME_SIGNATURE,
        		"billCode",
        		Entry.COLUMN_NAME_PHOTO,
        		Entry.COLUMN_NAME_WEIGHT,
        		"date",
        		"uploadDate",
        		"uploaded",
        		Entry.COLUMN_NAME_GOODS_TYPE,
        		Entry.COLUMN_NAME_Light
        		};

        Cursor cursor	= null;
        try {
	        cursor = db.query(Entry.TABLE_NAME, projection, 
	        		selection, 
	        		selectionArgs, 
	        		null, 
	        		null,
	                null);
	        // An empty result returns the empty list instead of null.
	        if(cursor == null)
	        	return	signs;
	        if(!cursor.moveToFirst())
	        	return signs;
	        do {
	        	Sign sign = getSign(cursor, user);
	        	signs.add(sign);
	        } while(cursor.moveToNext());
	        Log.i(TAG, "Local Sign found for user:" + user + ", count:" + signs.size());
        } finally{
        	if(cursor != null)
        		cursor.close();
        }
        return signs;
	}
	
	private Sign getSign(Cursor cursor, User user) throws TTKException {
		Sign sign = new Sign();
		// Index 1 (userid) is skipped because the caller's User is set in its place.
		sign.setId(cursor.getLong(0));
		sign.setUser(user);
		sign.setSignature(cursor.getString(2));
		sign.setBillCode(cursor.getString(3));
		String photoStr = cursor.getString(4);
		if(photoStr != null)
			sign.setPhoto(new File(photoStr));
		sign.setWeight(cursor.getString(5));
		sign.setDate(Utility.parseTime(cursor.getString(6)));
		sign.setUploadDate(Utility.parseTime(cursor.getString(7)));
		sign.setUploaded(Utility.dbInt2Bool(cursor.getInt(8)));
		sign.setGoodType(GoodType.fromValue(cursor.getString(9)));
		sign.setLight(Light.fromValue(cursor.getString(10)));
		return sign;
	}
	

	
	/**
	 * Unlike updateUpload, only the flag and upload date change and the photo column is left
	 * alone. All updates commit together or none do.
	 */
	public void updateUploaded(List<Sign> signs) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for(Sign sign : signs){
				ContentValues values = new ContentValues();
				values.put("uploaded", sign.isUploaded());
				values.put("uploadDate", Utility.getTime(sign.getUploadDate()));
				
				String whereClause = "_id = ?";
				String [] whereArgs = {String.valueOf(sign.getId())};
				db.update(Entry.TABLE_NAME, values, whereClause, whereArgs);
			}
			db.setTransactionSuccessful();	
			Log.i(TAG, "upload flag updated, count:" + signs.size());
		} catch(SQLException e){
			throw	new	TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 统计该用户未上传或带照片的单数
	 */
	public int getLocalCount(User user) {
		int count = 0;
		if(user != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

	        Cursor cursor = null;
	        try {
		        cursor = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME + " WHERE userid = ? AND (uploaded = ? OR " + Entry.COLUMN_NAME_PHOTO + " IS NOT NULL" + ")",
		        		new	String	[]	{	String.valueOf(user.getId()),
		        							String.valueOf(0)
		        							});
		        // COUNT(*) always yields exactly one row, so moveToFirst is expected to succeed.
		        cursor.moveToFirst();
		        count =	cursor.getInt(0);
		        Log.i(TAG, "Local Sign count:" + count);
	        } finally {
	        	if(cursor != null)	cursor.close();
	        }
		}

        return count;
	}

	/**
	 * 获得指定日期已经上传的单数
	 * @param day
	 * @return
	 */
	public int getUploadedCount(long day) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        int count = 0;
        try {
	        cursor = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME + " WHERE uploaded = ? AND date >= ? AND date < ? ",
	        		new	String	[]	{	String.valueOf(1),
	        							Utility.getTime(day),
	        							Utility.getTime(day + DateUtils.DAY_IN_MILLIS)
	        							});
	        cursor.moveToFirst();
	        count =	cursor.getInt(0);
	        Log.i(TAG, "uploaded Sign count:" + count);
        } finally {
        	if(cursor != null)	cursor.close();
        }

        return count;
	}

	/**
	 * 查询from到to之间的每天的签收量
	 * @param from
	 * @param to
	 * @return
	 * @throws TTKException
	 */
	public List<DateCount> queryCount(long from, long to) throws TTKException{
		List<DateCount> dateCounts = new ArrayList<DateCount>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
	        // Groups by the first 8 characters of the date text, giving one row per day prefix.
	        // Days with no records produce no row. Unlike the other range queries, the upper bound
	        // to is inclusive here.
	        cursor = db.rawQuery("SELECT substr(date, 1, 8), COUNT(*) FROM " + Entry.TABLE_NAME + 
	        		" WHERE date >= ? AND date <= ?" +
	        		" GROUP BY 1",
	        		new	String	[]	{	Utility.getTime(from),
	        							Utility.getTime(to)
	        							});
	        if(cursor == null)
	        	return	dateCounts;
	        if(!cursor.moveToFirst())
	        	return dateCounts;
	        do {
	        	DateCount count = new DateCount();
	        	// The 8-character prefix is parsed back into a date with Utility.parseDate.
	        	count.date = Utility.parseDate(cursor.getString(0));
	        	count.count = cursor.getInt(1);
	        	dateCounts.add(count);
	        } while(cursor.moveToNext());
        } finally{
        	cursor.close();
        }
        return dateCounts;
	}

	/**
	 * Holds the names of the columns referenced through constants. The other columns (_id, userid,
	 * billCode, date, uploadDate, uploaded) are written as literals throughout the class.
	 */
	public static abstract class Entry extends BillEntry {
		public	static	final	String	TABLE_NAME = "sign";
		public	static	final	String	COLUMN_NAME_SIGNATURE = "signature";
		public	static	final	String	COLUMN_NAME_PHOTO = "photo";
		public	static	final	String	COLUMN_NAME_WEIGHT = "weight";
		public	static	final	String	COLUMN_NAME_GOODS_TYPE = "goodtype";
		public	static	final	String	COLUMN_NAME_Light = "light";
    }
}
