/*
 * Holds a flat table of area rows, each carrying province, city, county, street, big pen and
 * package area names plus county and pack codes. update replaces the whole table in one
 * transaction. getProvincePackAreas fetches the first row whose chosen column matches a LIKE
 * pattern, and selectAreaName lists the distinct values of one column, filtered by a prefix on
 * another.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.packarea.ProvincePackAreas;

import java.util.ArrayList;
import java.util.List;

public class PackAreaDao {
	private DbHelper dbHelper;

	public PackAreaDao(DbHelper db) {
		dbHelper = db;
	}

	public static abstract class Entry implements BaseColumns {
		/**
		 * The table name is the same text as the province column name below.
		 */
		private static final String TABLE_NAME = "province_areas";

		public static final String PROVINCE_AREAS = "province_areas";

		public static final String CITY_AREAS = "city_areas";

		public static final String COUNTY_AREAS = "county_areas";

		public static final String STREET_AREAS = "street_areas";

		public static final String PACKAGE_AREAS = "package_areas";

		public static final String BIG_PEN = "big_pen";

		public static final String COUNTY_CODE = "county_code";

		public static final String PACK_CODE = "pack_code";
	}

	/**
	 * IF NOT EXISTS makes a repeated onCreate on an existing database a no-op.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE if not exists "
			+ Entry.TABLE_NAME + " (" + Entry._ID + " INTEGER PRIMARY KEY,"
			+ Entry.PROVINCE_AREAS + " TEXT," + Entry.CITY_AREAS + " TEXT,"
			+ Entry.COUNTY_AREAS + " TEXT," + Entry.STREET_AREAS + " TEXT,"
			+ Entry.BIG_PEN + " TEXT," + Entry.PACKAGE_AREAS + " TEXT,"
			+ Entry.COUNTY_CODE + " TEXT," + Entry.PACK_CODE + " TEXT )";

	private static final String SQL_DELETE_ALL = "DELETE FROM "
			+ Entry.TABLE_NAME;

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Deletes all rows and inserts the given list inside one transaction. An SQLException rolls
	 * back to the previous contents and is rethrown as TTKException. An empty list leaves the
	 * table empty.
	 */
	public void update(List<ProvincePackAreas> provinceList)
			throws TTKException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			db.execSQL(SQL_DELETE_ALL);
			for (ProvincePackAreas pro : provinceList) {
				ContentValues values;
				values = new ContentValues();
				values.put(Entry.PROVINCE_AREAS, pro.getProvinceAreas());
				values.put(Entry.CITY_AREAS, pro.getCityAreas());
				values.put(Entry.COUNTY_AREAS, pro.getCountyAreas());
				values.put(Entry.STREET_AREAS, pro.getStreetAreas());
				values.put(Entry.BIG_PEN, pro.getBigPen());
				values.put(Entry.PACKAGE_AREAS, pro.getPackageAreas());
				values.put(Entry.COUNTY_CODE, pro.getCountyCode());
				values.put(Entry.PACK_CODE, pro.getPackCode());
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
	 * columsName is inserted into the SQL as a column name, while condit is bound as the LIKE
	 * pattern and matches as given: no wildcards are added, and SQLite LIKE ignores ASCII case.
	 * Returns the first matching row, in unspecified order, or null when nothing matches.
	 */
	public ProvincePackAreas getProvincePackAreas(String columsName,
			String condit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ProvincePackAreas pro = null;
		String[] projection = { Entry._ID, Entry.PROVINCE_AREAS,
				Entry.CITY_AREAS, Entry.COUNTY_AREAS, Entry.STREET_AREAS,
				Entry.BIG_PEN, Entry.PACKAGE_AREAS, Entry.COUNTY_CODE,
				Entry.PACK_CODE };

		Cursor c = null;

		try {
			c = db.query(Entry.TABLE_NAME, // The table to query
					projection, // The columns to return
					columsName+" like ?", // The columns for the WHERE clause
					new String[] { condit }, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					null // The sort order
					);
			if (c == null)
				return null;
			if (c.moveToFirst()) {
				pro = getPro(c);

			}

		} finally {
			if (c != null) {
				c.close();
			}
		}

		return pro;

	}

	/**
	 * 
	 * @param provice
	 *            要查询的省份
	 * @param columnName
	 *            省市区街道的列
	 * @param condit
	 *            要查询的列
	 */
	public List<String> selectAreaName(String provice, String columnName,
			String condit) {

		// columnName and condit name columns and are written into the query text; only the prefix
		// value is bound.
		String SQL_QUERY_PROVINCE_AREAS = "select  distinct " + columnName
				+ " from " + Entry.TABLE_NAME + " where " + condit
				+ " like ?";

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String> pros = new ArrayList<String>();

		// Appending % makes provice a prefix, so "He" matches any value of the condit column that
		// starts with "He". Returns an empty list when nothing matches.
		Cursor c = db.rawQuery(SQL_QUERY_PROVINCE_AREAS,
				new String[] { provice + "%" });

		if (c != null && c.moveToFirst()) {

			do {
				String str = c.getString(0);
				pros.add(str);
			} while (c.moveToNext());

		}
		if (c != null) {
			c.close();
		}
		return pros;
	}

	/**
	 * Reads indices 1 to 8 in the order of the projection in getProvincePackAreas; _id at index 0
	 * is skipped.
	 */
	private ProvincePackAreas getPro(Cursor c) {
		ProvincePackAreas pro = new ProvincePackAreas();
		pro.setProvinceAreas(c.getString(1));
		pro.setCityAreas(c.getString(2));
		pro.setCountyAreas(c.getString(3));
		pro.setStreetAreas(c.getString(4));
		pro.setBigPen(c.getString(5));
		pro.setPackageAreas(c.getString(6));
		pro.setCountyCode(c.getString(7));
		pro.setPackCode(c.getString(8));
		return pro;
	}

}
