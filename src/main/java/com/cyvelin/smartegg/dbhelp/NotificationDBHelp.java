/*
 * Reads and writes stored notifications for one user through a shared instance whose DAO is bound
 * in init. Lists come newest first by creation time, and the unread count is taken from the Isread
 * flag.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Notification;
import com.cyvelin.smartegg.database.NotificationDao;
import com.cyvelin.smartegg.database.NotificationDao.Properties;

import java.util.List;

public class NotificationDBHelp extends DataBaseHelp {
	
	private NotificationDao notificationDao;
	private static NotificationDBHelp dbHelp;
	public NotificationDBHelp(Context context) {
		super(context);
	}

	/**
	 * The first context passed is kept; later calls get the same instance whatever context they
	 * pass.
	 */
	public static NotificationDBHelp getHelp(Context context){
		if (dbHelp == null) {
			dbHelp = new NotificationDBHelp(context);
		}
		return dbHelp;
	}
	
	@Override
	public void init() {
		notificationDao = daoSession.getNotificationDao();
	}

	
	public List<Notification> getAllNotification(String userId){
		
		List<Notification> list = notificationDao.queryBuilder().where(NotificationDao.Properties.Userid.eq(userId)).orderDesc(Properties.Created_at).build().list();
		return list;
	}
	
	/**
	 * update rewrites an existing row by its key, so the notification must already be stored with
	 * its id for the read state to persist.
	 */
	public void readNotification(Notification notification){
		notificationDao.update(notification);
	}
	
	public void insertOrReplaceNotificationList(Notification notification){
		notificationDao.insertOrReplace(notification);
	}
	
	/**
	 * Only rows whose Isread is false are counted; a row whose flag is null does not match the
	 * equality test.
	 */
	public int getNotReadCount(String userId){
		List<Notification> list = notificationDao.queryBuilder().where(Properties.Isread.eq(false),Properties.Userid.eq(userId)).build().list();
		
		return list.size();
	}
}
