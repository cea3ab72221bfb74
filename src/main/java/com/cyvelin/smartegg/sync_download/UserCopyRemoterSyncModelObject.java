/*
 * One copied remoter in the sync download reply together with its keys. Gson fills the public
 * fields and callers read them through the getters.
 */
package com.cyvelin.smartegg.sync_download;

import java.util.List;

public class UserCopyRemoterSyncModelObject {

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getDevice_category_id() {
        return device_category_id;
    }

    public String getColor() {
        return color;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getStatus() {
        return status;
    }

    public List<UserCopyRemoterCodeKeyModelObject> getKeys() {
        return keys;
    }

    /**
     * The empty constructor leaves every field null until Gson or a caller sets it.
     */
    public UserCopyRemoterSyncModelObject() {

    }

    public String id;
    public String name;
    public String brand_id;
    public String device_category_id;
    public String color;
    public String updated_at;
    public String status;
    /**
     * keys is null, not an empty list, when the reply omits it, so check before iterating.
     */
    public List<UserCopyRemoterCodeKeyModelObject> keys;
}
