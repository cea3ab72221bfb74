/*
 * Reads and writes brand rows through a lazily created shared BrandDBHelp, using the BrandDao set
 * in init.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Brand;
import com.cyvelin.smartegg.database.BrandDao;
import com.orhanobut.logger.Logger;

import java.util.List;

/* 品牌表
*
*
* */
public class BrandDBHelp extends DataBaseHelp {
    private BrandDao brandDao;
    private static BrandDBHelp dbHelp;

    public BrandDBHelp(Context context) {
        super(context);
    }

    public static BrandDBHelp getHelp(Context context) {
        if (dbHelp == null) {
            dbHelp = new BrandDBHelp(context);
        }
        return dbHelp;
    }

    @Override
    public void init() {
        brandDao = daoSession.getBrandDao();
    }

    public void updatebrand(Brand brand) {
        // Overwrites the brand row with the same key, or inserts it if none exists.
        brandDao.insertOrReplace(brand);
    }

    /***
     * 根据id获取品牌
     */
    public Brand getoneBrand(String id) {
        // An empty result gives null; when more than one row matches, a log line is written and
        // the first row is still returned.
        List<Brand> plist = brandDao.queryBuilder()
                .where(BrandDao.Properties.Id.eq(id))
                .build().list();
        if (plist.size() == 0) {
            return null;
        } else if (plist.size() == 1) {
            return plist.get(0);
        } else {  // 品牌id重复时返回第一条数据
            Logger.t("sd").d( "这个不应该执行");
            return plist.get(0);
        }
    }

}
