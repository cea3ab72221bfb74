/*
 * Maps Brand objects to the SQLite table "brand" for greenDAO's AbstractDao. AbstractDao calls
 * bindValues to write a row, readEntity to read one and updateKeyAfterInsert to store the new row
 * id. Properties, createTable, bindValues and both readEntity methods share one column order, from
 * 0 for _id to 6 for NATIONS, so a change in one has to be made in all of them.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "brand".
*/
public class BrandDao extends AbstractDao<Brand, Long> {

    public static final String TABLENAME = "brand";

    /**
     * Properties of entity Brand.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named "_id"; the other columns take the upper-cased field name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cn_name = new Property(1, String.class, "cn_name", false, "CN_NAME");
        public final static Property En_name = new Property(2, String.class, "en_name", false, "EN_NAME");
        public final static Property Device_id = new Property(3, Long.class, "device_id", false, "DEVICE_ID");
        /**
         * Ordinal 4 means cursor column offset + 4 and statement parameter 5, since SQLite
         * parameters count from 1.
         */
        public final static Property Is_hot = new Property(4, Boolean.class, "is_hot", false, "IS_HOT");
        public final static Property Last_modify_time = new Property(5, Long.class, "last_modify_time", false, "LAST_MODIFY_TIME");
        public final static Property Nations = new Property(6, String.class, "nations", false, "NATIONS");
    };


    public BrandDao(DaoConfig config) {
        super(config);
    }
    
    public BrandDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "brand" (, so a second
        // call leaves an existing table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"brand\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CN_NAME\" TEXT," + // 1: cn_name
                "\"EN_NAME\" TEXT," + // 2: en_name
                "\"DEVICE_ID\" INTEGER," + // 3: device_id
                "\"IS_HOT\" INTEGER," + // 4: is_hot
                "\"LAST_MODIFY_TIME\" INTEGER," + // 5: last_modify_time
                "\"NATIONS\" TEXT );"); // 6: nations
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"brand\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Brand entity) {
        // Clearing first matters because the statement is reused. A null field is skipped below
        // and must go in as NULL, not as the previous brand's value.
        stmt.clearBindings();
 
        // An unbound id is NULL, so the INTEGER PRIMARY KEY takes SQLite's next row id.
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
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindLong(4, device_id);
        }
 
        Boolean is_hot = entity.getIs_hot();
        if (is_hot != null) {
            // true binds 1L and false binds 0L to parameter 5.
            stmt.bindLong(5, is_hot ? 1L: 0L);
        }
 
        Long last_modify_time = entity.getLast_modify_time();
        if (last_modify_time != null) {
            stmt.bindLong(6, last_modify_time);
        }
 
        String nations = entity.getNations();
        if (nations != null) {
            stmt.bindString(7, nations);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a missing key as null instead of turning it into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Brand readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, offset through offset + 6. Offset is
        // non-zero when these columns start later in a wider cursor row.
        Brand entity = new Brand( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cn_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // en_name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // device_id
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // is_hot
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // last_modify_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // nations
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Brand entity, int offset) {
        // Overwrites every field of an existing Brand in place, with null where the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCn_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEn_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevice_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Any non-zero stored value reads back as true.
        entity.setIs_hot(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLast_modify_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setNations(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Brand entity, long rowId) {
        // Stores the assigned row id in the entity; for example, rowId 12 makes getId() return 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Brand entity) {
        // A null entity gives a null key.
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
