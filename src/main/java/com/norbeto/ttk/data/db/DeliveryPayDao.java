/*
 * Keeps a local copy of delivery payments, one row per bill code with its money, which
 * update(List) replaces as a whole. That method marks every row old, saves each incoming payment
 * through addOrUpdate, which matches by id or bill code and clears the old flag, then deletes
 * whatever is still old. All three steps run in one transaction. Readers get the current set from
 * getDeliveryPays() or one row by id.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.delivery.DeliveryPay;

import java.util.ArrayList;
import java.util.List;

public final class DeliveryPayDao {
	/* Inner class that defines the table contents */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "DeliveryPay";
		
		public static final String COLUMN_NAME_BILLCODE   = "billCode";
		public static final String COLUMN_NAME_MONEY    = "money";
		
		/**
		 * 1 while a replacement is running for rows not yet saved again; 0 for rows in the current
		 * set.
		 */
		public static final String COLUMN_NAME_OLD    = "old";
	}

	private static final String TAG = "DeliveryPayDao";

	/*
	 *  Fields
	 */
	private DbHelper dbHelper;

	/*
	 * Constructors
	 */
	public DeliveryPayDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/*
	 * SQL statements
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + Entry.TABLE_NAME + " ("
					+ Entry._ID               + " INTEGER PRIMARY KEY,"
					+ Entry.COLUMN_NAME_BILLCODE + " TEXT,"
					+ Entry.COLUMN_NAME_MONEY + " TEXT,"
					+ Entry.COLUMN_NAME_OLD          + " INTEGER"
					+ " )";    
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}
	
	/**
	 * Example: with A and B stored and [B, C] incoming, both become old, B is found by bill code
	 * and rewritten with old = 0, C is inserted, and A is deleted, leaving B and C. addOrUpdate
	 * reopens the database through the helper, which returns the same open instance, so its writes
	 * join this transaction. An SQLException rolls it all back and is rethrown as TTKException.
	 */
	public void update(List<DeliveryPay> deliveryPays) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			//set all to old
			updateAllToOld(db);
			
			//add or update
			for (DeliveryPay deliveryPay : deliveryPays) {
				addOrUpdate(deliveryPay);
			}
			
			//del olds
			removeOlds(db);
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
		
	}

	private void updateAllToOld(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		// Stored as 1, which removeOlds matches with "1".
		values.put(Entry.COLUMN_NAME_OLD, true);
		db.update(Entry.TABLE_NAME, values, null, null);
	}

	private void removeOlds(SQLiteDatabase db) {
		String sql = "DELETE FROM " + Entry.TABLE_NAME + " WHERE "
				+ Entry.COLUMN_NAME_OLD + " = ?";
		String[] selectionArgs = { String.valueOf(1) };
        db.execSQL(sql, selectionArgs);
	}

	
	
	public void addOrUpdate(DeliveryPay deliveryPay) throws TTKException {
		long id = deliveryPay.getId();
		// An id of -1 counts as not yet stored. The bill-code lookup then adopts an existing row's
		// id, so the same code is updated rather than inserted twice. When several rows share a
		// code, the first one returned is used.
		if (id == -1L) {
			//try to load by bill code
			DeliveryPay deliveryPayOld = getDeliveryPay(deliveryPay);
			if (deliveryPayOld != null) {
				id = deliveryPayOld.getId();
				deliveryPay.setId(id);
			}
		}

		if (id == -1L) {
			add(deliveryPay);
		} else {
			update(deliveryPay);
		}
		
	}

	
	private ContentValues createContentValues(DeliveryPay deliveryPay) {
		ContentValues values = new ContentValues();    		
		values.put(Entry.COLUMN_NAME_BILLCODE, deliveryPay.getBillCode());
		values.put(Entry.COLUMN_NAME_MONEY, deliveryPay.getMoney());
		// Always 0, which is what keeps a saved row out of removeOlds.
		values.put(Entry.COLUMN_NAME_OLD, false);
		return values;
	}
	
	
	/**
	 * Called directly, this inserts outside any transaction. insertOrThrow lets a failure escape
	 * as SQLException instead of returning -1.
	 */
	public void add(DeliveryPay deliveryPay) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = createContentValues(deliveryPay);
		// Insert the new row
		long newRowId = db.insertOrThrow(Entry.TABLE_NAME, null, values);
		deliveryPay.setId(newRowId);
	}

	/**
	 * Rewrites the bill code, money and old flag of the row with this id. No matching row means no
	 * change and no error.
	 */
	public void update(DeliveryPay deliveryPay) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = createContentValues(deliveryPay);
			// Which row to update, based on the ID
			String selection = Entry._ID + " = ?";
			String[] selectionArgs = { String.valueOf(deliveryPay.getId()) };

			db.update(
					Entry.TABLE_NAME,
					values,
					selection,
					selectionArgs);
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		}
	}

	private String[] createProjection() {
		String[] projection = {
				Entry._ID,
				Entry.COLUMN_NAME_BILLCODE,				
				Entry.COLUMN_NAME_MONEY,
				Entry.COLUMN_NAME_OLD
		};

		return projection;
	}
	
	/**
	 * Check Duplicated
	 * @param deliveryPay
	 * @return
	 */
	private DeliveryPay getDeliveryPay(DeliveryPay deliveryPay) {
		// Exact equality on the bill code, unlike the LIKE match in DeliveryDao.checkReSubmit.
		String selection = Entry.COLUMN_NAME_BILLCODE + " = ?";
		String[] selectionArgs = { deliveryPay.getBillCode() };
		List<DeliveryPay> deliveryPays = getDeliveryPays(selection, selectionArgs);
		return deliveryPays!=null && !deliveryPays.isEmpty() ? deliveryPays.get(0):null;
	}

	public DeliveryPay getDeliveryPay(long empId) {
		String selection = Entry._ID + " = ?";
		String[] selectionArgs = { String.valueOf(empId) };
		List<DeliveryPay> deliveryPays = getDeliveryPays(selection, selectionArgs);
		return deliveryPays!=null && !deliveryPays.isEmpty() ? deliveryPays.get(0):null;
	}

	// get all current deliveryPays
	public List<DeliveryPay> getDeliveryPays() {
        // Only rows left at old = 0 by the last save.
        String selection = Entry.COLUMN_NAME_OLD + " = ?";
        String[] selectionArgs = { String.valueOf(0) };
		return getDeliveryPays(selection, selectionArgs);
	}
	
	private List<DeliveryPay> getDeliveryPays(String selection,
			String[] selectionArgs) {
		List<DeliveryPay> deliveryPays = new ArrayList<DeliveryPay>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = createProjection();        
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
				return deliveryPays;
			}
			if (!cursor.moveToFirst()) {
				return deliveryPays;
			}

			do {
				DeliveryPay deliveryPay = getDeliveryPay(cursor);
				deliveryPays.add(deliveryPay);
			} while (cursor.moveToNext());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return deliveryPays;
	}
	
	private DeliveryPay getDeliveryPay(Cursor cursor) {
		DeliveryPay deliveryPay = new DeliveryPay();
		// Indexes follow createProjection. The old column at index 3 is fetched but not copied
		// into the DeliveryPay.
		deliveryPay.setId(cursor.getLong(0));
		
		deliveryPay.setBillCode(cursor.getString(1));
		deliveryPay.setMoney(cursor.getString(2));
		return deliveryPay;
	}

}
