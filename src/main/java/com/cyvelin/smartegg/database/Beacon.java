/*
 * Holds one row of the "beacon" table as nullable boxed fields that BeaconDao copies to and from
 * SQLite columns in declaration order. A null field is stored as a NULL column, and a NULL column
 * comes back as null, so callers must check for null before unboxing. Implementing Serializable
 * lets a whole row be written with Java serialization.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "beacon".
 */
public class Beacon implements Serializable {

    /**
     * Row key. It stays null before the first insert so SQLite picks the row id, which BeaconDao
     * then writes back here.
     */
    private Long id;
    private Long user_beacon_id;
    private Long scene_id;
    private String imei;
    /**
     * Stored as INTEGER 1 or 0. Any non-zero stored value reads back as true.
     */
    private Boolean run_status;
    private Integer distance_mode;
    private Integer sense_mode;
    private Integer cdtime_mode;
    private String start_time;
    private String end_time;
    /**
     * Boxed so that an unset time stays null in the table instead of becoming 0.
     */
    private Long last_exec_time;
    private String update_at;
    private Long first_exec_time;

    /**
     * Leaves every field null, so saving it before any setter runs binds only NULLs.
     */
    public Beacon() {
    }

    /**
     * Parameter order is the table's column order, and BeaconDao.readEntity passes cursor columns
     * to this constructor by position. Reordering the parameters without changing that call would
     * swap values of the same type, for example start_time and end_time.
     */
    public Beacon(Long id, Long user_beacon_id, Long scene_id, String imei, Boolean run_status, Integer distance_mode, Integer sense_mode, Integer cdtime_mode, String start_time, String end_time, Long last_exec_time, String update_at, Long first_exec_time) {
        this.id = id;
        this.user_beacon_id = user_beacon_id;
        this.scene_id = scene_id;
        this.imei = imei;
        this.run_status = run_status;
        this.distance_mode = distance_mode;
        this.sense_mode = sense_mode;
        this.cdtime_mode = cdtime_mode;
        this.start_time = start_time;
        this.end_time = end_time;
        this.last_exec_time = last_exec_time;
        this.update_at = update_at;
        this.first_exec_time = first_exec_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_beacon_id() {
        return user_beacon_id;
    }

    public void setUser_beacon_id(Long user_beacon_id) {
        this.user_beacon_id = user_beacon_id;
    }

    public Long getScene_id() {
        return scene_id;
    }

    public void setScene_id(Long scene_id) {
        this.scene_id = scene_id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Boolean getRun_status() {
        return run_status;
    }

    public void setRun_status(Boolean run_status) {
        this.run_status = run_status;
    }

    public Integer getDistance_mode() {
        return distance_mode;
    }

    public void setDistance_mode(Integer distance_mode) {
        this.distance_mode = distance_mode;
    }

    public Integer getSense_mode() {
        return sense_mode;
    }

    public void setSense_mode(Integer sense_mode) {
        this.sense_mode = sense_mode;
    }

    public Integer getCdtime_mode() {
        return cdtime_mode;
    }

    public void setCdtime_mode(Integer cdtime_mode) {
        this.cdtime_mode = cdtime_mode;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public Long getLast_exec_time() {
        return last_exec_time;
    }

    public void setLast_exec_time(Long last_exec_time) {
        this.last_exec_time = last_exec_time;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public Long getFirst_exec_time() {
        return first_exec_time;
    }

    public void setFirst_exec_time(Long first_exec_time) {
        this.first_exec_time = first_exec_time;
    }
}
