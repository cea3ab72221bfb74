/*
 * Maps CustomCode objects to the SQLite table "custom_code" for greenDAO's AbstractDao, which
 * calls bindValues on writes, readEntity on reads and updateKeyAfterInsert after an insert.
 * Columns run from 0 for _id to 8 for USER_ID, and Properties, createTable, bindValues and both
 * readEntity methods must keep that same order. CODE_ORDER and CODE_GROUP hold Short fields in
 * INTEGER columns; they are widened on write and read back with getShort.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "custom_code".
*/
public class CustomCodeDao extends AbstractDao<CustomCode, Long> {

    public static final String TABLENAME = "custom_code";

    /**
     * Properties of entity CustomCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is "_id"; every other column is named after the upper-cased field name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code_id = new Property(1, Long.class, "code_id", false, "CODE_ID");
        /**
         * Short in Java and INTEGER in the table. Ordinal 2 means cursor column offset + 2 and
         * statement parameter 3.
         */
        public final static Property Code_order = new Property(2, Short.class, "code_order", false, "CODE_ORDER");
        public final static Property Code_group = new Property(3, Short.class, "code_group", false, "CODE_GROUP");
        public final static Property Code_type = new Property(4, String.class, "code_type", false, "CODE_TYPE");
        public final static Property Created_at = new Property(5, String.class, "created_at", false, "CREATED_AT");
        public final static Property Update_at = new Property(6, String.class, "update_at", false, "UPDATE_AT");
        /**
         * Remoter_id and User_id are plain INTEGER columns; createTable declares no foreign key or
         * index on them.
         */
        public final static Property Remoter_id = new Property(7, Long.class, "remoter_id", false, "REMOTER_ID");
        public final static Property User_id = new Property(8, Long.class, "user_id", false, "USER_ID");
    };


    public CustomCodeDao(DaoConfig config) {
        super(config);
    }
    
    public CustomCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "custom_code" (, so
        // running it again on an existing table changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"custom_code\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE_ID\" INTEGER," + // 1: code_id
                "\"CODE_ORDER\" INTEGER," + // 2: code_order
                "\"CODE_GROUP\" INTEGER," + // 3: code_group
                "\"CODE_TYPE\" TEXT," + // 4: code_type
                "\"CREATED_AT\" TEXT," + // 5: created_at
                "\"UPDATE_AT\" TEXT," + // 6: update_at
                "\"REMOTER_ID\" INTEGER," + // 7: remoter_id
                "\"USER_ID\" INTEGER );"); // 8: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"custom_code\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomCode entity) {
        // The statement is reused between entities. Clearing it makes every null field skipped
        // below go in as NULL instead of an earlier value.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite picks the next row id for the INTEGER PRIMARY KEY.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long code_id = entity.getCode_id();
        if (code_id != null) {
            stmt.bindLong(2, code_id);
        }
 
        Short code_order = entity.getCode_order();
        if (code_order != null) {
            // bindLong widens the Short; for example, code_order 3 binds 3L to parameter 3.
            stmt.bindLong(3, code_order);
        }
 
        Short code_group = entity.getCode_group();
        if (code_group != null) {
            stmt.bindLong(4, code_group);
        }
 
        String code_type = entity.getCode_type();
        if (code_type != null) {
            stmt.bindString(5, code_type);
        }
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(6, created_at);
        }
 
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(7, update_at);
        }
 
        Long remoter_id = entity.getRemoter_id();
        if (remoter_id != null) {
            stmt.bindLong(8, remoter_id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(9, user_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key alone. The isNull check keeps a NULL key as null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomCode readEntity(Cursor cursor, int offset) {
        // Passes columns offset through offset + 8 in order to the nine-argument constructor.
        // Offset is non-zero when these columns follow others in a wider cursor row.
        CustomCode entity = new CustomCode( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // code_id
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // code_order
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3), // code_group
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // code_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // created_at
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // update_at
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // remoter_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // user_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomCode entity, int offset) {
        // Overwrites every field of an existing CustomCode in place, setting null where a column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // A value stored by bindValues came from a Short, so it fits the short range and reads
        // back unchanged through getShort.
        entity.setCode_order(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setCode_group(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3));
        entity.setCode_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreated_at(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdate_at(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemoter_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUser_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomCode entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity; for example, rowId 42 makes
        // getId() return 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomCode entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
