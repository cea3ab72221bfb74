/*
 * Maps Timer entities to the SQLite table "timer" for greenDAO, one column per Properties entry.
 * Writes go through bindValues, which fills statement slot N+1 from property N. Reads go through
 * readEntity, which takes property N from cursor column offset+N, so both must keep the column
 * order that createTable declares. A null field is stored as SQL NULL and a NULL column reads back
 * as a null field. After an insert, updateKeyAfterInsert copies the row id into the entity, and
 * getKey hands that id back to greenDAO as the entity's key.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "timer".
*/
public class TimerDao extends AbstractDao<Timer, Long> {

    /**
     * The same table name is also written literally inside the SQL of createTable and dropTable,
     * so renaming the table means changing all three.
     */
    public static final String TABLENAME = "timer";

    /**
     * Properties of entity Timer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal is the slot bindValues uses (ordinal+1) and the column readEntity
         * reads (offset+ordinal). Id is the only key and maps to "_id", the column name Android's
         * cursor adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Imei = new Property(2, String.class, "imei", false, "IMEI");
        public final static Property User_id = new Property(3, Long.class, "user_id", false, "USER_ID");
        public final static Property Target_id = new Property(4, Long.class, "target_id", false, "TARGET_ID");
        public final static Property Target_type = new Property(5, Short.class, "target_type", false, "TARGET_TYPE");
        public final static Property User_remoter_id = new Property(6, Long.class, "user_remoter_id", false, "USER_REMOTER_ID");
        public final static Property Exec_time = new Property(7, String.class, "exec_time", false, "EXEC_TIME");
        public final static Property Exec_day = new Property(8, String.class, "exec_day", false, "EXEC_DAY");
        public final static Property Loop_type = new Property(9, Short.class, "loop_type", false, "LOOP_TYPE");
        public final static Property Run_timer_id = new Property(10, Long.class, "run_timer_id", false, "RUN_TIMER_ID");
        /**
         * Color is a Float held in a REAL column: bindValues binds it as a double and readEntity
         * reads it back with getFloat.
         */
        public final static Property Color = new Property(11, Float.class, "color", false, "COLOR");
        /**
         * Runstatus is a Boolean held in an INTEGER column: true is stored as 1 and false as 0.
         */
        public final static Property Runstatus = new Property(12, Boolean.class, "runstatus", false, "RUNSTATUS");
        public final static Property Change_status_time = new Property(13, String.class, "change_status_time", false, "CHANGE_STATUS_TIME");
        public final static Property Last_modify_time = new Property(14, Long.class, "last_modify_time", false, "LAST_MODIFY_TIME");
    };


    public TimerDao(DaoConfig config) {
        super(config);
    }
    
    public TimerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS "timer" (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so a row inserted
        // without an id gets the next row id, which updateKeyAfterInsert then writes into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"timer\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMEI\" TEXT," + // 2: imei
                "\"USER_ID\" INTEGER," + // 3: user_id
                "\"TARGET_ID\" INTEGER," + // 4: target_id
                "\"TARGET_TYPE\" INTEGER," + // 5: target_type
                "\"USER_REMOTER_ID\" INTEGER," + // 6: user_remoter_id
                "\"EXEC_TIME\" TEXT," + // 7: exec_time
                "\"EXEC_DAY\" TEXT," + // 8: exec_day
                "\"LOOP_TYPE\" INTEGER," + // 9: loop_type
                "\"RUN_TIMER_ID\" INTEGER," + // 10: run_timer_id
                "\"COLOR\" REAL," + // 11: color
                "\"RUNSTATUS\" INTEGER," + // 12: runstatus
                "\"CHANGE_STATUS_TIME\" TEXT," + // 13: change_status_time
                "\"LAST_MODIFY_TIME\" INTEGER );"); // 14: last_modify_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"timer\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Timer entity) {
        // Clearing first resets every slot to NULL, so a field skipped below because it is null is
        // written as NULL rather than keeping a value bound earlier on a statement reused across
        // entities.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, which lets SQLite assign the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(3, imei);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(4, user_id);
        }
 
        Long target_id = entity.getTarget_id();
        if (target_id != null) {
            stmt.bindLong(5, target_id);
        }
 
        Short target_type = entity.getTarget_type();
        if (target_type != null) {
            stmt.bindLong(6, target_type);
        }
 
        Long user_remoter_id = entity.getUser_remoter_id();
        if (user_remoter_id != null) {
            stmt.bindLong(7, user_remoter_id);
        }
 
        String exec_time = entity.getExec_time();
        if (exec_time != null) {
            stmt.bindString(8, exec_time);
        }
 
        String exec_day = entity.getExec_day();
        if (exec_day != null) {
            stmt.bindString(9, exec_day);
        }
 
        Short loop_type = entity.getLoop_type();
        if (loop_type != null) {
            stmt.bindLong(10, loop_type);
        }
 
        Long run_timer_id = entity.getRun_timer_id();
        if (run_timer_id != null) {
            stmt.bindLong(11, run_timer_id);
        }
 
        Float color = entity.getColor();
        if (color != null) {
            stmt.bindDouble(12, color);
        }
 
        Boolean runstatus = entity.getRunstatus();
        if (runstatus != null) {
            // For example, true binds 1 and false binds 0, while null binds nothing and the slot
            // stays NULL.
            stmt.bindLong(13, runstatus ? 1L: 0L);
        }
 
        String change_status_time = entity.getChange_status_time();
        if (change_status_time != null) {
            stmt.bindString(14, change_status_time);
        }
 
        Long last_modify_time = entity.getLast_modify_time();
        if (last_modify_time != null) {
            stmt.bindLong(15, last_modify_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset so greenDAO can identify the row by id; a NULL id
        // gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Timer readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 15 columns start in the cursor row, so with offset 3 the
        // id comes from column 3 and last_modify_time from column 17. For runstatus, any non-zero
        // stored value reads as true.
        Timer entity = new Timer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imei
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // user_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // target_id
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5), // target_type
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // user_remoter_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // exec_time
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // exec_day
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // loop_type
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // run_timer_id
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // color
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // runstatus
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // change_status_time
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // last_modify_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Timer entity, int offset) {
        // Overwrites every field of an existing Timer from the same columns the other readEntity
        // reads, and sets a field to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImei(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTarget_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTarget_type(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5));
        entity.setUser_remoter_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setExec_time(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExec_day(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLoop_type(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setRun_timer_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setColor(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        // Any non-zero value reads as true, so a stored 2 becomes true just like the 1 that
        // bindValues writes.
        entity.setRunstatus(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setChange_status_time(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLast_modify_time(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Timer entity, long rowId) {
        // rowId is what SQLite returned for the insert, which equals "_id" because that column is
        // the rowid alias. Setting it on the entity makes getKey return it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Timer entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Timer entities updateable to greenDAO.
        return true;
    }
    
}
