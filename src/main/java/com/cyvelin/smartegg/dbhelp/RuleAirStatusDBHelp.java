/*
 * Keeps one air-conditioner status row per remoter id and turns a status into a comma-separated
 * text. Queries use greenDAO's uncached lazy lists, which keep a database cursor open until
 * closed. Each method that opens one therefore closes it in a finally block, even on an early
 * return. The shared instance comes from getDBHelp, and ruleDao must have been bound by init
 * first.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.RuleAirStatus;
import com.cyvelin.smartegg.database.RuleAirStatusDao;
import com.orhanobut.logger.Logger;

import de.greenrobot.dao.query.LazyList;

public class RuleAirStatusDBHelp extends DataBaseHelp {



	public RuleAirStatusDBHelp(Context context) {
		super(context);
	}

	public static RuleAirStatusDBHelp dbHelp;
	
	/**
	 * The first context passed is kept for the life of the instance.
	 */
	public static RuleAirStatusDBHelp  getDBHelp(Context context){
		if (dbHelp  == null) {
			dbHelp = new RuleAirStatusDBHelp(context);
		}
		return dbHelp;
	}

	private RuleAirStatusDao ruleDao;

	@Override
	public void init() {
		ruleDao = daoSession.getRuleAirStatusDao();
	}

	/**
	 * Zero rows give null. Several rows are logged and the first is used.
	 */
	public RuleAirStatus getRuleStatusByRemoterID(String remoterID){
		LazyList<RuleAirStatus> listLazyUncached = ruleDao.queryBuilder().where(RuleAirStatusDao.Properties.Remoter_id.eq(remoterID)).build().listLazyUncached();
		try {
			if (listLazyUncached.size() == 1) {
				return listLazyUncached.get(0);
			}else if (listLazyUncached.size() > 1) {
				Logger.t("sander").d("ruleDao 这个不应该走  "+listLazyUncached.size());
				return listLazyUncached.get(0);
			}
			return null;
		} finally {
			listLazyUncached.close();
		}
	}

	public void updateRuleStatus(RuleAirStatus status){
		ruleDao.insertOrReplace(status);
	}

	/**
	 * Plain insert: unlike updateRuleStatus, it does not replace an existing row with the same
	 * key.
	 */
	public void insertRuleStatus(RuleAirStatus status){
		ruleDao.insert(status);
	}
	/**
	 * Deletes every row for the remoter one by one while iterating the lazy list, then releases
	 * its cursor.
	 */
	public void deleteRuleStatus(String remoterID){
		LazyList<RuleAirStatus> listLazyUncached = ruleDao.queryBuilder().where(RuleAirStatusDao.Properties.Remoter_id.eq(remoterID)).build().listLazyUncached();
		try {
			for (RuleAirStatus rule : listLazyUncached) {
				ruleDao.delete(rule);
			}
		} finally {
			listLazyUncached.close();
		}
	}

	/**
	 * remoter_id,temperature,model,windlespeed,others,power
	 */

	public static String getRuleContent(RuleAirStatus ruleAirStatus) {
		String others = ruleAirStatus.getRemoter_id();
		others += ","+ruleAirStatus.getTemperature();
		others += ","+ruleAirStatus.getModel();
		others += ","+ruleAirStatus.getWindlespeed();
		others += ","+ruleAirStatus.getOthers();
		others += ","+ruleAirStatus.getPower();
		return others;
	}

}
