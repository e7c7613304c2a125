/*
 * Stores the bad-word list in the local badword table and reads it back. update replaces the whole
 * table inside one transaction. getBadWords loads every row into BadWord objects. onCreate creates
 * the table on a database handed in by the caller. Both data methods get their database from the
 * DbHelper passed to the constructor.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.badwords.BadWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 坏字词数据操作类.
 */
public final class BadWordDao {
    private static final String TAG = "BadWordDao";

    private DbHelper dbHelper;

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME +
            " (" + Entry._ID + " INTEGER PRIMARY KEY," +
            Entry.COLUMN_NAME_BUSINESS_TYPE + " TEXT," +
            Entry.COLUMN_NAME_BAD_TYPE + " TEXT," +
            Entry.COLUMN_NAME_WORD + " TEXT" + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

    private static final String SQL_DELETE_ALL =
            "DELETE FROM " + Entry.TABLE_NAME;

    public BadWordDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so running it on a database that already has the
     * table throws SQLException.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * 更新坏字词表.
     *
     * @param badWords 最终坏字词.
     * @throws TTKException 保存数据库失败.
     */
    public void update(List<BadWord> badWords) throws TTKException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // The delete shares the transaction with the inserts, so a failed insert rolls it back
            // and the old rows remain. The list must not be null; an empty list simply clears the
            // table.
            db.execSQL(SQL_DELETE_ALL);

            for (BadWord badWord : badWords) {
                ContentValues values = new ContentValues();
                values.put(Entry.COLUMN_NAME_BUSINESS_TYPE, badWord.getBusinessType());
                values.put(Entry.COLUMN_NAME_BAD_TYPE, badWord.getBadType());
                values.put(Entry.COLUMN_NAME_WORD, badWord.getWord());

                // insertOrThrow raises SQLException on failure, which the catch turns into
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

    public List<BadWord> getBadWords() {
        List<BadWord> badWords = new ArrayList<BadWord>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // _ID is read but is not copied into BadWord.
        String[] projection = {
                Entry._ID,
                Entry.COLUMN_NAME_BUSINESS_TYPE,
                Entry.COLUMN_NAME_BAD_TYPE,
                Entry.COLUMN_NAME_WORD
        };

        Cursor cursor = null;

        try {
            cursor = db.query(
                    Entry.TABLE_NAME,
                    projection,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            // No rows yields an empty list, never null.
            if (null == cursor) {
                return badWords;
            }
            if (!cursor.moveToFirst()) {
                return badWords;
            }

            do {
                BadWord badWord = getBadWord(cursor);
                badWords.add(badWord);
            } while (cursor.moveToNext());
            Log.i(TAG, "Local BadWord count:" + badWords.size());

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return badWords;
    }

    /**
     * Indexes 1 to 3 follow the projection order in getBadWords, where index 0 is _ID. Any change
     * to that projection order must be matched here.
     */
    private BadWord getBadWord(Cursor cursor) {
        BadWord badWord = new BadWord();

        badWord.setBusinessType(cursor.getString(1));
        badWord.setBadType(cursor.getString(2));
        badWord.setWord(cursor.getString(3));

        return badWord;
    }

    /**
     * 坏字词实体.
     */
    private static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "badword";

        // 业务类型.
        public static final String COLUMN_NAME_BUSINESS_TYPE = "businessType";
        // 坏字词类型.
        public static final String COLUMN_NAME_BAD_TYPE = "badType";
        // 坏字词.
        public static final String COLUMN_NAME_WORD = "word";
    }
}
