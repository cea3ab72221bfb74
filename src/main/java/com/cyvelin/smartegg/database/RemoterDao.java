/*
 * Maps Remoter objects to rows of the remoter table for greenDAO's AbstractDao, keyed by the Long
 * id. createTable and dropTable manage the schema, bindValues copies an entity into a prepared
 * insert or update statement, and the two readEntity overloads copy a cursor row back out. Each of
 * these walks the same fifteen columns in the ordinal order given in Properties, so adding,
 * removing or moving a column must change all of them together. After an insert,
 * updateKeyAfterInsert stores the row id SQLite assigned into the entity.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "remoter".
*/
public class RemoterDao extends AbstractDao<Remoter, Long> {

    /**
     * Must match the quoted name in createTable and dropTable, which repeat it as a literal
     * instead of using this constant.
     */
    public static final String TABLENAME = "remoter";

    /**
     * Properties of entity Remoter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal: it is the cursor offset readEntity adds and one less
         * than the bind index, so Color at 5 is read at offset+5 and bound at index 6. Only Id is
         * flagged as the primary key, and its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_remoter_id = new Property(1, Long.class, "user_remoter_id", false, "USER_REMOTER_ID");
        public final static Property Remoter_id = new Property(2, Long.class, "remoter_id", false, "REMOTER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property Color = new Property(5, float.class, "color", false, "COLOR");
        public final static Property Code_base_ids = new Property(6, String.class, "code_base_ids", false, "CODE_BASE_IDS");
        public final static Property Is_copy = new Property(7, Boolean.class, "is_copy", false, "IS_COPY");
        public final static Property Brand_id = new Property(8, Long.class, "brand_id", false, "BRAND_ID");
        public final static Property User_id = new Property(9, Long.class, "user_id", false, "USER_ID");
        public final static Property Last_modify_time = new Property(10, Long.class, "last_modify_time", false, "LAST_MODIFY_TIME");
        public final static Property Ir_header = new Property(11, String.class, "ir_header", false, "IR_HEADER");
        public final static Property Data = new Property(12, String.class, "data", false, "DATA");
        public final static Property Remark = new Property(13, String.class, "remark", false, "REMARK");
        public final static Property UsedCounts = new Property(14, Integer.class, "usedCounts", false, "USED_COUNTS");
    };


    public RemoterDao(DaoConfig config) {
        super(config);
    }
    
    public RemoterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is present, so it can
        // run on every open; with false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so an insert with a
        // null id gets a fresh row number; COLOR is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"remoter\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_REMOTER_ID\" INTEGER," + // 1: user_remoter_id
                "\"REMOTER_ID\" INTEGER," + // 2: remoter_id
                "\"NAME\" TEXT," + // 3: name
                "\"ICON\" TEXT," + // 4: icon
                "\"COLOR\" REAL NOT NULL," + // 5: color
                "\"CODE_BASE_IDS\" TEXT," + // 6: code_base_ids
                "\"IS_COPY\" INTEGER," + // 7: is_copy
                "\"BRAND_ID\" INTEGER," + // 8: brand_id
                "\"USER_ID\" INTEGER," + // 9: user_id
                "\"LAST_MODIFY_TIME\" INTEGER," + // 10: last_modify_time
                "\"IR_HEADER\" TEXT," + // 11: ir_header
                "\"DATA\" TEXT," + // 12: data
                "\"REMARK\" TEXT," + // 13: remark
                "\"USED_COUNTS\" INTEGER );"); // 14: usedCounts
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"remoter\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Remoter entity) {
        // The statement is reused across entities, so every binding is cleared first; a null field
        // then stays SQL NULL instead of keeping the previous entity's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, which lets SQLite choose the row id on insert.
            stmt.bindLong(1, id);
        }
 
        Long user_remoter_id = entity.getUser_remoter_id();
        if (user_remoter_id != null) {
            stmt.bindLong(2, user_remoter_id);
        }
 
        Long remoter_id = entity.getRemoter_id();
        if (remoter_id != null) {
            stmt.bindLong(3, remoter_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        // No null check is needed because color is a primitive: it is always bound, widened from
        // float to double, so the NOT NULL column is always satisfied.
        stmt.bindDouble(6, entity.getColor());
 
        String code_base_ids = entity.getCode_base_ids();
        if (code_base_ids != null) {
            stmt.bindString(7, code_base_ids);
        }
 
        Boolean is_copy = entity.getIs_copy();
        if (is_copy != null) {
            // Booleans are stored as 1 or 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(8, is_copy ? 1L: 0L);
        }
 
        Long brand_id = entity.getBrand_id();
        if (brand_id != null) {
            stmt.bindLong(9, brand_id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(10, user_id);
        }
 
        Long last_modify_time = entity.getLast_modify_time();
        if (last_modify_time != null) {
            stmt.bindLong(11, last_modify_time);
        }
 
        String ir_header = entity.getIr_header();
        if (ir_header != null) {
            stmt.bindString(12, ir_header);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(13, data);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(14, remark);
        }
 
        Integer usedCounts = entity.getUsedCounts();
        if (usedCounts != null) {
            // The Integer is widened to long for binding; bind index 15 is ordinal 14 plus one.
            stmt.bindLong(15, usedCounts);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset+0 is read; the offset lets the same row layout sit after
        // other columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Remoter readEntity(Cursor cursor, int offset) {
        // Arguments follow the Remoter constructor order, which matches the ordinals. For example,
        // a row whose IS_COPY holds 2 yields is_copy true, and a NULL there yields null.
        Remoter entity = new Remoter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_remoter_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // remoter_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.getFloat(offset + 5), // color
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // code_base_ids
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // is_copy
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // brand_id
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // user_id
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // last_modify_time
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ir_header
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // data
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // remark
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // usedCounts
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Remoter entity, int offset) {
        // Overwrites every field of an existing entity, including id, so a field becomes null
        // wherever the row holds NULL instead of keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_remoter_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRemoter_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setColor(cursor.getFloat(offset + 5));
        entity.setCode_base_ids(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_copy(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setBrand_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUser_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLast_modify_time(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIr_header(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRemark(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUsedCounts(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Remoter entity, long rowId) {
        // rowId is the value SQLite assigned, and because _id aliases the row id it is also the
        // key. For example, an insert given id null that lands in row 7 leaves getId() at 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Remoter entity) {
        // Returns null both for a null entity and for one not yet inserted, so the result alone
        // cannot tell those cases apart.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Constant true; Remoter has a setter for every column, which the in-place readEntity
        // overload and updateKeyAfterInsert both use.
        return true;
    }
    
}
