/*
 * One beacon from the sync download reply, filled by Gson. Every value is a String, including
 * numeric-looking ones such as distance, gap and sensitivity. Gson accepts a JSON number for a
 * String field, so 5 arrives as "5".
 */
package com.cyvelin.smartegg.sync_download;

public class UserBeaconModelObject {


    public String getUser_scene_id() {
        return user_scene_id;
    }

    public void setUser_scene_id(String user_scene_id) {
        this.user_scene_id = user_scene_id;
    }

    public String user_scene_id;
    /**
     * The fields are split around the accessors, but Gson maps each one by its name, so its
     * position in the class does not affect parsing.
     */
    public String gap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProduct_sn() {
        return product_sn;
    }

    public void setProduct_sn(String product_sn) {
        this.product_sn = product_sn;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }



    public String getGap() {
        return gap;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String id;
    public String product_sn;
    public  String sensitivity;



    /**
     * start_at and end_at are plain strings; no time parsing and no start-before-end check is done
     * here.
     */
    public String start_at;
    public String distance;
    public String end_at;
    public String status;
    /**
     * Any key absent from the JSON leaves its field null rather than empty.
     */
    public String updated_at;
}
