/*
 * Stores employees in an SQLite table reached through a DbHelper. update(List) syncs the table in
 * one transaction: it flags every row as old, then saves each incoming employee, which clears that
 * row's flag. It then deletes old rows that no unreachTable or delivery row refers to. Employees
 * with an unknown id are matched to an existing row by employee code. All reads go through one
 * private query helper that turns cursor rows into Employee objects, and getEmployees() returns
 * only rows not flagged old.
 */
package com.norbeto.ttk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.employee.Employee;

import java.util.ArrayList;
import java.util.List;

public final class EmployeeDao {
    private static final String TAG = "EmployeeDao";

    private DbHelper dbHelper;

    /**
     * Column names for the employee table; _ID comes from BaseColumns.
     */
    public abstract static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "employee";
        public static final String COLUMN_NAME_CODE = "empCode";
        public static final String COLUMN_NAME_NAME = "empName";
        public static final String COLUMN_NAME_DEPARTMENT = "department";

        public static final String COLUMN_NAME_PASSWORD = "password";
        public static final String COLUMN_NAME_OLD = "old";

    }

    /**
     * _ID is declared INTEGER PRIMARY KEY, so it is SQLite's rowid, and the row id returned by
     * insertOrThrow in add is this same value.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
            + EmployeeDao.Entry.TABLE_NAME + " ("
            + Entry._ID + " INTEGER PRIMARY KEY,"
            + Entry.COLUMN_NAME_CODE + " TEXT,"
            + Entry.COLUMN_NAME_NAME + " TEXT,"
            + Entry.COLUMN_NAME_DEPARTMENT + " TEXT,"
            + Entry.COLUMN_NAME_PASSWORD + " TEXT,"
            + Entry.COLUMN_NAME_OLD + " INTEGER " + ")";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
            + Entry.TABLE_NAME;
    private static final String SQL_DELETE_ALL = "DELETE FROM "
            + Entry.TABLE_NAME;

    public EmployeeDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * If any step throws SQLException, setTransactionSuccessful is skipped and endTransaction
     * rolls back the old flags, inserts and deletes together; the caller gets a TTKException
     * instead.
     */
    public void update(List<Employee> employees) throws TTKException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Flagging first is what lets removeOlds find the employees missing from the new list:
            // addOrUpdate writes old = false for every employee it saves.
            updateAllToOld(db);
            for (Employee e : employees) {
                addOrUpdate(e);
            }
            removeOlds(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new TTKException("保存数据库失败");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * A null where clause makes the update touch every row in the table.
     */
    private void updateAllToOld(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_OLD, true);
        db.update(EmployeeDao.Entry.TABLE_NAME, values, null, null);

    }

    // deletes old employees that are not referenced by the unreach or the delivery table
    private void removeOlds(SQLiteDatabase db) {
        String sql = "DELETE FROM " + Entry.TABLE_NAME + " WHERE "
                + Entry.COLUMN_NAME_OLD + " = ?" + " AND " + Entry._ID
                + " NOT IN ( SELECT U."
                + "employeeid" + " FROM "
                + "unreachTable" + " AS U)"
                + " AND " + Entry._ID
                + " NOT IN ( SELECT D."
                + "employeeid" + " FROM "
                + "delivery" + " AS D)";
        // The text "1" matches the integer 1 written by updateAllToOld, because SQLite applies the
        // INTEGER column's affinity to the compared value.
        Object[] bindArgs = {String.valueOf(1)};
        db.execSQL(sql, bindArgs);
    }

    /**
     * add or update the entry
     *
     * @param e
     * @throws TTKException
     */
    public void addOrUpdate(Employee e) throws TTKException {
        long id = e.getId();
        if (id == -1) {
            // need to check the id in database
            Employee employeeOld = getEmployee(e);
            if (employeeOld != null) {
                id = employeeOld.getId();
                e.setId(id);
            }
        }
        if (id == -1) {
            add(e);
        } else {
            update(e);
        }
    }

    /**
     * Every write goes through here, so saving an employee always resets its old flag to false
     * (stored as 0).
     */
    private ContentValues createContentValues(Employee employee) {
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_CODE, employee.getEmpCode());
        values.put(Entry.COLUMN_NAME_NAME, employee.getEmpName());
        values.put(Entry.COLUMN_NAME_DEPARTMENT, employee.getDepartment());
        values.put(Entry.COLUMN_NAME_PASSWORD, employee.getPassword());
        values.put(Entry.COLUMN_NAME_OLD, false);
        return values;
    }

    public void add(Employee employee) throws TTKException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = createContentValues(employee);
        // insertOrThrow raises SQLException on failure instead of returning -1. Inside
        // update(List) that exception is caught and wrapped.
        long newRowId = db.insertOrThrow(Entry.TABLE_NAME, null, values);
        employee.setId(newRowId);
    }


    public void update(Employee employee) throws TTKException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            ContentValues values = createContentValues(employee);
            String selection = Entry._ID + " = ?";
            String[] selectionArgs = { String.valueOf(employee.getId()) };
            db.update(Entry.TABLE_NAME, values, selection, selectionArgs);
        } catch (SQLException e) {
            throw new TTKException("保存数据库失败");
        }
    }

    /**
     * getEmployee(Cursor) reads columns by position, so this order must match the indexes used
     * there.
     */
    private String[] createProjection() {
        String[] projection = new String[] { Entry._ID,
                Entry.COLUMN_NAME_CODE, Entry.COLUMN_NAME_NAME,
                Entry.COLUMN_NAME_DEPARTMENT, Entry.COLUMN_NAME_PASSWORD,
                Entry.COLUMN_NAME_OLD };
        return projection;
    }

    /**
     * Looks up by employee code only and returns the first matching row, or null when there is
     * none.
     */
    private Employee getEmployee(Employee e) {
        String selection = Entry.COLUMN_NAME_CODE + " = ?";
        String[] selectionArgs = { e.getEmpCode() };
        List<Employee> employees = getEmployees(selection, selectionArgs);
        return employees != null && !employees.isEmpty() ? employees.get(0)
                : null;
    }

    public Employee getEmployee(long id) {
        String selection = Entry._ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };
        List<Employee> employees = getEmployees(selection, selectionArgs);
        return employees != null && !employees.isEmpty() ? employees.get(0)
                : null;
    }

    public List<Employee> getEmployees() {
        String selection = Entry.COLUMN_NAME_OLD + " = ?";
        // "0" selects rows whose old flag was written as false, that is, rows kept by the last
        // sync or saved since.
        String[] selectionArgs = { String.valueOf(0) };
        return getEmployees(selection, selectionArgs);
    }

    /**
     * Returns an empty list, not null, when the query yields no cursor or no rows. The cursor is
     * closed in every case.
     */
    private List<Employee> getEmployees(String selection, String[] selectionArgs) {
        List<Employee> employees = new ArrayList<Employee>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String[] projection = createProjection();
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = db.query(Entry.TABLE_NAME, projection, selection,
                    selectionArgs, null, null, sortOrder);
            if (cursor == null) {
                return employees;
            }
            if (!cursor.moveToFirst()) {
                return employees;
            }
            do {
                Employee employee = getEmployee(cursor);
                employees.add(employee);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return employees;
    }

    /**
     * Index 5, the old flag, is not read back onto the Employee.
     */
    private Employee getEmployee(Cursor cursor) {
        Employee employee = new Employee();
        employee.setId(cursor.getLong(0));
        employee.setEmpCode(cursor.getString(1));
        employee.setEmpName(cursor.getString(2));
        employee.setDepartment(cursor.getString(3));
        employee.setPassword(cursor.getString(4));
        return employee;
    }
}
