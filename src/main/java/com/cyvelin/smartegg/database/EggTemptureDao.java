/*
 * Maps EggTempture objects to the egg_tempture table for greenDAO, which runs the queries while
 * this class supplies the schema and the value conversion. createTable and dropTable manage the
 * table. bindValues writes an entity's seven fields into a statement, and readKey and the two
 * readEntity forms read them back from a cursor. Positions are shared: Properties ordinal n is
 * CREATE TABLE column n, bind index n + 1 and cursor column offset + n, so all four must change
 * together.
 */
package com.cyvelin.smartegg.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "egg_tempture".
*/
public class EggTemptureDao extends AbstractDao<EggTempture, Long> {

    public static final String TABLENAME = "egg_tempture";

    /**
     * Properties of entity EggTempture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The time of a row is split across the Year, Month, Day and Hour properties rather than
         * held in one timestamp, so ordering by time needs all four in that order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property Year = new Property(2, Integer.class, "year", false, "YEAR");
        public final static Property Month = new Property(3, Integer.class, "month", false, "MONTH");
        public final static Property Day = new Property(4, Integer.class, "day", false, "DAY");
        public final static Property Hour = new Property(5, Integer.class, "hour", false, "HOUR");
        public final static Property Tempreture = new Property(6, Integer.class, "tempreture", false, "TEMPRETURE");
    };


    public EggTemptureDao(DaoConfig config) {
        super(config);
    }
    
    public EggTemptureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No unique constraint covers mac and the date fields, so two rows for the same mac and
        // hour can both be stored; only _id, an INTEGER PRIMARY KEY, is unique, and it gets a row
        // id when inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"egg_tempture\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"YEAR\" INTEGER," + // 2: year
                "\"MONTH\" INTEGER," + // 3: month
                "\"DAY\" INTEGER," + // 4: day
                "\"HOUR\" INTEGER," + // 5: hour
                "\"TEMPRETURE\" INTEGER );"); // 6: tempreture
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"egg_tempture\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EggTempture entity) {
        // Clearing matters on a reused statement: a null field below is left unbound and so
        // becomes NULL, rather than keeping the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        // The date fields and tempreture are Integers widened to long for binding; month, ordinal
        // 3, goes to index 4.
        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(3, year);
        }
 
        Integer month = entity.getMonth();
        if (month != null) {
            stmt.bindLong(4, month);
        }
 
        Integer day = entity.getDay();
        if (day != null) {
            stmt.bindLong(5, day);
        }
 
        Integer hour = entity.getHour();
        if (hour != null) {
            stmt.bindLong(6, hour);
        }
 
        Integer tempreture = entity.getTempreture();
        if (tempreture != null) {
            stmt.bindLong(7, tempreture);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the key column yields null, so a missing key is not taken for 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EggTempture readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL tempreture stays null instead of
        // becoming 0 through getInt; with offset 2, hour comes from column 7.
        EggTempture entity = new EggTempture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // year
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // month
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // day
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // hour
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // tempreture
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EggTempture entity, int offset) {
        // Replaces all seven fields of the existing object from the row, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYear(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMonth(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setHour(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTempreture(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EggTempture entity, long rowId) {
        // Writes the row id back as the key, so the same object can then be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EggTempture entity) {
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
