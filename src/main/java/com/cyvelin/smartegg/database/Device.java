/*
 * Holds one row of the device table as a mutable bean whose seven boxed fields map one-to-one onto
 * DeviceDao columns; null in any field stands for SQL NULL. DeviceDao builds instances through the
 * full constructor in column order and refills existing ones through the setters.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "device".
 */
public class Device implements Serializable {

    /**
     * Null until the row is inserted; DeviceDao then sets it from the SQLite row id.
     */
    private Long id;
    private String cn_name;
    private String en_name;
    private String icon;
    private Integer weight;
    private Integer ui_type;
    private Long last_modify_time;

    public Device() {
    }

    /**
     * Argument order must match the column order that DeviceDao.readEntity reads, id first and
     * last_modify_time last.
     */
    public Device(Long id, String cn_name, String en_name, String icon, Integer weight, Integer ui_type, Long last_modify_time) {
        this.id = id;
        this.cn_name = cn_name;
        this.en_name = en_name;
        this.icon = icon;
        this.weight = weight;
        this.ui_type = ui_type;
        this.last_modify_time = last_modify_time;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getUi_type() {
        return ui_type;
    }

    public void setUi_type(Integer ui_type) {
        this.ui_type = ui_type;
    }

    public Long getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(Long last_modify_time) {
        this.last_modify_time = last_modify_time;
    }
}
