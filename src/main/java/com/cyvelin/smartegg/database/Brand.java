/*
 * Holds one row of the "brand" table as nullable boxed fields that BrandDao copies to and from
 * SQLite columns in declaration order. A null field is stored as NULL and comes back as null, and
 * is_hot is stored as INTEGER 1 or 0.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "brand".
 */
public class Brand implements Serializable {

    /**
     * Left null before the first insert so SQLite assigns the row id, which BrandDao writes back
     * here.
     */
    private Long id;
    private String cn_name;
    private String en_name;
    private Long device_id;
    private Boolean is_hot;
    private Long last_modify_time;
    private String nations;

    public Brand() {
    }

    /**
     * Parameter order is the column order that BrandDao.readEntity passes by position. Because
     * cn_name and en_name share a type, swapping them would still compile but would mix up the
     * names.
     */
    public Brand(Long id, String cn_name, String en_name, Long device_id, Boolean is_hot, Long last_modify_time, String nations) {
        this.id = id;
        this.cn_name = cn_name;
        this.en_name = en_name;
        this.device_id = device_id;
        this.is_hot = is_hot;
        this.last_modify_time = last_modify_time;
        this.nations = nations;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public Long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Long device_id) {
        this.device_id = device_id;
    }

    public Boolean getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(Boolean is_hot) {
        this.is_hot = is_hot;
    }

    public Long getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(Long last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public String getNations() {
        return nations;
    }

    public void setNations(String nations) {
        this.nations = nations;
    }
}
