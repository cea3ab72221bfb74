/*
 * One user remoter in the sync download reply, holding its key list plus status and ids as
 * strings.
 */
package com.cyvelin.smartegg.sync_download;

import java.util.List;

public class UserRemoterModelObject {

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemoter_id() {
        return remoter_id;
    }

    public String getStatus() {
        return status;
    }

    public String getUsed_code_base_ids() {
        return used_code_base_ids;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public List<UserRemoterCodeModelObject> getUser_keys() {
        return user_keys;
    }

    public String color;
    public String id;
    public String name;
    public String remoter_id;
    public String status;
    /**
     * used_code_base_ids is one string, not a list; this class does no splitting.
     */
    public String used_code_base_ids;
    public String updated_at;
    /**
     * user_keys stays null when the reply omits it.
     */
    public List<UserRemoterCodeModelObject> user_keys;
}
