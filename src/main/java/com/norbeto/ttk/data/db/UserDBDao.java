/*
 * Stores the current User in a local SQLite table, with one column per User field plus the _ID
 * key. getUser reads the first row, or returns null when the table is empty. addOrUpdate chooses
 * between insert and update from the id, where -1 marks a user not yet stored. Because an unsaved
 * user takes over the id of any stored row, saving through addOrUpdate keeps the table to a single
 * row.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;

public final class UserDBDao implements UserDao{
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + " ("
			+ Entry._ID + " INTEGER PRIMARY KEY," + Entry.COLUMN_NAME_SITE_NAME
			+ " TEXT," + Entry.COLUMN_NAME_SITE_CODE + " TEXT," + Entry.COLUMN_NAME_EMP_NAME + " TEXT," + Entry.COLUMN_NAME_EMP_CODE + " TEXT,"
			+ Entry.COLUMN_NAME_PASSWORD + " TEXT," + Entry.COLUMN_NAME_PHONE + " TEXT," + Entry.COLUMN_NAME_BELONG_SITE + " TEXT," + Entry.COLUMN_NAME_BELONG_ROLES + " TEXT,"
			+ Entry.COLUMN_NAME_BELONG_TRANSCENTER + " TEXT," + Entry.COLUMN_NAME_BELONG_CANTRANS + " TEXT," + Entry.COLUMN_NAME_CITY + " TEXT," + Entry.COLUMN_NAME_PICTURE1 + " TEXT )";
	
	/** The helper that created, and manages, the database. */
	private DbHelper dbHelper;

	public UserDBDao(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	/** Called when the database is created for the first time. */
	public void onCreate(SQLiteDatabase db) {
		// Called with the database the helper is creating. The table has 13 columns, the same set
		// and order that the getUser projection uses.
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	public User getUser() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] projection = { 
			Entry._ID, 
			Entry.COLUMN_NAME_SITE_NAME, 
			Entry.COLUMN_NAME_SITE_CODE,
			Entry.COLUMN_NAME_EMP_NAME,
			Entry.COLUMN_NAME_EMP_CODE,
			Entry.COLUMN_NAME_PASSWORD,
			Entry.COLUMN_NAME_PHONE,
			Entry.COLUMN_NAME_BELONG_SITE,
			Entry.COLUMN_NAME_BELONG_ROLES,
			Entry.COLUMN_NAME_BELONG_TRANSCENTER,
			Entry.COLUMN_NAME_BELONG_CANTRANS,
			Entry.COLUMN_NAME_CITY,
			Entry.COLUMN_NAME_PICTURE1
		};

		Cursor cursor = null;
		try {
			// There is no selection or ORDER BY, so if more than one row exists, only the first
			// one SQLite returns is used.
			cursor = db.query(Entry.TABLE_NAME, projection,
					null, null, null, null, null);
			if(cursor == null) {
				return null;
			}
			// An empty table gives null, which addOrUpdate treats as no stored user.
			if(cursor != null && !cursor.moveToFirst()) {
				return null;
			}
			return getUser(cursor);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	private User getUser(Cursor cursor) {
		// Indices 0 to 12 follow the projection order above, so adding or moving a column means
		// changing both together.
		User user = new User();
		user.setId(cursor.getLong(0));
		user.setSiteName(cursor.getString(1));
		user.setSiteCode(cursor.getString(2));
		user.setEmpName(cursor.getString(3));
		user.setEmpCode(cursor.getString(4));
		user.setPassword(cursor.getString(5));
		user.setPhone(cursor.getString(6));
		user.setBelongsite(cursor.getString(7));
		user.setRoles(cursor.getString(8));
		user.setTranscenter(cursor.getString(9));
		user.setCantrans(cursor.getString(10));
		user.setCity(cursor.getString(11));
		user.setPicture1(cursor.getString(12));

		return user;
	}
	
	/**
	 * _ID is left out, so an insert lets SQLite assign the key and an update never changes it.
	 */
	private ContentValues createContentValues(User user) {
		ContentValues values = new ContentValues();
		values.put(Entry.COLUMN_NAME_SITE_NAME, user.getSiteName());
		values.put(Entry.COLUMN_NAME_SITE_CODE, user.getSiteCode());
		values.put(Entry.COLUMN_NAME_EMP_NAME, user.getEmpName());
		values.put(Entry.COLUMN_NAME_EMP_CODE, user.getEmpCode());
		values.put(Entry.COLUMN_NAME_PASSWORD, user.getPassword());
		values.put(Entry.COLUMN_NAME_PHONE, user.getPhone());
		values.put(Entry.COLUMN_NAME_BELONG_SITE, user.getBelongsite());
		values.put(Entry.COLUMN_NAME_BELONG_ROLES, user.getRoles());
		values.put(Entry.COLUMN_NAME_BELONG_TRANSCENTER, user.getTranscenter());
		values.put(Entry.COLUMN_NAME_BELONG_CANTRANS, user.getCantrans());
		values.put(Entry.COLUMN_NAME_CITY, user.getCity());
		values.put(Entry.COLUMN_NAME_PICTURE1, user.getPicture1());
		return values;		
	}

	private void add(User user) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			ContentValues values = createContentValues(user);
			// insertOrThrow raises SQLException on failure instead of returning -1, so the id set
			// on the user is a real row id.
			long newRowId = db.insertOrThrow(Entry.TABLE_NAME, null, values);
			user.setId(newRowId);
		}catch(SQLException e) {
			throw new TTKException("保存数据库失败");
		}
	}
	
	private void update(User user) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		try {
			ContentValues values = createContentValues(user);
			String selection = Entry._ID + " = ?";
			// The row is matched by the user's id. If no row has that id, nothing changes and no
			// exception is raised.
			String[] selectionArgs = { String.valueOf(user.getId()) };

			db.update(Entry.TABLE_NAME, values, selection, selectionArgs);
		}catch(SQLException e) {
			throw new TTKException("保存数据库失败");
		}
	}

	public void addOrUpdate(User user)  throws TTKException {	
		long id = user.getId();
		// Example: a user with id -1 and a stored row with id 3 gets id 3, and row 3 is
		// overwritten. With an empty table the id stays -1, the user is inserted, and its id is
		// then set to the new row id.
		if(id == -1) {
			// No id yet: reuse the id of the stored user, if any
			User userOld = getUser();
			if(userOld != null) {
				id = userOld.getId();
				user.setId(id);
			}
		}

		if(id == -1) {
			add(user);
		}else {
			update(user);
		}		
	}

	/**
	 * Table and column names; _ID is inherited from BaseColumns.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "user";
		public static final String COLUMN_NAME_SITE_NAME = "siteName";
		public static final String COLUMN_NAME_SITE_CODE = "siteCode";
		public static final String COLUMN_NAME_EMP_NAME = "empName";	
		public static final String COLUMN_NAME_EMP_CODE = "empCode";
		public static final String COLUMN_NAME_PASSWORD = "password";
		public static final String COLUMN_NAME_PHONE = "phone";
		public static final String COLUMN_NAME_BELONG_SITE = "belongsite";
		public static final String COLUMN_NAME_BELONG_ROLES = "Roles";
		public static final String COLUMN_NAME_BELONG_TRANSCENTER = "Transcenter";
		public static final String COLUMN_NAME_BELONG_CANTRANS = "Cantrans";
		public static final String COLUMN_NAME_CITY = "city";	
		public static final String COLUMN_NAME_PICTURE1 = "picture1";
	}
}
