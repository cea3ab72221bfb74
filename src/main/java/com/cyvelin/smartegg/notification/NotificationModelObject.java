/*
 * Notification reply: a server time stamp and the list of notification entries.
 */
package com.cyvelin.smartegg.notification;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class NotificationModelObject extends SDBaseModel {

    public  String time_stamp;
    public List<NotificationInfoModelObject> notis;
 }
