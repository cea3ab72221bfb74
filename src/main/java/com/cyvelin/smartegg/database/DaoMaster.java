/*
 * Root of the app's greenDAO schema, version 3003. It creates or drops twelve tables through each
 * DAO's static methods, and registers the same DAO classes so sessions can share one
 * SQLiteDatabase. OpenHelper.onCreate builds all tables on a fresh database.
 * DevOpenHelper.onUpgrade keeps existing data instead: it creates missing tables, then adds
 * missing columns, checking each with hasColumn. newSession wraps the registered DAO
 * configurations in a DaoSession.
 */
package com.cyvelin.smartegg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper receives this value, so raising it makes installed databases run onUpgrade.
     * The column-adding block there needs a value above 3000.
     */
    public static final int SCHEMA_VERSION = 3003;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DeviceDao.createTable(db, ifNotExists);
        BrandDao.createTable(db, ifNotExists);
        CodeDao.createTable(db, ifNotExists);
        CustomCodeDao.createTable(db, ifNotExists);
        RemoterDao.createTable(db, ifNotExists);
        SceneDao.createTable(db, ifNotExists);
        TimerDao.createTable(db, ifNotExists);
        BeaconDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        EggDao.createTable(db, ifNotExists);
        EggTemptureDao.createTable(db, ifNotExists);
        RuleAirStatusDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DeviceDao.dropTable(db, ifExists);
        BrandDao.dropTable(db, ifExists);
        CodeDao.dropTable(db, ifExists);
        CustomCodeDao.dropTable(db, ifExists);
        RemoterDao.dropTable(db, ifExists);
        SceneDao.dropTable(db, ifExists);
        TimerDao.dropTable(db, ifExists);
        BeaconDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        EggDao.dropTable(db, ifExists);
        EggTemptureDao.dropTable(db, ifExists);
        RuleAirStatusDao.dropTable(db, ifExists);
    }

    /**
     * Runs a query that selects every column of the table and looks the name up in the cursor's
     * column list; no row data is used. Empty names give false without querying. A missing table
     * would make the query throw, which is why onUpgrade creates the tables first.
     */
    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean success = false;
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnName)) {
            success = false;
        } else {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, null,
                        null, null, null, null, null);
                if (null != cursor && -1 != cursor.getColumnIndex(columnName)) {
                    success = true;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return success;
    }

    /**
     * onUpgrade is left to subclasses; this class supplies only the version number and table
     * creation.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because a newly created database has no tables yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            /// *** 如果不是新的表，而且是新增的字段的话，那么，在旧的表中没有该字段数据的，会产生null ->　我们需要根据实际字段是否在表中存在
            Log.i("DBT",oldVersion+"  | "+newVersion);
            // With ifNotExists true, this adds any table the old database lacks while leaving
            // existing tables and rows untouched. It must run before the hasColumn checks, which
            // query these tables.
            createAllTables(db, true);
            // newVersion comes from SCHEMA_VERSION (3003), so this branch runs on every upgrade.
            if (newVersion > 3000) {
                // Each ALTER is guarded so that re-running the upgrade on a database that already
                // has the column does not fail with a duplicate column error. Existing rows get
                // NULL in the new column.
                if (!hasColumn(db, "remoter", "USED_COUNTS")) {
                    Log.i("DBT", " create USED_COUNTS");
                    db.execSQL("ALTER TABLE \"remoter\" ADD COLUMN USED_COUNTS INTEGER");

                }

                if (!hasColumn(db, "brand", "NATIONS")) {
                    db.execSQL("ALTER TABLE \"brand\" ADD COLUMN NATIONS TEXT");

                }

                if (!hasColumn(db, "beacon", "FIRST_EXEC_TIME")) {
                    // SQLite accepts the type name LONG, and by its affinity rules the column gets
                    // NUMERIC affinity.
                    db.execSQL("ALTER TABLE \"beacon\" ADD COLUMN FIRST_EXEC_TIME LONG");

                }
                // CodeDao selects and binds SEND_METHOD, so a database without this column could
                // not load or save Code rows.
                if (!hasColumn(db, "code", "SEND_METHOD")) {
                    db.execSQL("ALTER TABLE \"code\" ADD COLUMN SEND_METHOD TEXT");

                }
            }
        }
    }




    /**
     * Registering each DAO class lets the base class build its configuration into daoConfigMap.
     * The list matches the tables in createAllTables.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(BrandDao.class);
        registerDaoClass(CodeDao.class);
        registerDaoClass(CustomCodeDao.class);
        registerDaoClass(RemoterDao.class);
        registerDaoClass(SceneDao.class);
        registerDaoClass(TimerDao.class);
        registerDaoClass(BeaconDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(EggDao.class);
        registerDaoClass(EggTemptureDao.class);
        registerDaoClass(RuleAirStatusDao.class);
    }

    public DaoSession newSession() {
        // IdentityScopeType.None disables greenDAO's identity cache, so every load returns a fresh
        // entity object.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

    /**
     * The caller picks the identity scope; for example, a session scope reuses one entity instance
     * per key within the session.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
