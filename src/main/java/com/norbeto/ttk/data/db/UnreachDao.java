package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.unreach.Unreach;
import com.norbeto.ttk.model.unreach.UnreachReason;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.UtilDate;
import com.norbeto.ttk.model.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存到本地的拒收，部分字段跟{@link SignDao}重复，派件员只保存id，读取时从员工表提取
 *
 */
public	final	class	UnreachDao	{

	/**
	 * Column order must match getUnreach: _id=0, userid=1, employeeid=2, billCode=3, date=4,
	 * uploadDate=5, uploaded=6, reason_desc=7, reason_number=8.
	 */
	private	static final String TAG	= "UnreachDao";
	
	private DbHelper dbHelper;
	/**
	 * The reason columns default to empty strings, not NULL, when the insert omits them.
	 */
	private	static	final	String	SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + " (" 
			+ "_id"								+ " INTEGER PRIMARY KEY," 
			+ "userid"							+ " INTEGER,"
			+ Entry.COLUMN_NAME_EMPLOYEE		+ " INTEGER,"
			+ "billCode"						+ " TEXT,"
			+ "date"							+ " TEXT,"
			+ "uploadDate"						+ " TEXT,"
			+ "uploaded"						+ " INTEGER,"
			+ Entry.COLUMN_NAME_REASON_DESC		+ " TEXT DEFAULT '',"
			+ Entry.COLUMN_NAME_REASON_NUMBER	+ " TEXT DEFAULT '',"
			+ "FOREIGN KEY(userid) REFERENCES user(_id)"
			+ "FOREIGN KEY(" + Entry.COLUMN_NAME_EMPLOYEE + ") REFERENCES employee(_id) "
			+ ")";
	
	private	static	final	String	SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
	
	private	static	final	String	SQL_DELETE_ALL = "DELETE FROM " + Entry.TABLE_NAME;

	public UnreachDao(DbHelper dbHelper){
		this.dbHelper = dbHelper;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	private ContentValues createContentValues(Unreach unreach) {
		ContentValues values = new ContentValues();
		values.put("billCode", unreach.getBillCode());
		values.put("date", Utility.getTime(unreach.getDate()));
		values.put("uploadDate", Utility.getTime(unreach.getUploadDate()));
		values.put("uploaded", unreach.isUploaded());
		values.put("userid", unreach.getUser().getId());
		// Only the employee id is stored; getUnreach loads the full Employee again through the
		// employee DAO.
		values.put(Entry.COLUMN_NAME_EMPLOYEE, unreach.getEmployee().getId());
		values.put(Entry.COLUMN_NAME_REASON_DESC, unreach.getReason().getDesc());
		values.put(Entry.COLUMN_NAME_REASON_NUMBER, unreach.getReason().getNumber());
		return values;
	}

	public void add(Unreach unreach) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		add(unreach, db);
	}
	
	private void add(Unreach unreach, SQLiteDatabase db) {
		ContentValues values = createContentValues(unreach);
		long newRowId;
		newRowId = db.insertOrThrow(Entry.TABLE_NAME,
                null,
                values);
		
		unreach.setId(newRowId);
	}
	
	/**
	 * Inserts and the purge of stale unuploaded rows share one transaction. SQLException is not
	 * wrapped here and reaches the caller after rollback.
	 */
	public void add(List<Unreach> unreachs) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for(Unreach s : unreachs)	add(s, db);
			deleteOld(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same one-week purge as SignDao: unuploaded rows dated before a week ago. The comparison is
	 * on TEXT dates.
	 */
	private void deleteOld(SQLiteDatabase db) {
		String whereClause = "date < ? AND uploaded = ?";
		String [] whereArgs = {Utility.getTimeStringWeekAgo(), String.valueOf(0)};
		db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Deletes only a row that is not yet uploaded; false means nothing matched.
	 */
	public boolean delete(Unreach unreach) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "_id = ? AND uploaded = ?";
		String [] whereArgs = {String.valueOf(unreach.getId()), String.valueOf(0)};
		int deleteCount	=	db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
		
		return deleteCount != 0;
	}
	
	/**
	 * Unlike SignDao.updateUpload there is no photo column, so only the upload state and time
	 * change.
	 */
	public void updateUpload(Unreach unreach) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uploaded", unreach.isUploaded());
		values.put("uploadDate", Utility.getTime(unreach.getUploadDate()));
		
		String whereClause = "_id = ?";
		String [] whereArgs = {String.valueOf(unreach.getId())};
		db.update(Entry.TABLE_NAME, values, whereClause, whereArgs);
	}
	
	/**检查该单号是否已在同一天内提交过，若是则抛出异常
	 * @throws TTKException
	 */
	public List<Unreach> checkReSubmit(Unreach unreach, User user) throws TTKException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Unreach> unres = new ArrayList<Unreach>();
		
        String [] projection = {
        		"_id",
        		"userid",
        		Entry.COLUMN_NAME_EMPLOYEE,
        		"billCode",
        		"date",
        		"uploadDate",
        		"uploaded",
        		Entry.COLUMN_NAME_REASON_DESC,
        		Entry.COLUMN_NAME_REASON_NUMBER
        		};
        
        // LIKE matches case-insensitively, and a '%' or '_' in the bill code would act as a
        // wildcard.
        String selection = "billCode like ?";
        String [] selectionArgs = {unreach.getBillCode()};

        Cursor cursor = null;
        try {
	        cursor = db.query(Entry.TABLE_NAME, projection, 
	        		selection, 
	        		selectionArgs, 
	        		null, 
	        		null,
	                null);
	        if(cursor == null || cursor.getCount() == 0)
	        	return	unres;
	        if(!cursor.moveToFirst())
	        	return unres;
	        do {
	        	// Each row triggers an employee lookup, so the query cost grows with the number of
	        	// matches.
	        	Unreach dBunre = getUnreach(cursor, user);
	        	unres.add(dBunre);
	        } while(cursor.moveToNext());
	        
	        // The day check runs after the cursor is read, so the exception still closes the
	        // cursor in the finally block.
	        String currTime = UtilDate.getToday(System.currentTimeMillis());
	        for(Unreach un : unres) {
	        	if(currTime.equals(UtilDate.getToday(un.getDate()))) {
	        		throw new TTKException(R.string.bill_resubmit_invalid);
	        	}
	        }
	        
        } finally {
        	if(cursor != null) cursor.close();
        }
        
        return	unres;
	}
	
	public Unreach getUnreach(User user, long id) throws TTKException {
        String selection = "_id = ?";
        String [] selectionArgs = {String.valueOf(id)};		
        List<Unreach> unreachs = getUnreachs(user, selection, selectionArgs);
        return unreachs.isEmpty() ? null : unreachs.get(0);
		
	}
	
	/**
	 * day ≤ 0 disables the date filter; otherwise the window is [day, day + 86400000) ms.
	 */
	public List<Unreach> getUnreachs(User user, boolean uploaded, long day) throws TTKException {
        String selection = "uploaded = ? AND userid = ?";
        if(day > 0){
        	selection += " AND date>= " + Utility.getTime(day);
        	selection += " AND date< " + Utility.getTime(day + DateUtils.DAY_IN_MILLIS);
        }
        String [] selectionArgs = {
        		String.valueOf(Utility.dbBool2Int(uploaded)), 
        		String.valueOf(user.getId())
        		};
		return getUnreachs(user, selection, selectionArgs);
	}
	
	/**
	 * 从本地数据库获得Unreach列表
	 */
	public List<Unreach> getUnreachs(User user, String selection, String[] selectionArgs) throws TTKException {
		List<Unreach> unreachs = new	ArrayList<Unreach>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
        		"_id",
        		"userid",
        		Entry.COLUMN_NAME_EMPLOYEE,
        		"billCode",
        		"date",
        		"uploadDate",
        		"uploaded",
        		Entry.COLUMN_NAME_REASON_DESC,
        		Entry.COLUMN_NAME_REASON_NUMBER
        		};

        Cursor cursor	= null;
        try {
	        cursor = db.query(Entry.TABLE_NAME, projection, 
	        		selection, 
	        		selectionArgs, 
	        		null, 
	        		null,
	                null);
	        if(cursor == null)
	        	return	unreachs;
	        if(!cursor.moveToFirst())
	        	return unreachs;
	        do {
	        	Unreach unreach = getUnreach(cursor, user);
	        	unreachs.add(unreach);
	        } while(cursor.moveToNext());
	        Log.i(TAG, "Local Unreach found for user:" + user + ", count:" + unreachs.size());
        } finally{
        	if(cursor != null)
        		cursor.close();
        }
        return unreachs;
	}
	
	/**
	 * Positions follow the projection. Column 1 is skipped in favour of the caller's User.
	 */
	private Unreach getUnreach(Cursor cursor, User user) throws TTKException {
		Unreach unreach = new Unreach();
		unreach.setId(cursor.getLong(0));
		unreach.setUser(user);
		long empId = cursor.getLong(2);
		// A null employee is set as is when the id no longer exists in the employee table.
		Employee employee = dbHelper.getEmployeeDao().getEmployee(empId);
		unreach.setEmployee(employee);
		unreach.setBillCode(cursor.getString(3));
		unreach.setDate(Utility.parseTime(cursor.getString(4)));
		unreach.setUploadDate(Utility.parseTime(cursor.getString(5)));
		unreach.setUploaded(Utility.dbInt2Bool(cursor.getInt(6)));
		// Constructor order is number (col 8) then description (col 7), the reverse of the column
		// order.
		unreach.setReason(new UnreachReason(cursor.getString(8), cursor.getString(7)));
		return unreach;
	}
	

	
	/**
	 * All updates run in one transaction; an exception rolls back every row.
	 */
	public void updateUploaded(List<Unreach> unreachs) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for(Unreach unreach : unreachs){
				ContentValues values = new ContentValues();
				values.put("uploaded", unreach.isUploaded());
				values.put("uploadDate", Utility.getTime(unreach.getUploadDate()));
				
				String whereClause = "_id = ?";
				String [] whereArgs = {String.valueOf(unreach.getId())};
				db.update(Entry.TABLE_NAME, values, whereClause, whereArgs);
			}
			db.setTransactionSuccessful();	
			Log.i(TAG, "upload flag updated, count:" + unreachs.size());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 统计该用户未上传的单数
	 */
	public int getLocalCount(User user) {
		int count = 0;
		if(user != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

	        Cursor cursor = null;
	        try {
		        cursor = db.rawQuery("SELECT COUNT(*) FROM " + Entry.TABLE_NAME + " WHERE userid = ? AND uploaded = ?",
		        		new	String	[]	{	String.valueOf(user.getId()),
		        							String.valueOf(0)
		        							});
		        cursor.moveToFirst();
		        count =	cursor.getInt(0);
		        Log.i(TAG, "Local Unreach count:" + count);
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
	        // The COUNT(*) result always has exactly one row.
	        cursor.moveToFirst();
	        count =	cursor.getInt(0);
	        Log.i(TAG, "uploaded unreach count:" + count);
        } finally {
        	if(cursor != null)	cursor.close();
        }

        return count;
	}
	
	public static abstract class Entry extends BillEntry {
		public	static	final	String	TABLE_NAME = "unreachTable";
		public	static	final	String	COLUMN_NAME_EMPLOYEE = "employeeid";
		public	static	final	String	COLUMN_NAME_REASON_DESC = "reason_desc";
		public	static	final	String	COLUMN_NAME_REASON_NUMBER = "reason_number";
    }
}
