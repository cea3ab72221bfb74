/*
 * One key code of a custom remoter in the sync download reply, filled by Gson from JSON keys that
 * match the field names.
 */
package com.cyvelin.smartegg.sync_download;

public class CustomUserRemoterCode {


    /**
     * The id fields are primitives, so a key missing from the JSON leaves 0 rather than null. A
     * non-numeric string such as "abc" makes the whole Gson parse fail.
     */
    public long id;
    public long user_id;
    public long key_id;
    public String key_type;
    public long remoter_id;
    /**
     * group and order are ints while the ids are longs. A value above 2147483647 in either of them
     * fails the parse, which the download service reports through onFailure.
     */
    public int group;
    public int order;
    public String created_at;
    public String updated_at;

    public long getId() {
        return id;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getKey_id() {
        return key_id;
    }

    public String getKey_type() {
        return key_type;
    }

    public long getRemoter_id() {
        return remoter_id;
    }

    public int getGroup() {
        return group;
    }

    public int getOrder() {
        return order;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setKey_id(long key_id) {
        this.key_id = key_id;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public void setRemoter_id(long remoter_id) {
        this.remoter_id = remoter_id;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
