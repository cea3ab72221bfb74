/*
 * Base for the table helpers: the first construction opens the "aico-db" SQLite database and keeps
 * one DaoMaster and DaoSession in static fields shared by every subclass. Each constructor then
 * calls init, which subclasses override to pick their DAO from that session. Because init runs
 * before subclass field initializers, those DAO fields must stay uninitialized in their
 * declarations. deepClone is a standalone helper that copies an object graph through Java
 * serialization.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvelin.smartegg.database.DaoMaster;
import com.cyvelin.smartegg.database.DaoSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataBaseHelp {
    /**
     * Static, so each new helper overwrites it with its application context; RemoterDBHelp lookups
     * in subclasses use it.
     */
    public static Context context;

    public DataBaseHelp(Context context) {
        this.context = context.getApplicationContext();
        // The session and master are built only once; later helpers reuse the same database
        // connection.
        if (daoSession == null) {
            if (daoMaster == null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                        "aico-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                daoMaster = new DaoMaster(db);
            }
            daoSession = daoMaster.newSession();
        }
        init();
    }

    private static DataBaseHelp dbHelp;
    public static  DaoMaster daoMaster;
    public static  DaoSession daoSession;

    public  void init(){

    }

    /**
     * The whole object graph must be Serializable. Any failure is printed and null is returned, so
     * callers must check for null.
     */
    public static Object deepClone(Object s) {
        Object retvalsd = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(s);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            retvalsd = objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retvalsd;
    }

}
