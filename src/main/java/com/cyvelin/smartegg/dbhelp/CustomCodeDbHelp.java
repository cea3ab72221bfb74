/*
 * Reads, saves and deletes CustomCode rows through the shared greenDAO session that DataBaseHelp
 * sets up. Rows are keyed by their own id and grouped by User_id, and one instance is reused after
 * the first gethelp call.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.CustomCode;
import com.cyvelin.smartegg.database.CustomCodeDao;

import java.util.List;

public class CustomCodeDbHelp extends DataBaseHelp {
    public CustomCodeDbHelp(Context context) {
        super(context);
    }

    public static CustomCodeDbHelp dbHelp;

    public static CustomCodeDbHelp gethelp(Context context) {
        if (dbHelp == null) dbHelp = new CustomCodeDbHelp(context);
        return dbHelp;
    }

    /**
     * Left without an initializer so the value assigned by init, which runs inside the superclass
     * constructor, is not reset afterwards.
     */
    public CustomCodeDao codeDao;

    @Override
    public void init() {
        codeDao = daoSession.getCustomCodeDao();
    }

    public List<CustomCode> getCodesByUserId(String userId) {
        List<CustomCode> list = codeDao.queryBuilder().where(CustomCodeDao.Properties.User_id.eq(userId)).build().list();
        return list;
    }

    public void deleteByUserId(String userId) {
        // Deletes the matched rows one call at a time rather than in a single transaction.
        List<CustomCode> list = codeDao.queryBuilder().where(CustomCodeDao.Properties.User_id.eq(userId)).build().list();
        if (list != null) {
            for (CustomCode code : list) {
                codeDao.delete(code);
            }
        }
    }

    public void saveOrUpdate(CustomCode code) {
        // Passes a single entity to the transactional insert-or-replace, so an existing row with
        // the same key is overwritten.
        codeDao.insertOrReplaceInTx(code);
    }

    public CustomCode getById(long id) {
        return codeDao.load(id);
    }

    public void delete(CustomCode code) {
        codeDao.delete(code);
    }
}
