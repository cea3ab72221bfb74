/*
 * One notification entry, as parsed from the server reply's JSON.
 */
package com.cyvelin.smartegg.notification;

public class NotificationInfoModelObject {

    public String id;
    public String title;
    public String body;
    public String user_id;
    public String created_at;
}
