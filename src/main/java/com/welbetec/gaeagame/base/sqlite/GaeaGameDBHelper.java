/*
 * Opens the local SQLite database "account_db" through ORMLite, creating four entity tables on
 * first creation and dropping and recreating them whenever the schema version rises, so an upgrade
 * discards stored rows. getInstance hands out one process-wide helper, and getDao caches one DAO
 * per entity class so repeated lookups reuse the same object. On its first call in the process,
 * getReadableDatabase creates a "main" folder under the app's databases directory and points
 * SQLite's temporary store there before returning the handle.
 */
package com.welbetec.gaeagame.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.bean.GaeaGameAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.bean.GaeaGameUnionConfig;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class GaeaGameDBHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "account_db";
    private static final String TAG = GaeaGameDBHelper.class.getSimpleName();
    /**
     * Raising this number makes onUpgrade run on the next open, which drops all four tables
     * together with their rows.
     */
    private static final int DATABASE_VERSION = 3;
    public static GaeaGameDBHelper dbHelper;
    /**
     * Static, so the temp-store setup runs once per process rather than once per helper instance.
     */
    private static boolean mainTmpDirSet = false;
    /**
     * Keyed by the entity class's simple name, not the Class object; filled lazily by getDao.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    private GaeaGameDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // The path is built from GaeaGame.CONTEXT, so that must be set before the first read;
        // mkdir returns false when the folder already exists, and that result is only logged.
        if (!mainTmpDirSet) {
            File file = new File("/data/data/" + GaeaGame.CONTEXT.getPackageName() + "/databases/main");
            boolean make = file.mkdir();
            GaeaLog.i("ahang", make + "");
//为数据库设置临时存储区
            String create_temp_store_directory_sql = "PRAGMA temp_store_directory = '/data/data/" + GaeaGame.CONTEXT.getPackageName() + "/databases/main'";
            super.getReadableDatabase().execSQL(create_temp_store_directory_sql);
            GaeaLog.i("ahang", "create_temp_store_directory_sql=" + create_temp_store_directory_sql);
            mainTmpDirSet = true;
            return super.getReadableDatabase();
        } else {
            return super.getReadableDatabase();
        }
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two helpers; the context
     * from the very first call is the one kept.
     */
    public synchronized static GaeaGameDBHelper getInstance(Context c) {
        if (dbHelper == null) {
            dbHelper = new GaeaGameDBHelper(c);
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, GaeaGameAccount.class);
            TableUtils.createTable(connectionSource, GaeaGameGaeaAccount.class);
            TableUtils.createTable(connectionSource, GaeaGameGaeaAccountTwice.class);
            TableUtils.createTable(connectionSource, GaeaGameUnionConfig.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            TableUtils.dropTable(connectionSource, GaeaGameAccount.class, true);
            TableUtils.dropTable(connectionSource, GaeaGameGaeaAccount.class, true);
            TableUtils.dropTable(connectionSource, GaeaGameGaeaAccountTwice.class, true);
            TableUtils.dropTable(connectionSource, GaeaGameUnionConfig.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * Close the database connections.
     */
    @Override
    public void close() {
        super.close();
    }

}
