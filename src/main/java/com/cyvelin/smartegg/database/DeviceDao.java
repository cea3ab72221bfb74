/*
 * Maps Device objects to the device table for greenDAO, which drives the reads and writes while
 * this class supplies the table-specific parts. createTable and dropTable manage the schema.
 * bindValues copies an entity into an insert or update statement, and readKey and both readEntity
 * forms turn a cursor row back into a key or an entity. Column order is shared by the Properties
 * ordinals, the CREATE TABLE list, the bind indexes (ordinal plus one) and the cursor offsets, so
 * a column added or moved must change all four together.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "device".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "device";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals give each column's position from the start of the entity's columns; Id is the
         * only property flagged as the primary key, and it maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cn_name = new Property(1, String.class, "cn_name", false, "CN_NAME");
        public final static Property En_name = new Property(2, String.class, "en_name", false, "EN_NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Weight = new Property(4, Integer.class, "weight", false, "WEIGHT");
        public final static Property Ui_type = new Property(5, Integer.class, "ui_type", false, "UI_TYPE");
        public final static Property Last_modify_time = new Property(6, Long.class, "last_modify_time", false, "LAST_MODIFY_TIME");
    };


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the row id and
        // assigns one when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CN_NAME\" TEXT," + // 1: cn_name
                "\"EN_NAME\" TEXT," + // 2: en_name
                "\"ICON\" TEXT," + // 3: icon
                "\"WEIGHT\" INTEGER," + // 4: weight
                "\"UI_TYPE\" INTEGER," + // 5: ui_type
                "\"LAST_MODIFY_TIME\" INTEGER );"); // 6: last_modify_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Clearing first matters because the statement is reused: a null field is skipped below,
        // and without the clear it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cn_name = entity.getCn_name();
        if (cn_name != null) {
            stmt.bindString(2, cn_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(3, en_name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            // Integer values are widened to long for binding; index 5 is weight's ordinal 4 plus
            // one.
            stmt.bindLong(5, weight);
        }
 
        Integer ui_type = entity.getUi_type();
        if (ui_type != null) {
            stmt.bindLong(6, ui_type);
        }
 
        Long last_modify_time = entity.getLast_modify_time();
        if (last_modify_time != null) {
            stmt.bindLong(7, last_modify_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; a NULL key reads back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so the same code works when they
        // follow other columns; with offset 3, weight is read from column 7.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cn_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // en_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // weight
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // ui_type
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // last_modify_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Overwrites every field of the existing object, nulls included, so no value from its
        // previous state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCn_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEn_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUi_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLast_modify_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes find its row; the
        // same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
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
