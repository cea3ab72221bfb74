package com.cyvelin.smartegg.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Notification;
import com.cyvelin.smartegg.dbhelp.NotificationDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.notification.NotificationApiService;
import com.cyvelin.smartegg.notification.NotificationInfoModelObject;
import com.cyvelin.smartegg.notification.NotificationModelObject;
import com.cyvelin.smartegg.notification.NotificationParamsModel;

import java.util.List;

/**
 * Pulls notifications from the server into the local database and reports the unread count.
 */
@SuppressWarnings("unused")
public class NotificatinService {

    static NotificatinService notificatinService;

    private Context serviceContext = null;

    private static Integer Intervals = 6 * 60 * 60;

    private List<Notification> mList;

    private NotificatinService(Context context) {
        serviceContext = context;
    }

    /**
     * The first context passed is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static NotificatinService getnotificationService(Context context) {

        if (notificatinService == null) {
            notificatinService = new NotificatinService(context);
        }

        return notificatinService;
    }

    /**
     * Returns true only when the gap since the stored timestamp strictly exceeds Intervals
     * (6*60*60 = 21600).
     */
    public boolean checkIsCanPullNotification() {
        long lastTime = LocalConstant.getInstance(serviceContext).getLast_timestamp_for_notification();
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime > Intervals) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pulls without consulting checkIsCanPullNotification.
     */
    public void trytoPullNotification(Handler mHandler) {
        pullNotificationList(mHandler);

    }

    private void pullNotificationList(final Handler mHandler) {
        // The request carries the last stored timestamp. A failed pull or a nonzero rescode leaves
        // that timestamp unchanged, so the next request sends it again.
        NotificationParamsModel params = new NotificationParamsModel(
                RunConstant.user_id + "",
                LocalConstant.getInstance(serviceContext).getToken() + "",
                LocalConstant.getInstance(serviceContext).getLast_timestamp_for_notification() + ""
        );
        NotificationApiService mApiService = new NotificationApiService(params);
        mApiService.Send(new SDCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(SDBaseModel model) {
                NotificationModelObject result = (NotificationModelObject) model;
                // 0为请求成功
                if (result.getRescode() == 0) {

                    double timestamp = Double.parseDouble(result.time_stamp);
                    // The server time is truncated and then advanced by one, so "1500.7" gives
                    // 1501. It is stored before any rows are written.
                    long retimestamp = (long) timestamp + 1;

                    LocalConstant.getInstance(serviceContext).setLast_timestamp_for_notification(retimestamp);

                    int  count = result.notis.size();

                    List<NotificationInfoModelObject> retNotis = result.notis;


                    if (result.notis.size() > 0) {

                        for (int i = 0; i < count; i++) {
                            NotificationInfoModelObject notisObject = retNotis.get(i);
                            Notification notification = new Notification();
                            notification.setContent(notisObject.body);
                            notification.setCreated_at(notisObject.created_at);
                            notification.setId(Long.parseLong(notisObject.id));
                            notification.setTitle(notisObject.title);
                            notification.setUserid(notisObject.user_id);
                            notification.setIsread(false);// 这个默认是未读的
                            NotificationDBHelp.getHelp(serviceContext).insertOrReplaceNotificationList(notification);
                        }

                    }


                    int unreadCount = NotificationDBHelp.getHelp(serviceContext).getNotReadCount(RunConstant.user_id);
                    // Message 501 is sent only when unread rows exist. A count of zero sends
                    // nothing.
                    if (unreadCount > 0) {
                        Message msg = new Message();
                        msg.what = 501;
                        msg.arg1 = unreadCount;
                        mHandler.sendMessage(msg);
                    }

                }

            }

            @Override
            public void onFailure(Exception e) {

            }
        });


    }

}
