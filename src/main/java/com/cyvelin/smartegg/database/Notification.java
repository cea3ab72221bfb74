/*
 * Holds one row of the notification table: title, content, created_at and userid as strings, and
 * isread as a Boolean that NotificationDao stores as 1 or 0. Every field may be null, matching a
 * NULL column.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "notification".
 */
public class Notification implements Serializable {

    /**
     * Null until insert, when NotificationDao sets it from the row id.
     */
    private Long id;
    private String title;
    private String content;
    /**
     * Kept as a plain string and stored as TEXT, so sorting on this column compares text, not
     * times.
     */
    private String created_at;
    private String userid;
    private Boolean isread;

    public Notification() {
    }

    public Notification(Long id, String title, String content, String created_at, String userid, Boolean isread) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.created_at = created_at;
        this.userid = userid;
        this.isread = isread;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Boolean getIsread() {
        return isread;
    }

    public void setIsread(Boolean isread) {
        this.isread = isread;
    }
}
