/*
 * Stores parcel receipts in a local SQLite table and reads them back for one user, tracking
 * whether each receipt has been uploaded and when. Writes go through createContentValues, and
 * reads go through one projection whose column order getReceipt(Cursor) depends on. Batch inserts
 * and upload-flag updates each run in a single transaction, so a failure rolls back the whole
 * batch and is rethrown as TTKException. Rows not yet uploaded can be deleted one by one, and they
 * are purged after a week whenever a batch is added. Count queries take a one-day window or a date
 * range and compare the stored date text.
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
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.history.DateCount;
import com.norbeto.ttk.model.receipt.Receipt;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public final class ReceiptDao {

	/**
	 * Inherits _ID and the user, bill code, date, upload date and uploaded column names from
	 * BillEntry, and adds the notification flags, phones and goods type.
	 */
	public abstract static class Entry extends BillEntry {
		public static final String TABLE_NAME = "receipt";
		// 是否通知短信：签收提醒
		public static final String COLUMN_NAME_NOTIFY_SIGN = "notifySign";
		// 是否通知短信：发件异常人代收葵件提醒
		public static final String COLUMN_NAME_NOTIFY_SEND_EXCEPT = "notifySendReceipt";
		// 是否通知短信：派件提醒
		public static final String COLUMN_NAME_NOTIFY_DELIVERY = "notifyDelivery";
		// 是否通知短信：派件异常人代收葵件提醒
		public static final String COLUMN_NAME_NOTIFY_DELIVERY_EXCEPT = "notifyDeliveryReceipt";
		// 发货人手机号,可无
		public static final String COLUMN_NAME_SENDER_PHONE = "senderPhone";
		// 收货人手机号,可无
		public static final String COLUMN_NAME_RECEIVER_PHONE = "receiverPhone";
		// 货物标识（GoodType枚举实例）
		public static final String COLUMN_NAME_GOODS_TYPE = "goodtype";
	}

	private static final String TAG = "ReceiptDao";

	/**
	 * Booleans are stored as INTEGER 0/1, and dates as TEXT produced by Utility.getTime, so every
	 * date filter below is a text comparison.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ Entry.TABLE_NAME + " (" + Entry._ID + " INTEGER PRIMARY KEY,"
			+ Entry.COLUMN_NAME_USER + " INTEGER,"
			+ Entry.COLUMN_NAME_BILL_CODE + " TEXT,"
			+ Entry.COLUMN_NAME_NOTIFY_SIGN + " INTEGER,"
			+ Entry.COLUMN_NAME_NOTIFY_SEND_EXCEPT + " INTEGER,"
			+ Entry.COLUMN_NAME_NOTIFY_DELIVERY + " INTEGER,"
			+ Entry.COLUMN_NAME_NOTIFY_DELIVERY_EXCEPT + " INTEGER,"
			+ Entry.COLUMN_NAME_SENDER_PHONE + " TEXT,"
			+ Entry.COLUMN_NAME_RECEIVER_PHONE + " TEXT,"
			+ Entry.COLUMN_NAME_GOODS_TYPE + " TEXT,"
			+ Entry.COLUMN_NAME_DATE + " TEXT,"
			+ Entry.COLUMN_NAME_DATE_UPLoad + " TEXT,"
			+ Entry.COLUMN_NAME_UPLOADED + " INTEGER,"
			+ "FOREIGN KEY(" + Entry.COLUMN_NAME_USER + ") REFERENCES "
			+ UserDBDao.Entry.TABLE_NAME + "(" + Entry._ID + ")" + " )";

	private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ Entry.TABLE_NAME;
	
	private static final String SQL_DELETE_ALL = "DELETE FROM " +  Entry.TABLE_NAME;
	
	private DbHelper dbHelper;

	public ReceiptDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Runs only the CREATE statement, so it fails if the table already exists.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}


	/**
	 * Needs a non-null user and goods type on the receipt, or the getId and getValue calls throw
	 * NullPointerException.
	 */
	private ContentValues createContentValues(Receipt receipt) {
		ContentValues values = new ContentValues();
		values.put(Entry.COLUMN_NAME_USER, receipt.getUser().getId());
		values.put(Entry.COLUMN_NAME_BILL_CODE, receipt.getBillCode());
		values.put(Entry.COLUMN_NAME_NOTIFY_SIGN, receipt.isNotifySign());
		values.put(Entry.COLUMN_NAME_NOTIFY_SEND_EXCEPT, receipt.isNotifySendExcept());
		values.put(Entry.COLUMN_NAME_NOTIFY_DELIVERY, receipt.isNotifyDelivery());
		values.put(Entry.COLUMN_NAME_NOTIFY_DELIVERY_EXCEPT, receipt.isNotifyDeliveryExcept());

		values.put(Entry.COLUMN_NAME_SENDER_PHONE, receipt.getSenderPhone());
		values.put(Entry.COLUMN_NAME_RECEIVER_PHONE, receipt.getReceiverPhone());

		values.put(Entry.COLUMN_NAME_GOODS_TYPE, receipt.getGoodType().getValue());
		values.put(Entry.COLUMN_NAME_DATE, Utility.getTime(receipt.getDate()));
		values.put(Entry.COLUMN_NAME_DATE_UPLoad, Utility.getTime(receipt.getUploadDate()));
		values.put(Entry.COLUMN_NAME_UPLOADED, receipt.isUploaded());
		return values;
	}
	
	/**
	 * Unlike the list version, this neither purges old rows nor wraps a SQLException thrown by
	 * insertOrThrow.
	 */
	public void add(Receipt receipt) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		add(receipt, db);		
	}

	private void add(Receipt receipt,SQLiteDatabase db){
		ContentValues values = createContentValues(receipt);
		// The new row id is written back into the receipt so that delete and updateUploaded can
		// find this row later.
		long newRowId = db.insertOrThrow(Entry.TABLE_NAME, null, values);
		receipt.setId(newRowId);
	}
	
	/**
	 * If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
	 * every insert and the purge together.
	 */
	public void add(List<Receipt> receipts) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (Receipt receipt : receipts) {
				add(receipt,db);
			}
			// The purge runs inside the same transaction, so it commits or rolls back with the
			// inserts.
			deleteOld(db);
			db.setTransactionSuccessful();
			Log.i(TAG, "New Local Receipt added, count:"+receipts.size());
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清除一个星期前未上传的订单
	 */
	private void deleteOld(SQLiteDatabase db){		
		// Only rows still not uploaded (0) are removed, when their date text sorts before the text
		// Utility.getTimeStringWeekAgo returns.
		String whereClause = Entry.COLUMN_NAME_DATE + " < ? AND " + Entry.COLUMN_NAME_UPLOADED + " = ?";
		String[] whereArgs = {Utility.getTimeStringWeekAgo(),String.valueOf(0)};
		int deleteCount = db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
		if(deleteCount!=0){
			Log.i(TAG, "Old Receipts removed, count:"+deleteCount);
		}
	}
	
	/**
	 * 删除未上传葵件
	 */
	public boolean delete(Receipt receipt){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// An uploaded row is never deleted here, so false means either the id is missing or the
		// receipt was already uploaded.
		String whereClause =  Entry._ID + " = ? AND "+Entry.COLUMN_NAME_UPLOADED+" = ?";
		String[] whereArgs = {String.valueOf(receipt.getId()),String.valueOf(0)};
		int deleteCount = db.delete(Entry.TABLE_NAME, whereClause, whereArgs);
		return deleteCount != 0;
	}
	
	/**
	 * 查询葵件
	 */
	public Receipt getReceipt(User user,long id) throws TTKException{
		// Matches on id alone and does not check the user column; the given user is only attached
		// to the result. Returns null when there is no such row.
		String selection = Entry._ID + " = ?";
		String[] selectionArgs = {String.valueOf(id)};
		List<Receipt> receipts = getReceipts(user,selection,selectionArgs);
		return receipts.isEmpty()?null:receipts.get(0);
	}

	
	
	public List<Receipt> getReceipts(User user,boolean uploaded, long day)
			throws TTKException {
		// When day > 0, rows are limited to the window [day, day + DAY_IN_MILLIS). For example, a
		// midnight timestamp selects that calendar day. When day is 0 or less, every date is
		// included.
		String selection = Entry.COLUMN_NAME_UPLOADED + " = ?" + " AND "+ Entry.COLUMN_NAME_USER + " = ?";
		if (day > 0) {
			selection = selection + " AND "+ Entry.COLUMN_NAME_DATE + ">= " + Utility.getTime(day);
			selection = selection + " AND "+ Entry.COLUMN_NAME_DATE + "< " + Utility.getTime(day + DateUtils.DAY_IN_MILLIS);
		}
		// The argument order must match the placeholder order: the uploaded flag first, then the
		// user id.
		String[] selectionArgs = { String.valueOf(Utility.dbBool2Int(uploaded)),String.valueOf(user.getId())};
		return getReceipts(user,selection, selectionArgs);
	}

	public List<Receipt> getReceipts(User user,String selection, String[] selectionArgs)
			throws TTKException {

		// An empty list, never null, is returned when nothing matches.
		List<Receipt> receipts = new ArrayList<Receipt>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The order of this array fixes the indices 0 to 12 that getReceipt(Cursor) reads.
		String[] projection = { Entry._ID, Entry.COLUMN_NAME_USER,
				Entry.COLUMN_NAME_BILL_CODE,
				Entry.COLUMN_NAME_NOTIFY_SIGN, 
				Entry.COLUMN_NAME_NOTIFY_SEND_EXCEPT,
				Entry.COLUMN_NAME_NOTIFY_DELIVERY, 
				Entry.COLUMN_NAME_NOTIFY_DELIVERY_EXCEPT,
				Entry.COLUMN_NAME_SENDER_PHONE, 
				Entry.COLUMN_NAME_RECEIVER_PHONE, 
				Entry.COLUMN_NAME_GOODS_TYPE,
				Entry.COLUMN_NAME_DATE, 
				Entry.COLUMN_NAME_DATE_UPLoad,
				Entry.COLUMN_NAME_UPLOADED, };
		Cursor cursor = null;
		try {
			cursor = db.query(Entry.TABLE_NAME, projection, selection,
					selectionArgs, null, null, null);

			if (cursor == null) {
				return receipts;
			}
			if (cursor.moveToFirst()) {
				do {
					Receipt receipt = getReceipt(cursor,user);
					receipts.add(receipt);
				} while (cursor.moveToNext());
				Log.i(TAG, "Local Receipt found for user:"+user+", count:"+receipts.size());

			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return receipts;
	}

	/**
	 * Reads by fixed index. Index 1, the stored user id, is skipped because the caller's User
	 * object is attached instead.
	 */
	private Receipt getReceipt(Cursor cursor,User user) throws TTKException {
		Receipt receipt = new Receipt();
		receipt.setId(cursor.getLong(0));
		receipt.setUser(user);
		receipt.setBillCode(cursor.getString(2));

		receipt.setNotifySign(Utility.dbInt2Bool(cursor.getInt(3)));
		receipt.setNotifySendExcept(Utility.dbInt2Bool(cursor.getInt(4)));

		receipt.setNotifyDelivery(Utility.dbInt2Bool(cursor.getInt(5)));
		receipt.setNotifyDeliveryExcept(Utility.dbInt2Bool(cursor.getInt(6)));

		receipt.setSenderPhone(cursor.getString(7));
		receipt.setReceiverPhone(cursor.getString(8));
		
		// Reverses the getValue string that createContentValues stored.
		receipt.setGoodType(GoodType.fromValue(cursor.getString(9)));
		
		receipt.setDate(Utility.parseTime(cursor.getString(10)));
		receipt.setUploadDate(Utility.parseTime(cursor.getString(11)));
		receipt.setUploaded(Utility.dbInt2Bool(cursor.getInt(12)));

		return receipt;
	}

	/**
	 * Changes only the uploaded flag and the upload date of each id. An id with no row makes
	 * update affect nothing, and that result is ignored.
	 */
	public void updateUploaded(List<Receipt> receipts)
			throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			
			for (Receipt receipt:receipts) {
				ContentValues values = new ContentValues();
				values.put(Entry.COLUMN_NAME_UPLOADED, receipt.isUploaded());
				values.put(Entry.COLUMN_NAME_DATE_UPLoad, Utility.getTime(receipt.getUploadDate()));
				String whereClause = Entry._ID + " = ?";
				String[] whereArgs = { String.valueOf(receipt.getId()) };

				db.update(Entry.TABLE_NAME, values, whereClause, whereArgs);
			}
			
			db.setTransactionSuccessful();
			Log.i(TAG, "upload flag updated, count:"+receipts.size());

		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Throws when any row's bill code matches under SQL LIKE, so % or _ in the code act as
	 * wildcards and ASCII case is ignored. Returns normally when there is no match.
	 */
	public void checkReSubmit(Receipt receipt)
			throws TTKException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] projection = { Entry._ID };
		String selection = Entry.COLUMN_NAME_BILL_CODE + " like ?";
		String[] selectionArgs = { receipt.getBillCode() };
		Cursor cursor = null;
		try {
			cursor = db.query(Entry.TABLE_NAME, projection, selection,
					selectionArgs, null, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				return;
			}
			throw new TTKException(R.string.bill_resubmit_invalid);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	/**
	 * 本地未上传订单数
	 */
	public int getLocalCount(User user) {
		int count = 0;
		// A null user gives 0 without opening the database.
		if (user != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT COUNT(*) FROM "
						+ Entry.TABLE_NAME + " WHERE "
						+ Entry.COLUMN_NAME_USER + " = ?" + " AND "
						+ Entry.COLUMN_NAME_UPLOADED + " = ?",
						new String[] {
								String.valueOf(user.getId()),
								String.valueOf(0) });
				// COUNT(*) always yields exactly one row, so moveToFirst succeeds and reading
				// column 0 is valid.
				cursor.moveToFirst();
				count = cursor.getInt(0);
				Log.i(TAG, "Local Receipt count:"+count);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
	
	/**
	 * 已上传葵件数量
	 */
	public int getUploadedCount(long day){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		int count = 0;
		try {
			// Counts uploaded rows (1) of every user whose date falls in [day, day + one day).
			cursor = db.rawQuery("SELECT COUNT(*) FROM "
					+ Entry.TABLE_NAME + " WHERE "
					+ Entry.COLUMN_NAME_UPLOADED + " = ?" + " AND "
					+ Entry.COLUMN_NAME_DATE+" >= ?" + " AND "
					+ Entry.COLUMN_NAME_DATE+" < ? ",
					new String[]{String.valueOf(1),
						    Utility.getTime(day),
							Utility.getTime(day + DateUtils.DAY_IN_MILLIS) });
			cursor.moveToFirst();
			count = cursor.getInt(0);
			Log.i(TAG, "uploaded receipt count:"+count);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
		
	}
	
	/**
	 * 按日期统计订单
	 */
	public List<DateCount> queryCount(long startDay,long endDay) throws TTKException{
		List<DateCount> dateCounts = new ArrayList<DateCount>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Groups on the first eight characters of the date text and counts uploaded and
			// non-uploaded rows alike. The end bound is inclusive here, unlike the half-open day
			// windows above.
			cursor = db.rawQuery("SELECT substr("+Entry.COLUMN_NAME_DATE+", 1, 8), COUNT(*) FROM "
					+ Entry.TABLE_NAME + " WHERE "
					+ Entry.COLUMN_NAME_DATE+" >= ?" + " AND "
					+ Entry.COLUMN_NAME_DATE+" <= ?"
					+ " GROUP BY 1",
					new String[]{
						    Utility.getTime(startDay),
							Utility.getTime(endDay)});
			if(cursor == null){
				return dateCounts;
			}
			if(cursor.moveToFirst()){
				do{
					DateCount dateCount = new DateCount();
					// Utility.parseDate turns the eight-character group key back into a date.
					dateCount.date = Utility.parseDate(cursor.getString(0));
					dateCount.count = cursor.getInt(1);
					dateCounts.add(dateCount);
				}while(cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dateCounts;
	}
}
