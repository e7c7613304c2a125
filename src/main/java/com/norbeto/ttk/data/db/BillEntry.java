/*
 * Column names for a bill table keyed by user and bill code, with an upload flag and fetch and
 * upload times; _ID comes from BaseColumns.
 */
package com.norbeto.ttk.data.db;

import android.provider.BaseColumns;

public abstract class BillEntry implements BaseColumns {

    // 用户名
    public static final String COLUMN_NAME_USER = "userid";
    // 运单号
    public static final String COLUMN_NAME_BILL_CODE = "billCode";
    // 是否已经上传
    public static final String COLUMN_NAME_UPLOADED = "uploaded";
    // 获取时间.
    public static final String COLUMN_NAME_DATE = "date";
    // 上传时间.
    public static final String COLUMN_NAME_DATE_UPLoad = "uploadDate";
}
