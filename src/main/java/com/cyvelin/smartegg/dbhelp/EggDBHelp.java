/*
 * Saves Egg rows and finds the first one with a given Imei through the shared greenDAO session.
 * The class is package-private and one instance is reused after the first getHelp call.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Egg;
import com.cyvelin.smartegg.database.EggDao;

import java.util.List;

class EggDBHelp extends  DataBaseHelp {
    public EggDBHelp(Context context) {
        super(context);
    }


    public static EggDBHelp help;

    public static EggDBHelp getHelp(Context context) {
        if (help == null) help = new EggDBHelp(context);
        return help;
    }

    /**
     * Not initialized in its declaration, so the value init assigns during the superclass
     * constructor survives.
     */
    public EggDao dao;

    @Override
    public void init() {
        dao = daoSession.getEggDao();
    }

    public void update(Egg egg) {
        dao.insertOrReplace(egg);
    }

    public Egg getByImei(String imei){
        List<Egg> list=dao.queryBuilder().where(EggDao.Properties.Imei.eq(imei)).build().list();
        // No match gives null; if several rows share the Imei, the first returned is used.
        if (list==null||list.size()==0)return null;
        else return list.get(0);
    }
}
