/*
 * One timer from the sync download reply, exposed through getters over the public fields that Gson
 * fills.
 */
package com.cyvelin.smartegg.sync_download;

public class UserTimerModelObject {

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProduct_sn() {
        return product_sn;
    }

    public String getLoop_type() {
        return loop_type;
    }

    public String getRelation_type() {
        return relation_type;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public String getUser_remoter_id() {
        return user_remoter_id;
    }

    public String getColor() {
        return color;
    }

    public String getExec_time() {
        return exec_time;
    }

    public String getExec_day() {
        return exec_day;
    }

    public String getLocal_id() {
        return local_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Every value is a string, including exec_time, exec_day and loop_type, so no time or range
     * checks happen here. A JSON number is accepted and stored as its text.
     */
    public String id;
    public String name;
    public String product_sn;
    public String loop_type;
    public String relation_type;
    public String relation_id;
    public String user_remoter_id;
    public String color;
    public String exec_time;
    public String exec_day;

    /**
     * local_id and updated_at sit apart from the other fields but map the same way, by field name,
     * and stay null when absent.
     */
    public String local_id;
    public String updated_at;
    public String status;
}
