/*
 * Holds the downloaded bill-code-to-type list in the billExt table and uses it to accept or reject
 * a bill code. update replaces all rows in one transaction. checkValid looks up the code and maps
 * its type to a TTKException carrying a type-specific string resource. Both get their database
 * from the DbHelper passed to the constructor.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.R;
import com.norbeto.ttk.data.download.BillExt;
import com.norbeto.ttk.model.TTKException;

import java.util.List;

/**
 * 合同运单扩展Dao类.
 */
public final class BillExtDao {
    private DbHelper dbHelper;

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME +
            " (" + Entry._ID + " INTEGER PRIMARY KEY," +
            Entry.COLUMN_NAME_BILL_CODE + " TEXT," +
            Entry.COLUMN_NAME_TYPE + " TEXT" + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

    private static final String SQL_DELETE_ALL =
            "DELETE FROM " + Entry.TABLE_NAME;

    public BillExtDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * CREATE TABLE without IF NOT EXISTS, so it throws on an existing table.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * 更新合同运单扩展表.
     *
     * @param billExts 最终合同运单扩展.
     * @throws TTKException 保存数据库失败.
     */
    public void update(List<BillExt> billExts) throws TTKException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Deleting in the same transaction as the inserts means a failed insert restores the
            // previous rows. An empty list leaves the table empty.
            db.execSQL(SQL_DELETE_ALL);

            for (BillExt billExt : billExts) {
                ContentValues values = new ContentValues();
                values.put(Entry.COLUMN_NAME_BILL_CODE, billExt.getBillCode());
                values.put(Entry.COLUMN_NAME_TYPE, billExt.getType());

                // insertOrThrow raises SQLException, which the catch below turns into
                // TTKException.
                db.insertOrThrow(Entry.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new TTKException("保存数据库失败");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 合同运单是否有效.
     *
     * @param billCode 运单号
     * @throws TTKException
     */
    public void checkValid(String billCode) throws TTKException {
        // A bill code with no row passes. A matching row passes only for type "0"; any other
        // type throws.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String type;

        String[] projection = {
                Entry._ID, Entry.COLUMN_NAME_TYPE
        };

        String selection = Entry.COLUMN_NAME_BILL_CODE + " = ?";
        String[] selectionArgs = {billCode};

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

            if (null == cursor || 0 == cursor.getCount()) {
                return;
            }

            // Moves to the first matching row. If several rows share the code, only that row's
            // type is used, and without ORDER BY which row comes first is not fixed.
            cursor.moveToNext();
            // Index 1 is COLUMN_NAME_TYPE in the projection above.
            type = cursor.getString(1);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }


        // 0-正常运单
        // 1-超区校验小于X小时
        // 2-超区中转单
        // 3-超区校验大于X小时
        if ("0".equals(type)) {
            return;
        } else if ("1".equals(type)) {
            // Example: a stored type "1" throws with bill_ext_invalid_1; types 2, 3 and 4 each map
            // to their own resource the same way.
            throw new TTKException(R.string.bill_ext_invalid_1);
        } else if ("2".equals(type)) {
            throw new TTKException(R.string.bill_ext_invalid_2);
        } else if ("3".equals(type)) {
            throw new TTKException(R.string.bill_ext_invalid_3);
        } else if ("4".equals(type)) {
            throw new TTKException(R.string.bill_ext_invalid_4);
        } else {
            // Any type not handled above, including null, is reported through the formatted
            // unknown message.
            throw TTKException.formatTTKExcetion(R.string.bill_ext_invalid_unknow, type);
        }
    }

    /**
     * 合同运单扩展实体.
     */
    private static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "billExt";

        // 运单号
        public static final String COLUMN_NAME_BILL_CODE = "billCode";
        // 运单类型.
        public static final String COLUMN_NAME_TYPE = "type";
    }
}
