/*
 * Keeps the downloaded agent bill-number ranges in the billComp table and checks a bill code
 * against them. update swaps the whole table in one transaction. checkValid throws when no stored
 * range contains the code. Both get their database from the DbHelper passed to the constructor.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.R;
import com.norbeto.ttk.data.download.BillComp;
import com.norbeto.ttk.model.TTKException;

import java.util.List;

/**
 * 代理商Dao类.
 */
public final class BillCompDao {
    private DbHelper dbHelper;

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME +
            " (" + Entry._ID + " INTEGER PRIMARY KEY," +
            Entry.COLUMN_NAME_SITE + " TEXT," +
            Entry.COLUMN_NAME_START + " TEXT," +
            Entry.COLUMN_NAME_END + " TEXT" + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

    private static final String SQL_DELETE_ALL =
            "DELETE FROM " + Entry.TABLE_NAME;

    public BillCompDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * CREATE TABLE without IF NOT EXISTS, so it throws if the table already exists.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * 更新代理商表.
     *
     * @param billComps 最终代理商单号段.
     * @throws TTKException 保存数据库失败.
     */
    public void update(List<BillComp> billComps) throws TTKException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // The delete and the inserts share one transaction, so a failed insert also rolls back
            // the delete and the previous ranges stay. An empty list clears the table.
            db.execSQL(SQL_DELETE_ALL);

            for (BillComp billComp : billComps) {
                ContentValues values = new ContentValues();
                values.put(Entry.COLUMN_NAME_SITE, billComp.getSite());
                values.put(Entry.COLUMN_NAME_START, billComp.getStart());
                values.put(Entry.COLUMN_NAME_END, billComp.getEnd());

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
     * 检查运单代理商是否存在.
     *
     * @param billCode 运单号.
     * @throws TTKException 代理商不存在.
     */
    public void checkValid(String billCode) throws TTKException {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                Entry._ID
        };

        // start and end are TEXT columns and the code is bound as a string, so the bounds compare
        // as text. Example: the range 1000 to 1999 accepts 1500 and rejects 2000. Codes of the
        // same length as the bounds order as numbers would.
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

            // Any one matching row is enough; the site column plays no part in the check.
            if (null == cursor || 0 == cursor.getCount()) {
                throw new TTKException(R.string.bill_comp_invalid);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 代理商实体.
     */
    private static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "billComp";

        // 代理商
        public static final String COLUMN_NAME_SITE = "site";
        // 起始单号
        public static final String COLUMN_NAME_START = "start";
        // 结束单号
        public static final String COLUMN_NAME_END = "end";
    }
}
