/*
 * Stores downloaded bill-number header ranges in the billHeader table and checks a bill code
 * against them. update replaces the whole table in one transaction. checkValid throws
 * bill_header_invalid when no range covers the code. Both use the DbHelper passed to the
 * constructor.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.R;
import com.norbeto.ttk.data.download.BillHeader;
import com.norbeto.ttk.model.TTKException;

import java.util.List;

/**
 * 运单头Dao类.
 */
public final class BillHeaderDao {
    private DbHelper dbHelper;

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME +
            " (" + Entry._ID + " INTEGER PRIMARY KEY," +
            Entry.COLUMN_NAME_START + " TEXT," +
            Entry.COLUMN_NAME_END + " TEXT" + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

    private static final String SQL_DELETE_ALL =
            "DELETE FROM " + Entry.TABLE_NAME;

    public BillHeaderDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * No IF NOT EXISTS, so this throws SQLException when the table already exists.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * 更新运单头表.
     *
     * @param billHeaders 最终运单头.
     * @throws TTKException 保存数据库失败.
     */
    public void update(List<BillHeader> billHeaders) throws TTKException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Shares the transaction with the inserts, so a failed insert leaves the old ranges in
            // place. An empty list clears the table.
            db.execSQL(SQL_DELETE_ALL);

            for (BillHeader billHeader : billHeaders) {
                ContentValues values = new ContentValues();
                values.put(Entry.COLUMN_NAME_START, billHeader.getStart());
                values.put(Entry.COLUMN_NAME_END, billHeader.getEnd());

                db.insertOrThrow(Entry.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The SQLException detail is not passed on; callers see only the fixed message.
            throw new TTKException("保存数据库失败");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 运单头是否有效
     * @param billCode 运单号
     * @throws TTKException
     */
    public void checkValid(String billCode)  throws TTKException{
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                Entry._ID
        };

        // Bounds are TEXT and the code binds as a string, so the comparison is textual. With start
        // 5000 and end 5999, 5100 passes and 6000 fails. Codes of the same length as the bounds
        // order as numbers would.
        String selection = Entry.COLUMN_NAME_START + " <= ?" + " AND " +
                Entry.COLUMN_NAME_END + " >= ?";
        String[] selectionArgs = {
                billCode,
                billCode
        };

        Cursor cursor = null;

        try {
            cursor = db.query(
                    Entry.TABLE_NAME,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // One covering range is enough; overlapping ranges make no difference.
            if (null == cursor || 0 == cursor.getCount()) {
                throw new TTKException(R.string.bill_header_invalid);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 运单头实体.
     */
    private static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "billHeader";

        // 起始单号
        public static final String COLUMN_NAME_START = "start";
        // 结束单号
        public static final String COLUMN_NAME_END = "end";
    }
}
