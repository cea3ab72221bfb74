/*
 * Maps Beacon objects to the SQLite table "beacon" for greenDAO's AbstractDao, which owns the
 * statements and cursors and calls back into this class. Writes go through bindValues and reads
 * through readEntity. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 * Properties, createTable, bindValues and both readEntity methods all depend on one column order,
 * from 0 for _id to 12 for FIRST_EXEC_TIME, so a new column must take the same position in each of
 * them.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "beacon".
*/
public class BeaconDao extends AbstractDao<Beacon, Long> {

    public static final String TABLENAME = "beacon";

    /**
     * Properties of entity Beacon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Its column is named "_id", while every other column here
         * takes the upper-cased field name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_beacon_id = new Property(1, Long.class, "user_beacon_id", false, "USER_BEACON_ID");
        public final static Property Scene_id = new Property(2, Long.class, "scene_id", false, "SCENE_ID");
        public final static Property Imei = new Property(3, String.class, "imei", false, "IMEI");
        /**
         * The ordinal also fixes the cursor column and the statement parameter: run_status is read
         * at offset + 4 and bound to parameter 5, since SQLite parameters count from 1.
         */
        public final static Property Run_status = new Property(4, Boolean.class, "run_status", false, "RUN_STATUS");
        public final static Property Distance_mode = new Property(5, Integer.class, "distance_mode", false, "DISTANCE_MODE");
        public final static Property Sense_mode = new Property(6, Integer.class, "sense_mode", false, "SENSE_MODE");
        public final static Property Cdtime_mode = new Property(7, Integer.class, "cdtime_mode", false, "CDTIME_MODE");
        public final static Property Start_time = new Property(8, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(9, String.class, "end_time", false, "END_TIME");
        public final static Property Last_exec_time = new Property(10, Long.class, "last_exec_time", false, "LAST_EXEC_TIME");
        public final static Property Update_at = new Property(11, String.class, "update_at", false, "UPDATE_AT");
        public final static Property First_exec_time = new Property(12, Long.class, "first_exec_time", false, "FIRST_EXEC_TIME");
    };


    public BeaconDao(DaoConfig config) {
        super(config);
    }
    
    public BeaconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid. With ifNotExists true the text starts CREATE
        // TABLE IF NOT EXISTS "beacon" (, and running it on an existing table then does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Boolean and integer fields become INTEGER columns. "_id" INTEGER PRIMARY KEY makes a
        // NULL id take SQLite's next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"beacon\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_BEACON_ID\" INTEGER," + // 1: user_beacon_id
                "\"SCENE_ID\" INTEGER," + // 2: scene_id
                "\"IMEI\" TEXT," + // 3: imei
                "\"RUN_STATUS\" INTEGER," + // 4: run_status
                "\"DISTANCE_MODE\" INTEGER," + // 5: distance_mode
                "\"SENSE_MODE\" INTEGER," + // 6: sense_mode
                "\"CDTIME_MODE\" INTEGER," + // 7: cdtime_mode
                "\"START_TIME\" TEXT," + // 8: start_time
                "\"END_TIME\" TEXT," + // 9: end_time
                "\"LAST_EXEC_TIME\" INTEGER," + // 10: last_exec_time
                "\"UPDATE_AT\" TEXT," + // 11: update_at
                "\"FIRST_EXEC_TIME\" INTEGER );"); // 12: first_exec_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"beacon\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Beacon entity) {
        // The statement is reused across entities, so old bindings are cleared first. Each null
        // field below is then simply left unbound and goes in as NULL, not as a value left over
        // from the previous row.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so the insert gets a fresh row id. A set id targets
        // that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_beacon_id = entity.getUser_beacon_id();
        if (user_beacon_id != null) {
            stmt.bindLong(2, user_beacon_id);
        }
 
        Long scene_id = entity.getScene_id();
        if (scene_id != null) {
            stmt.bindLong(3, scene_id);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(4, imei);
        }
 
        Boolean run_status = entity.getRun_status();
        if (run_status != null) {
            // Booleans go in as 1 or 0; for example, true binds 1L to parameter 5.
            stmt.bindLong(5, run_status ? 1L: 0L);
        }
 
        Integer distance_mode = entity.getDistance_mode();
        if (distance_mode != null) {
            stmt.bindLong(6, distance_mode);
        }
 
        Integer sense_mode = entity.getSense_mode();
        if (sense_mode != null) {
            stmt.bindLong(7, sense_mode);
        }
 
        Integer cdtime_mode = entity.getCdtime_mode();
        if (cdtime_mode != null) {
            stmt.bindLong(8, cdtime_mode);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(9, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(10, end_time);
        }
 
        Long last_exec_time = entity.getLast_exec_time();
        if (last_exec_time != null) {
            stmt.bindLong(11, last_exec_time);
        }
 
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(12, update_at);
        }
 
        Long first_exec_time = entity.getFirst_exec_time();
        if (first_exec_time != null) {
            stmt.bindLong(13, first_exec_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset. The isNull check keeps an absent key as null,
        // distinct from a stored 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Beacon readEntity(Cursor cursor, int offset) {
        // Builds a new Beacon from columns offset through offset + 12, passed in order to the
        // 13-argument constructor. Offset is non-zero when these columns come after other columns
        // in a wider cursor row.
        Beacon entity = new Beacon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_beacon_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // scene_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imei
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // run_status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // distance_mode
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sense_mode
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // cdtime_mode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // start_time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // end_time
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // last_exec_time
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // update_at
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // first_exec_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Beacon entity, int offset) {
        // Refreshes an existing instance in place instead of creating a new one. It overwrites
        // every field, with null where a column is NULL, from the same columns the other
        // readEntity uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_beacon_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setScene_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setImei(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The getShort(...) != 0 test turns any non-zero stored value into true.
        entity.setRun_status(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDistance_mode(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSense_mode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCdtime_mode(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStart_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEnd_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLast_exec_time(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setUpdate_at(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFirst_exec_time(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Beacon entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity. For example, inserting a Beacon
        // with id null that lands in row 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Beacon entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
