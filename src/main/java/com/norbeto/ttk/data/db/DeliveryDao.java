/*
 * Stores delivery records in the delivery table and maps them to and from Delivery objects. Writes
 * build their columns in createContentValues. Reads go through getDeliverys or checkReSubmit, and
 * the cursor reader turns each row back into a Delivery, loading the linked Employee through the
 * helper's EmployeeDao. The uploaded flag splits the rows: delete, deleteOld and getLocalCount act
 * only on rows still at 0, getUploadedCount counts only rows at 1, and updateUpload and
 * updateUploaded set the flag and upload date by id.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.delivery.Delivery;
import com.norbeto.ttk.model.employee.Employee;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.UtilDate;
import com.norbeto.ttk.model.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public final class DeliveryDao {

    private static final String TAG = "DeliveryDao";
    
	/* Inner class that defines the table contents */
    public static abstract class Entry extends BillEntry {
    	public static final String TABLE_NAME = "delivery";
        
    	public static final String COLUMN_NAME_EMPLOYEE   = "employeeid";
		public static final String COLUMN_NAME_MONEY    = "money";
		/**
		 * The column is named weitht in the table, and DbHelper's upgrade adds it under the same
		 * name, so the two must change together.
		 */
		public static final String COLUMN_NAME_WEIGHT = "weitht";
    }

    /*
     *  Fields
     */
    private DbHelper dbHelper;
    
    /*
     * Constructors
     */
    public DeliveryDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    
    /*
     * SQL statements
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + Entry.TABLE_NAME + " ("
        + "_id"           + " INTEGER PRIMARY KEY,"
        + "userid"    + " INTEGER,"
        + Entry.COLUMN_NAME_EMPLOYEE         + " INTEGER,"
        + Entry.COLUMN_NAME_MONEY          + " TEXT,"
        + "billCode"      + " TEXT,"
        + "date"     + " TEXT,"
        + "uploadDate"     + " TEXT,"
        + Entry.COLUMN_NAME_WEIGHT                + " TEXT,"
        + "uploaded"     + " INTEGER,"
        + "FOREIGN KEY(" + "userid" + ") REFERENCES " + "user" + "(" + "_id" + ")"
        + "FOREIGN KEY(" +Entry.COLUMN_NAME_EMPLOYEE+ ") REFERENCES " + "employee" + "(" + "_id" + ")"
        + " )";    

	/*
     * Auxiliary methods
     */
    public void onCreate(SQLiteDatabase db) {
        // Called by DbHelper both on a fresh install and in its version-4 upgrade step, so this
        // statement must hold every column the later upgrade steps do not add.
        db.execSQL(SQL_CREATE_ENTRIES);
	}
    
    private ContentValues createContentValues(Delivery bill) {
    	// User and employee must both be set, since their ids are read unconditionally. The
    	// boolean uploaded is stored as 1 or 0, which is what the string arguments "0" and "1" in
    	// the queries below match.
    	ContentValues values = new ContentValues();
        values.put("billCode", bill.getBillCode());        
        values.put("date", Utility.getTime(bill.getDate()));        
        values.put("uploadDate", Utility.getTime(bill.getUploadDate()));        
        values.put("uploaded", bill.isUploaded());
        values.put("userid", bill.getUser().getId());
        values.put(Entry.COLUMN_NAME_EMPLOYEE, bill.getEmployee().getId());
        values.put(Entry.COLUMN_NAME_MONEY, bill.getMoney());
        values.put(Entry.COLUMN_NAME_WEIGHT, bill.getWeight());
		return values;
    }
    
    
    public void add(Delivery bill) throws TTKException {
        // Opens the writable database on every call; the private overload takes an open database
        // so that add(List) can reuse one inside its transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        add(bill, db);
    }
    
    private void add(Delivery bill, SQLiteDatabase db) {
        ContentValues values = createContentValues(bill);
        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insertOrThrow(Entry.TABLE_NAME, null, values);
        // insertOrThrow raises SQLException on failure instead of returning -1, so setId only ever
        // receives a real row id.
        bill.setId(newRowId);		
	}

	/**
	 * All inserts and the cleanup share one transaction: if any insert throws, endTransaction runs
	 * without setTransactionSuccessful, so none of the list is kept and nothing is deleted.
	 */
	public void add(List<Delivery> bills) throws TTKException {
        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
        	db.beginTransaction();
        	for (Delivery bill : bills) {
				add(bill, db);
			}
        	//remove old
        	deleteOld(db);
        	db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
        }
    }
	
    private void deleteOld(SQLiteDatabase db) {
    	// Removes rows dated before Utility.getTimeStringWeekAgo() whose uploaded flag is still 0.
    	// Rows marked uploaded are kept whatever their age.
    	String selection = "date" + " < ? AND " + "uploaded" + " = ?";
    	String[] selectionArgs = { Utility.getTimeStringWeekAgo(), String.valueOf(0) };
    	db.delete(Entry.TABLE_NAME, selection, selectionArgs);
	}
    
	public boolean delete(Delivery bill) {
        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "_id" + " = ? AND "
        			+ "uploaded" + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(bill.getId()),
        		String.valueOf(0) };// only delete unloaded items!
        // Issue SQL statement.
        int count = db.delete(Entry.TABLE_NAME, selection, selectionArgs);
        // True only when a row with this id existed and was not yet uploaded; an uploaded row or
        // an unknown id gives false.
        return count != 0;
	}
	
    /**
     * Writes only the upload flag and upload date, matched by id. An id with no row updates
     * nothing and reports nothing.
     */
    public void updateUpload(Delivery bill) {
        // Gets the data repository in write mode
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put("uploaded", bill.isUploaded());
        values.put("uploadDate", Utility.getTime(bill.getUploadDate()));

        // Which row to update, based on the ID
        String selection = "_id" + " = ?";
        String[] selectionArgs = { String.valueOf(bill.getId()) };

        db.update(
        		Entry.TABLE_NAME,
            values,
            selection,
            selectionArgs);
	}

    /**
     * Throws when the bill code was already recorded today, otherwise returns every row with that
     * code. The code is a LIKE pattern, so % or _ in it act as wildcards and ASCII letters match
     * regardless of case. Example: a row with the same code dated earlier today throws
     * bill_resubmit_invalid; one dated yesterday is returned in the list.
     */
    public List<Delivery> checkReSubmit(Delivery delivery, User user) throws TTKException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<Delivery> delis = new ArrayList<Delivery>();
		
		String[] projection = {
				"_id",
				"userid",                               
				Entry.COLUMN_NAME_EMPLOYEE,       
				"billCode",  
				"date",  
				"uploadDate",  
				"uploaded",
				Entry.COLUMN_NAME_MONEY,
				Entry.COLUMN_NAME_WEIGHT,
				};        

        String selection = "billCode" + " like ?";
        String[] selectionArgs = { delivery.getBillCode() };

        Cursor cursor = null;
        try {
			cursor = db.query(
					Entry.TABLE_NAME,  // The table to query
					projection,               // The columns to return
					selection,                // The columns for the WHERE clause
					selectionArgs,            // The values for the WHERE clause
					null,                     // don't group the rows
					null,                     // don't filter by row groups
					null);
			
			if (cursor == null || cursor.getCount() == 0) {
				return delis;
			}
			if (!cursor.moveToFirst()) {
				return delis;
			}
			
			do {
				Delivery deli = getDelivery(cursor, user);
				delis.add(deli);
			} while (cursor.moveToNext());
			
			// the same bill code may not be submitted twice on the same day
			String currTime = UtilDate.getToday(System.currentTimeMillis());
			for (Delivery de : delis) {
				// Same-day is decided by comparing the UtilDate.getToday strings for now and for
				// the row's date.
				if (currTime.equals(UtilDate.getToday(de.getDate()))) {
					throw new TTKException(R.string.bill_resubmit_invalid); 
				}
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return delis;
	}
	
	/**
	 * Looks up by primary key; returns null when no row has this id.
	 */
	public Delivery getDelivery(User user, long id) throws TTKException {
        String selection = "_id" + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
		List<Delivery> deliverys = getDeliverys(user, selection, selectionArgs);
		if (deliverys.isEmpty()) {
			return null;
		} else {
			return deliverys.get(0);
		}
	}
	
	public List<Delivery> getDeliverys(User user, boolean uploaded, long day) throws TTKException {
        String selection = "uploaded" + " = ?" +" AND "+ "userid" + " = ?";
        
        // A positive day adds the window [day, day + DAY_IN_MILLIS): with day at midnight this
        // keeps rows dated from that midnight up to, not including, the next one. Zero or a
        // negative day drops the date filter.
        if(day > 0){
        	selection += " AND " + "date" + ">= " + Utility.getTime(day);
        	selection += " AND " + "date" + "< " + Utility.getTime(day + DateUtils.DAY_IN_MILLIS);
        	
        }
        String[] selectionArgs = { String.valueOf(Utility.dbBool2Int(uploaded)) ,  String.valueOf(user.getId())};
		return getDeliverys(user, selection, selectionArgs);
	}
	
	/**
	 * Shared query path for a caller-given selection. The projection order is what the cursor
	 * reader's indexes rely on. Returns an empty list, never null, when nothing matches.
	 */
	public List<Delivery> getDeliverys(User user, String selection, 
			String[] selectionArgs) throws TTKException {
		List<Delivery> deliverys = new ArrayList<Delivery>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
        		"_id",
        		"userid",                               
        		Entry.COLUMN_NAME_EMPLOYEE,       
        		"billCode",  
        		"date",  
        		"uploadDate",  
        		"uploaded",
        		Entry.COLUMN_NAME_MONEY,
        		Entry.COLUMN_NAME_WEIGHT,
        		};        

        Cursor cursor = null;
        try {
			cursor = db.query(
					Entry.TABLE_NAME,  // The table to query
					projection,               // The columns to return
					selection,                // The columns for the WHERE clause
					selectionArgs,            // The values for the WHERE clause
					null,                     // don't group the rows
					null,                     // don't filter by row groups
					null);
			
			if (cursor == null) {
				return deliverys;
			}
			if (!cursor.moveToFirst()) {
				return deliverys;
			}
			
			do {
				Delivery delivery = getDelivery(cursor, user);
				deliverys.add(delivery);
			} while (cursor.moveToNext());
			Log.i(TAG, "Local Delivery found for user:" + user
					+ ", count:" + deliverys.size());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return deliverys;
	}

    /**
     * Reads columns by position in projection order: 0 _id, 2 employee id, then 3 billCode through
     * 8 weitht. Column 1 (userid) is skipped and the given user is attached instead. Each row
     * costs one EmployeeDao lookup.
     */
    private Delivery getDelivery(Cursor cursor, User user) throws TTKException {
    	Delivery delivery = new Delivery();
		delivery.setId(cursor.getLong(0));
		delivery.setUser(user);
		long empId = cursor.getLong(2);
		Employee employee = dbHelper.getEmployeeDao().getEmployee(empId);
		delivery.setEmployee(employee);
		delivery.setBillCode(cursor.getString(3));
		delivery.setDate(Utility.parseTime(cursor.getString(4)));
		delivery.setUploadDate(Utility.parseTime(cursor.getString(5)));
		delivery.setUploaded(Utility.dbInt2Bool(cursor.getInt(6)));
		delivery.setMoney(cursor.getString(7));
		delivery.setWeight(cursor.getString(8));
		return delivery;
	}

	/**
	 * Same update as updateUpload for many rows in one transaction. An id that matches nothing is
	 * skipped and does not roll back the others.
	 */
	public void updateUploaded(List<Delivery> deliverys) throws TTKException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
        	db.beginTransaction();
        	for (Delivery delivery : deliverys) {
                // New value for one column
                ContentValues values = new ContentValues();
                values.put("uploaded", delivery.isUploaded());
                values.put("uploadDate", Utility.getTime(delivery.getUploadDate()));

                // Which row to update, based on the ID
                String selection = "_id" + " = ?";
                String[] selectionArgs = { String.valueOf(delivery.getId()) };

                db.update(
                		Entry.TABLE_NAME,
                		values,
                    selection,
                    selectionArgs);
			}

        	db.setTransactionSuccessful();
        	Log.i(TAG, "upload flag updated, count:" + deliverys.size());
        } finally {
        	db.endTransaction();
        }
	}

	public int getLocalCount(User user) {
		int count = 0;
		// A null user gives 0 without opening the database.
		if (user != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				String sql = "SELECT COUNT(*) FROM " + Entry.TABLE_NAME
						+ " WHERE " +
        			"userid" + " = ?"
        			+ " AND " + "uploaded" + " = ?";
				String[] selectionArgs = { 
						String.valueOf(user.getId()),
						String.valueOf(0),
						};// count unloaded only!
				cursor = db.rawQuery(sql, selectionArgs);
				// COUNT(*) always yields exactly one row, so moveToFirst is not checked.
				cursor.moveToFirst();
				count = cursor.getInt(0);
				Log.i(TAG, "Local Delivery count:" + count);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
	
	
	/**
	 * Counts uploaded rows of every user dated in [day, day + one day). Unlike getDeliverys, a day
	 * of 0 is not treated as no filter.
	 */
	public int getUploadedCount(long day) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*) FROM " + Entry.TABLE_NAME
					+ " WHERE " +
	    			"uploaded" + " = ? AND "
	    			+"(" + "date" + " >= ?"
	    			+" AND " + "date" + " < ?) ";
			String[] selectionArgs = { 
					String.valueOf(1),// only uploaded
					Utility.getTime(day),// >=time					
					Utility.getTime(day + DateUtils.DAY_IN_MILLIS),// <time					
					};
			cursor = db.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			Log.i(TAG, "uploaded delivery count:" + count);
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
