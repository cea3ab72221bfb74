/*
 * Maps RuleAirStatus objects to the rule_air_status table for greenDAO's AbstractDao, keyed by a
 * String rather than a row id. createTable and dropTable manage the schema, bindValues fills a
 * prepared statement from the six getters, and the readEntity overloads copy a cursor row back.
 * All of them follow the ordinal order set in Properties. Because the caller supplies the key,
 * updateKeyAfterInsert returns it unchanged instead of using the SQLite row id.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "rule_air_status".
*/
public class RuleAirStatusDao extends AbstractDao<RuleAirStatus, String> {

    public static final String TABLENAME = "rule_air_status";

    /**
     * Properties of entity RuleAirStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key, bound at index 1 and read at offset+0; each later property follows
         * the same rule, so Power at 5 binds at index 6.
         */
        public final static Property Remoter_id = new Property(0, String.class, "remoter_id", true, "REMOTER_ID");
        public final static Property Temperature = new Property(1, String.class, "temperature", false, "TEMPERATURE");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Windlespeed = new Property(3, String.class, "windlespeed", false, "WINDLESPEED");
        public final static Property Others = new Property(4, String.class, "others", false, "OTHERS");
        public final static Property Power = new Property(5, String.class, "power", false, "POWER");
    };


    public RuleAirStatusDao(DaoConfig config) {
        super(config);
    }
    
    public RuleAirStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REMOTER_ID is a TEXT primary key, so unlike an INTEGER PRIMARY KEY it is not an alias
        // for the row id. A second row with the same id breaks the uniqueness constraint on a
        // plain insert.
        db.execSQL("CREATE TABLE " + constraint + "\"rule_air_status\" (" + //
                "\"REMOTER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: remoter_id
                "\"TEMPERATURE\" TEXT," + // 1: temperature
                "\"MODEL\" TEXT," + // 2: model
                "\"WINDLESPEED\" TEXT," + // 3: windlespeed
                "\"OTHERS\" TEXT," + // 4: others
                "\"POWER\" TEXT );"); // 5: power
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"rule_air_status\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RuleAirStatus entity) {
        // Cleared first because the statement is reused, so a null getter leaves SQL NULL rather
        // than the previous entity's value.
        stmt.clearBindings();
 
        String remoter_id = entity.getRemoter_id();
        if (remoter_id != null) {
            // A null remoter_id leaves index 1 NULL, and the NOT NULL constraint then makes the
            // insert fail.
            stmt.bindString(1, remoter_id);
        }
 
        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(2, temperature);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String windlespeed = entity.getWindlespeed();
        if (windlespeed != null) {
            stmt.bindString(4, windlespeed);
        }
 
        String others = entity.getOthers();
        if (others != null) {
            stmt.bindString(5, others);
        }
 
        String power = entity.getPower();
        if (power != null) {
            stmt.bindString(6, power);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key at offset+0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RuleAirStatus readEntity(Cursor cursor, int offset) {
        RuleAirStatus entity = new RuleAirStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // remoter_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // temperature
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // windlespeed
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // others
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // power
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RuleAirStatus entity, int offset) {
        // Overwrites every field including the key, so applying a row from a different remoter
        // changes this entity's identity.
        entity.setRemoter_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTemperature(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWindlespeed(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOthers(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPower(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RuleAirStatus entity, long rowId) {
        // rowId is ignored because it is not the key; the caller-supplied remoter_id is returned
        // as it is.
        return entity.getRemoter_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RuleAirStatus entity) {
        // Returns null for a null entity, and also for one whose remoter_id was never set.
        if(entity != null) {
            return entity.getRemoter_id();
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
