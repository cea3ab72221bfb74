/*
 * Maps Scene objects to the scene table for greenDAO's AbstractDao, keyed by the Long id that
 * aliases SQLite's row id. createTable and dropTable manage the schema, bindValues copies the
 * eight getters into a prepared statement, and the readEntity overloads rebuild or overwrite a
 * Scene from a cursor row. All of them use the ordinals in Properties, so a column change must be
 * made in each place together.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "scene".
*/
public class SceneDao extends AbstractDao<Scene, Long> {

    public static final String TABLENAME = "scene";

    /**
     * Properties of entity Scene.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is both the cursor offset and one less than the bind index: Content at 4 is
         * read at offset+4 and bound at index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Color = new Property(3, Float.class, "color", false, "COLOR");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property User_id = new Property(5, Long.class, "user_id", false, "USER_ID");
        public final static Property Run_scene_id = new Property(6, Long.class, "run_scene_id", false, "RUN_SCENE_ID");
        public final static Property Last_modify_time = new Property(7, Long.class, "last_modify_time", false, "LAST_MODIFY_TIME");
    };


    public SceneDao(DaoConfig config) {
        super(config);
    }
    
    public SceneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so any field, COLOR included, may be stored as NULL; _id INTEGER
        // PRIMARY KEY gets a fresh row id when inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"scene\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT," + // 2: icon
                "\"COLOR\" REAL," + // 3: color
                "\"CONTENT\" TEXT," + // 4: content
                "\"USER_ID\" INTEGER," + // 5: user_id
                "\"RUN_SCENE_ID\" INTEGER," + // 6: run_scene_id
                "\"LAST_MODIFY_TIME\" INTEGER );"); // 7: last_modify_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"scene\"";
        // Without ifExists, dropping a missing table makes execSQL throw; dropping deletes every
        // stored scene.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Scene entity) {
        // The statement is reused between entities, so bindings are cleared to keep a null field
        // from inheriting the previous value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        Float color = entity.getColor();
        if (color != null) {
            // The Float is widened to double for the REAL column, and getFloat narrows it again on
            // read, so a float value such as 0.5f comes back unchanged as 0.5f.
            stmt.bindDouble(4, color);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(6, user_id);
        }
 
        Long run_scene_id = entity.getRun_scene_id();
        if (run_scene_id != null) {
            stmt.bindLong(7, run_scene_id);
        }
 
        Long last_modify_time = entity.getLast_modify_time();
        if (last_modify_time != null) {
            stmt.bindLong(8, last_modify_time);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Scene readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL COLOR gives a null Float rather than 0.
        Scene entity = new Scene( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // color
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // user_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // run_scene_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // last_modify_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Scene entity, int offset) {
        // Every setter is called, so fields the row holds as NULL become null on the existing
        // entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setRun_scene_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLast_modify_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Scene entity, long rowId) {
        // Stores the SQLite row id as the key; for example, a scene inserted with id null into row
        // 12 gets getId() 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Scene entity) {
        // Gives null for a null entity and for a scene not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Constant true; Scene has a setter for every column, which the overwriting readEntity and
        // updateKeyAfterInsert depend on.
        return true;
    }
    
}
