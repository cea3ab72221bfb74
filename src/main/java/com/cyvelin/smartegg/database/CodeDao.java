/*
 * greenDAO data access object mapping Code to the fifteen-column "code" SQLite table. DaoMaster
 * calls createTable and dropTable. bindValues writes an entity into a prepared statement at
 * positions 1 to 15, and the readEntity overloads read cursor columns at offset+0 to offset+14.
 * Because of this, the Properties ordinals, the CREATE TABLE column order, the bind positions and
 * the cursor offsets must stay aligned. After an insert, updateKeyAfterInsert copies the new row
 * id into the entity.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "code".
*/
public class CodeDao extends AbstractDao<Code, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable, and the "code" name that
     * DaoMaster's upgrade checks and alters.
     */
    public static final String TABLENAME = "code";

    /**
     * Properties of entity Code.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset and the bind position minus one. For example, Id
         * is ordinal 0, read at offset+0 and bound at position 1. Id is the only primary key and
         * maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code_id = new Property(1, Long.class, "code_id", false, "CODE_ID");
        public final static Property Egg_code_id = new Property(2, Integer.class, "egg_code_id", false, "EGG_CODE_ID");
        public final static Property Code_index = new Property(3, Integer.class, "code_index", false, "CODE_INDEX");
        public final static Property Cn_name = new Property(4, String.class, "cn_name", false, "CN_NAME");
        public final static Property En_name = new Property(5, String.class, "en_name", false, "EN_NAME");
        public final static Property Code_order = new Property(6, Short.class, "code_order", false, "CODE_ORDER");
        public final static Property Code_group = new Property(7, Short.class, "code_group", false, "CODE_GROUP");
        public final static Property Icon = new Property(8, String.class, "icon", false, "ICON");
        public final static Property Is_copy = new Property(9, Boolean.class, "is_copy", false, "IS_COPY");
        public final static Property Key_value = new Property(10, String.class, "key_value", false, "KEY_VALUE");
        public final static Property Icon_download = new Property(11, Boolean.class, "icon_download", false, "ICON_DOWNLOAD");
        public final static Property Remoter_id = new Property(12, Long.class, "remoter_id", false, "REMOTER_ID");
        public final static Property User_remoter_id = new Property(13, Long.class, "user_remoter_id", false, "USER_REMOTER_ID");
        /**
         * Ordinal 14 is the last column. On databases created before it existed, DaoMaster's
         * upgrade adds SEND_METHOD.
         */
        public final static Property Send_method=new Property(14,String.class,"send_method",false,"SEND_METHOD");
    }


    public CodeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also receives the owning DaoSession, which DaoSession passes when it builds its
     * DAOs.
     */
    public CodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster's upgrade passes true so an existing table and its rows are kept; onCreate
        // passes false on a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because "_id" is INTEGER PRIMARY KEY, it aliases the SQLite rowid, so inserting with a
        // null id gets an automatically assigned id. Booleans and shorts are stored as INTEGER
        // columns.
        db.execSQL("CREATE TABLE " + constraint + "\"code\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE_ID\" INTEGER," + // 1: code_id
                "\"EGG_CODE_ID\" INTEGER," + // 2: egg_code_id
                "\"CODE_INDEX\" INTEGER," + // 3: code_index
                "\"CN_NAME\" TEXT," + // 4: cn_name
                "\"EN_NAME\" TEXT," + // 5: en_name
                "\"CODE_ORDER\" INTEGER," + // 6: code_order
                "\"CODE_GROUP\" INTEGER," + // 7: code_group
                "\"ICON\" TEXT," + // 8: icon
                "\"IS_COPY\" INTEGER," + // 9: is_copy
                "\"KEY_VALUE\" TEXT," + // 10: key_value
                "\"ICON_DOWNLOAD\" INTEGER," + // 11: icon_download
                "\"REMOTER_ID\" INTEGER," + // 12: remoter_id
                "\"USER_REMOTER_ID\" INTEGER," + // 13: user_remoter_id
                "\"SEND_METHOD\" TEXT);"); // 14:send_method
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"code\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Code entity) {
        // The statement is reused, and null fields below are skipped rather than bound. Without
        // clearing, a value from the previous entity would stay at a skipped position; after
        // clearing, a skipped position binds as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Positions are 1-based, one more than the Properties ordinal: id goes to 1 and
            // send_method to 15.
            stmt.bindLong(1, id);
        }
 
        Long code_id = entity.getCode_id();
        if (code_id != null) {
            stmt.bindLong(2, code_id);
        }
 
        Integer egg_code_id = entity.getEgg_code_id();
        if (egg_code_id != null) {
            stmt.bindLong(3, egg_code_id);
        }
 
        Integer code_index = entity.getCode_index();
        if (code_index != null) {
            stmt.bindLong(4, code_index);
        }
 
        String cn_name = entity.getCn_name();
        if (cn_name != null) {
            stmt.bindString(5, cn_name);
        }
 
        String en_name = entity.getEn_name();
        if (en_name != null) {
            stmt.bindString(6, en_name);
        }
 
        Short code_order = entity.getCode_order();
        if (code_order != null) {
            stmt.bindLong(7, code_order);
        }
 
        Short code_group = entity.getCode_group();
        if (code_group != null) {
            stmt.bindLong(8, code_group);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
 
        Boolean is_copy = entity.getIs_copy();
        if (is_copy != null) {
            // Booleans are written as 1 or 0. readEntity reads them back as getShort != 0, so any
            // nonzero stored value reads as true.
            stmt.bindLong(10, is_copy ? 1L: 0L);
        }
 
        String key_value = entity.getKey_value();
        if (key_value != null) {
            stmt.bindString(11, key_value);
        }
 
        Boolean icon_download = entity.getIcon_download();
        if (icon_download != null) {
            stmt.bindLong(12, icon_download ? 1L: 0L);
        }
 
        Long remoter_id = entity.getRemoter_id();
        if (remoter_id != null) {
            stmt.bindLong(13, remoter_id);
        }
 
        Long user_remoter_id = entity.getUser_remoter_id();
        if (user_remoter_id != null) {
            stmt.bindLong(14, user_remoter_id);
        }

        String send_method=entity.getSend_method();
        if(send_method!=null){
            stmt.bindString(15,send_method );
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column. A NULL value yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Code readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes null rather than a default, including the Boolean columns at
        // offsets 9 and 11. That is why Code.isCopyCode checks for null.
        Code entity = new Code( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // code_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // egg_code_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // code_index
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cn_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // en_name
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6), // code_order
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7), // code_group
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // icon
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // is_copy
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // key_value
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // icon_download
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // remoter_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // user_remoter_id
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // send_method
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Code entity, int offset) {
        // Refreshes an existing entity in place. It sets every field, including nulls, so stale
        // values never survive a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEgg_code_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCode_index(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCn_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEn_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCode_order(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
        entity.setCode_group(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7));
        entity.setIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_copy(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setKey_value(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIcon_download(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRemoter_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setUser_remoter_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSend_method(cursor.isNull(offset + 14)?null:cursor.getString(offset + 14));

     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Code entity, long rowId) {
        // The SQLite row id equals "_id" here because of the INTEGER PRIMARY KEY alias. Storing it
        // lets a later update or delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Code entity) {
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
        // Returning true lets the base class treat Code rows as updatable in place.
        return true;
    }
    
}
