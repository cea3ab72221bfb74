/*
 * Stores and queries hourly temperature rows for egg devices, each row picked out by mac plus
 * year, month, day and hour. A single shared instance comes from getHelp, and init must have bound
 * dao from the inherited daoSession before any query runs. Writes go through update, which
 * replaces a row with the same key, and the readers filter by mac and then by finer and finer date
 * fields.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.EggTempture;
import com.cyvelin.smartegg.database.EggTemptureDao;
import com.cyvelin.smartegg.database.EggTemptureDao.Properties;

import java.util.List;

public class EggTempretureDBHelp extends DataBaseHelp {
	public EggTemptureDao dao;

	public static EggTempretureDBHelp help;

	public EggTempretureDBHelp(Context context) {
		super(context);
	}

	/**
	 * The first call builds the instance with its context; later calls return that instance and
	 * ignore the context they pass.
	 */
	public static EggTempretureDBHelp getHelp(Context context) {
		if (help == null) {
			help = new EggTempretureDBHelp(context);
		}
		return help;
	}

	@Override
	public void init() {
		dao = daoSession.getEggTemptureDao();
	}

	public void update(EggTempture tempture) {
		dao.insertOrReplace(tempture);
	}

	/**
	 * True when at least one stored row has the same mac and the same year, month, day and hour,
	 * so it checks one hourly slot rather than the row's key.
	 */
	public boolean exist(EggTempture tempture) {
		List<EggTempture> list = dao.queryBuilder()
				.where(Properties.Mac.eq(tempture.getMac()),
						Properties.Year.eq(tempture.getYear()),
						Properties.Month.eq(tempture.getMonth()),
						Properties.Day.eq(tempture.getDay()),
						Properties.Hour.eq(tempture.getHour())).build().list();
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Loads every row into memory just to take the list size.
	 */
	public int count() {
		List<EggTempture> list = dao.loadAll();
		return list.size();
	}
	
	
	
	/**
	 * Matches mac, year, month and day together, so it returns the hourly rows of one day.
	 */
	public List<EggTempture> getMonthTempreture(String mac,int year,int month,int day){
		List<EggTempture> list = dao.queryBuilder()
				.where(Properties.Mac.eq(mac),Properties.Year.eq(year),Properties.Month.eq(month),Properties.Day.eq(day)).build().list();
		return list;
	}
	
	/**
	 * Matches only mac, year and month, so it returns every row of that month.
	 */
	public List<EggTempture> getDayTempreture(String mac,int year,int month){
		List<EggTempture> list = dao.queryBuilder()
				.where(Properties.Mac.eq(mac),Properties.Year.eq(year),Properties.Month.eq(month)).build().list();
		return list;
	}
	
	/**
	 * Sorted by date and hour, so the newest hour of the newest day comes
	 * first. Null when the mac has no rows.
	 */
	public EggTempture getLatestByMac(String mac){
		List<EggTempture> list = dao.queryBuilder()
				.where(Properties.Mac.eq(mac)).orderDesc(Properties.Year,Properties.Month,Properties.Day,Properties.Hour).build().list();
		return (list!=null&&list.size()>0)?list.get(0):null;
	}

}
