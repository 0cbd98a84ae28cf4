/*
 * Builds and migrates the app's SQLite schema from string resources and an asset, and holds the
 * database file path that DbManager reads. setDbPath raises dbChanged when the path differs, and
 * creating a helper clears it, so DbManager can tell when it must reopen. A new database runs the
 * table script, then every line of init_num.sql, and records DB_VERSION through SecureSettingUtil.
 * An older database runs each later version script in turn.
 */
package com.talvator.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvator.dgjqxc.R;

import java.util.List;

/**
 * 数据库帮助类
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 6;

    // 默认位于外部文件目录 databases/datadb.db
    public static String dbPath = App.getInstance().getExternalFilesDir("databases")+"/datadb.db";
    Context context;

    /**
     * 数据库路径变更后置为 true，需要重新打开数据库
     */
    public static boolean dbChanged = false;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        dbChanged = false;
    }

    private void executeSqlStatements(SQLiteDatabase db, String sql) {
        // Splits on every ';', including any inside quoted text, and skips blank pieces: "A;B;"
        // gives "A", "B" and "", so two statements run.
        String[] sqlArr = sql.split(";");
        for (int i = 0; i < sqlArr.length; i++) {
            if (sqlArr[i].trim().length() != 0) {
                db.execSQL(sqlArr[i].trim());
            }
        }
    }

    public static String getDbPath() {
        return DatabaseHelper.dbPath;
    }

    // 切换数据库路径，路径变化时标记需要重新打开
    public static void setDbPath(String path) {
        // An equal path leaves dbChanged untouched, while a null path always counts as a change.
        if(path!=null && path.equals(DatabaseHelper.dbPath)){
            return;
        }
        DatabaseHelper.dbPath = path;
        dbChanged = true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = context.getResources().getString(R.string.dk_tb_str);
        executeSqlStatements(db, sql);
        // 读取初始化号码
        List<String> lines_num = FileUtil.readAssetLines(context, "init_num.sql");
        for (String line :lines_num ) {
            executeSqlStatements(db, line);
        }
        SecureSettingUtil.putSecureString("db_update", context, "version", Integer.toString(DB_VERSION));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Resources resource = context.getResources();
        // Each step bumps oldVersion so the steps chain: a version 3 database runs the version_4,
        // version_5 and version_6 scripts in that order.
        if (oldVersion == 1) {
            executeSqlStatements(db, resource.getString(R.string.version_2));
            oldVersion++;
        }
        if (oldVersion == 2) {
            executeSqlStatements(db, resource.getString(R.string.version_3));
            oldVersion++;
        }
        if (oldVersion == 3) {
            executeSqlStatements(db, resource.getString(R.string.version_4));
            oldVersion++;
        }
        if (oldVersion == 4) {
            executeSqlStatements(db, resource.getString(R.string.version_5));
            oldVersion++;
        }
        if (oldVersion == 5) {
            executeSqlStatements(db, resource.getString(R.string.version_6));
        }
    }
}
