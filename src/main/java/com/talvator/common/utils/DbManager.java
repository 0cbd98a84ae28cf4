/*
 * Shares one writable SQLiteDatabase, opened through DatabaseHelper at DatabaseHelper.getDbPath(),
 * behind a lazily built singleton. getInstance creates the manager, opens the database when it is
 * missing or closed, and reopens it when DatabaseHelper.dbChanged shows the path moved. Most reads
 * and writes hold the same static lock, which getLock also hands out. The query methods return a
 * cursor already on its first row, or null for no rows or a closed database, and the caller closes
 * it.
 */
package com.talvator.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {

    private static DbManager instance = null;
    private static final Object lock = new Object();

    private SQLiteDatabase database = null;

    private DbManager() {

    }

    public static DbManager getInstance() {
        synchronized (lock) {
        if (instance == null) {
            instance = new DbManager();
        }

        if (instance.database == null || !instance.database.isOpen())
            instance.database = instance.openDatabase();

        // Runs only if the database was already open, because opening above builds a
        // DatabaseHelper whose constructor clears dbChanged; this reopen clears it the same way.
        if (DatabaseHelper.dbChanged) {
            instance.closeDatabase();
            instance.database = instance.openDatabase();
        }

        return instance;
        }
    }

    /**
     * Callers that hold this same monitor around several calls keep other DbManager calls from
     * interleaving.
     */
    public static Object getLock() {
        return lock;
    }

    public void closeDatabase() {

        if (database != null)
            if (database.isOpen())
                database.close();
    }

    public SQLiteDatabase openDatabase() {

        // The path is passed as the helper's database name, and getWritableDatabase runs onCreate
        // or onUpgrade first when the file is new or older than DB_VERSION.
        SQLiteDatabase db = new DatabaseHelper(App.getInstance(), DatabaseHelper.getDbPath(), null,
                DatabaseHelper.DB_VERSION).getWritableDatabase();
        database = db;
        return db;
    }

    public boolean delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            // delete returns the number of rows removed, so removing no rows also reports false.
            if (database.delete(table, whereClause, whereArgs) <= 0)
                return false;
        }
        return true;
    }

    public void execSql(String sql) {
        synchronized (lock) {
            if (database == null || !database.isOpen())
                return;
            database.execSQL(sql);
        }
    }

    /**
     * Errors from execSQL are caught and give false; a closed database skips the statement and
     * still gives true.
     */
    public boolean execSqlWithArgs(String sql, Object[] args) {
        try {
            synchronized (lock) {
                if (database != null && database.isOpen())
                    database.execSQL(sql, args);
            }
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * 查询某一个数据
     *
     * @param tablename 表名
     * @param column    查询列
     * @param where     where条件
     */
    public String queryString(String tablename, String column, String where) {
        // The where text follows the table name as given, so it carries its own WHERE keyword, or
        // is empty for the whole table.
        String sql = String.format("select %s from %s %s", column, tablename, where);
        Cursor cursor = rawQuery(sql);
        String temstring = "";
        // rawQuery has already moved to the first row and returns null for no rows, so no match
        // yields "" and only the first row's first column is read.
        if (cursor != null) {
            cursor.moveToFirst();
            temstring = cursor.getString(0);
            cursor.close();
        }
        return temstring;
    }

    /**
     * 查询某个表的数量
     */
    public int queryCount(String table, String where) {
        // count(0) always returns one row, so a null cursor means a closed database and gives 0.
        String sql = String.format("select count(0) from %s %s", table, where);
        Cursor cursor = rawQuery(sql);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    //更新并返回受影响的行数
    public int updateCount(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public boolean insert(String table, ContentValues values) {
        synchronized (lock) {
            // insert gives the new row id, or -1 on failure, so a failed insert returns false.
            if (database.insert(table, null, values) <= 0)
                return false;
        }
        return true;
    }

    public boolean exists(String table, String where) {
        String count = String.format("select count(0) from %s %s", table, where);
        Cursor cursor = rawQuery(count);
        boolean ret = false;

        if (cursor != null) {

            cursor.moveToFirst();

            // Same count query as queryCount, and true when one or more rows match.
            if (cursor.getInt(0) > 0)
                ret = true;

            cursor.close();
        }

        return ret;
    }

    /**
     * 获得数据库内的值
     *
     * @param sql sql语句
     * @return 游标，无结果时为 null
     */
    public Cursor rawQuery(String sql) {
        synchronized (lock) {
            if (database == null || !database.isOpen())
                return null;
            Cursor cursor = database.rawQuery(sql, null);
            // An empty result is closed here and turned into null, so callers test for null
            // instead of row count.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor;
            }

            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * As rawQuery(sql), with the values bound to the ? marks: a cursor on its first row, or null
     * when the database is closed or there are no rows. The caller must close it.
     */
    public Cursor rawQuery(String sql, String[] args) {
        synchronized (lock) {
            if (database == null || !database.isOpen())
                return null;
            Cursor cursor = database.rawQuery(sql, args);
            if (cursor.moveToFirst())
                return cursor;
            cursor.close();
        }
        return null;
    }

    /**
     * Every row of a draw table, newest issue first, as rawQuery gives it: on its first row, or
     * null when the database is closed or there are no rows.
     */
    public Cursor query(String table) {
        synchronized (lock) {
            if (database == null || !database.isOpen())
                return null;
            // Casting issue to an integer sorts numerically, so "10" comes before "9", which a
            // text sort would reverse.
            Cursor cursor = database.query(table, null, null, null, null, null, "CAST(issue AS INTEGER) DESC");
            if (cursor.moveToFirst())
                return cursor;
            cursor.close();
        }
        return null;
    }

    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            // Zero rows changed, including no match for whereClause, gives false.
            if (database.update(table, values, whereClause, whereArgs) <= 0) {
                return false;
            }
            return true;
        }
    }

}
