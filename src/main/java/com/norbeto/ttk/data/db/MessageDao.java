/*
 * Mirrors a message list in a local table, matching incoming messages to stored rows by the index_
 * column. A full sync marks every row old, saves each incoming message (which clears its old
 * flag), then deletes whatever is still marked old, so the table ends up holding exactly the
 * incoming messages. Existing rows keep their id and unread state across syncs. Rows are read back
 * by column position, following createProjection.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.message.Message;
import com.norbeto.ttk.model.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public final class MessageDao {
	private static final String TAG = "MessageDao";
	
	private DbHelper dbHelper;
	
	public MessageDao(DbHelper db) {
		dbHelper = db;
	}
	/**
	 * old is 1 during a sync for rows not yet matched by an incoming message, and 0 otherwise.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "message";
		public static final String COLUMN_NAME_INDEX = "index_";
		public static final String COLUMN_NAME_CONTENT = "content";
		public static final String COLUMN_NAME_DEADLINE = "deadline";
		public static final String COLUMN_NAME_UNREAD = "unread";
		public static final String COLUMN_NAME_OLD = "old";
		public static final String COLUMN_NAME_CREATE_TIME = "createTime";
		public static final String COLUMN_NAME_DEPARTMENT = "department";
	}
	
	private static final String SQL_CREATE_ENTRIES =
		    "CREATE TABLE " + Entry.TABLE_NAME + " (" +
		    Entry._ID + " INTEGER PRIMARY KEY," +
		    Entry.COLUMN_NAME_INDEX + " TEXT," +
		    Entry.COLUMN_NAME_CONTENT + " TEXT," +
		    Entry.COLUMN_NAME_DEADLINE + " TEXT," +
		    Entry.COLUMN_NAME_UNREAD + " INTEGER," +
		    Entry.COLUMN_NAME_CREATE_TIME + " TEXT," +
		    Entry.COLUMN_NAME_DEPARTMENT + " TEXT," +
		    Entry.COLUMN_NAME_OLD + " INTEGER )";
	
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}
	
	
	/**
	 * The order is required: marking all rows old must come before the saves, and removeOlds must
	 * come after them. An SQLException rolls back the whole sync and is rethrown as TTKException.
	 * An empty list deletes every stored message.
	 */
	public void update(List<Message> messages) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		try{
			db.beginTransaction();
			updateAllToOld(db);
			for(Message msg : messages) {
				addOrUpdate(msg);
			}
			removeOlds(db);
			db.setTransactionSuccessful();	
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		} finally {
			db.endTransaction();
		}
	}
	
	
	private void updateAllToOld(SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		// The Boolean is stored as 1, which removeOlds matches.
		contentValues.put(Entry.COLUMN_NAME_OLD, true);
		db.update(
				Entry.TABLE_NAME,
		        contentValues,
		        null,
		        null);
	}
	

	private void removeOlds(SQLiteDatabase db) {
		String sql =  "DELETE FROM " + Entry.TABLE_NAME + " WHERE " + Entry.COLUMN_NAME_OLD + " = ?";
		// The bound "1" compares equal to the stored integer 1 because the column has INTEGER
		// affinity.
		Object[] bindArgs = new Object[] { String.valueOf(1) };
		db.execSQL(sql,bindArgs);
	}
    
	/**
	 * An id of -1 marks a message not yet stored, which is then matched against stored rows by
	 * index. On a match it takes the stored id and unread state, so the row is updated rather than
	 * duplicated. For example, incoming index "A7" with id -1 and a stored row with id 5 and
	 * unread false gives msg id 5 and unread false, and row 5 is updated.
	 */
	public void addOrUpdate(Message msg) throws TTKException {
		long id = msg.getId();
		if(id == -1l) {
			Message msgOld = getMessage(msg);
			if(msgOld != null) {
				msg.setUnread(msgOld.isUnread());
				id = msgOld.getId();
				msg.setId(id);
			}
		}
		if(id == -1l) {
			add(msg);
		}
		else {
			update(msg);
		}
	}

	/**
	 * Always writes old as false, which is what keeps saved rows from being deleted by removeOlds
	 * during a sync.
	 */
	private ContentValues createContentValues(Message msg) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Entry.COLUMN_NAME_INDEX, msg.getIndex());
		contentValues.put(Entry.COLUMN_NAME_CONTENT, msg.getContent());
		contentValues.put(Entry.COLUMN_NAME_DEADLINE, Utility.getTime(msg.getDeadline()));
		contentValues.put(Entry.COLUMN_NAME_UNREAD, msg.isUnread());
		contentValues.put(Entry.COLUMN_NAME_CREATE_TIME, Utility.getTime(msg.getCreateTime()));
		contentValues.put(Entry.COLUMN_NAME_DEPARTMENT,msg.getDepartment());
		contentValues.put(Entry.COLUMN_NAME_OLD, false);
		return contentValues;
	}

	/**
	 * insertOrThrow raises SQLException on failure; on success the new row id is written back into
	 * the message.
	 */
	public void add(Message msg) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = createContentValues(msg);
		long newRowId;
		newRowId = db.insertOrThrow(
				Entry.TABLE_NAME,
				null,
		         values);
		msg.setId(newRowId);
	}
	
	/**
	 * Overwrites every column of the row with this id, including old and unread. An SQLException
	 * is rethrown as TTKException.
	 */
	public void update(Message msg) throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = createContentValues(msg);

			// Which row to update, based on the ID
			String selection = Entry._ID + " = ?";
			String[] selectionArgs = { String.valueOf(msg.getId()) };

			db.update(Entry.TABLE_NAME, values, selection,
					selectionArgs);
		} catch (SQLException e) {
			throw new TTKException("保存数据库失败");
		}
	}
	
	
	/**
	 * getMessage(Cursor) reads these columns by index, so the order here fixes the column
	 * positions.
	 */
	private String[] createProjection() {
		return new String[] { Entry._ID, Entry.COLUMN_NAME_INDEX,
				Entry.COLUMN_NAME_CONTENT, Entry.COLUMN_NAME_DEADLINE,
				Entry.COLUMN_NAME_UNREAD, Entry.COLUMN_NAME_CREATE_TIME,
				Entry.COLUMN_NAME_DEPARTMENT, Entry.COLUMN_NAME_OLD,
		};
	}
	
	/**
	 * Returns the first row whose index_ equals the message's index, or null when none does.
	 */
	private Message getMessage(Message msg) {
		String selection = Entry.COLUMN_NAME_INDEX + " = ?";
		String[] selectionArgs = { msg.getIndex() };
		List<Message> msgs = getMessages(selection, selectionArgs);
		return msgs == null || msgs.isEmpty() ? null : msgs.get(0);
	}
	
    public List<Message> getMessages() {
    	return getMessages(null,null);
    }
    
	private List<Message> getMessages(String selection,String[] selectionArgs) {
		List<Message> msgs = new ArrayList<Message>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;

		try {
			c = db.query(
			Entry.TABLE_NAME,  // The table to query
			createProjection(),                             // The columns to return
			selection,                                // The columns for the WHERE clause
			selectionArgs,                            // The values for the WHERE clause
			null,                                     // don't group the rows
			null,                                     // don't filter by row groups
			null                                 // The sort order
			);
			if(c == null)
				return msgs;
			if (!c.moveToFirst()) {
		      	return msgs;
		   }
		   do {
			   	Message msg = getMessage(c);
			   	msgs.add(msg);
		   } while(c.moveToNext());
		} finally {
			if (c != null) {
		      	c.close();
		   }
		}
		return msgs;
	}

	/**
	 * A TTKException from parseTime is swallowed. If the deadline fails to parse, unread and
	 * createTime are left unset as well, while id, index, content and department are still filled.
	 * Column 7 (old) is not read.
	 */
	private Message getMessage(Cursor c) {
		Message result = new Message();
		result.setId(c.getLong(0));
		result.setIndex(c.getString(1));
		result.setContent(c.getString(2));
		try {
			result.setDeadline(Utility.parseTime(c.getString(3)));
			result.setUnread(Utility.dbInt2Bool(c.getInt(4)));
			result.setCreateTime(Utility.parseTime(c.getString(5)));
		} catch (TTKException e) {
		}
		result.setDepartment(c.getString(6));
		return result;
	}
}
