/*
 * Holds one row of the egg_tempture table: a mac string, the year, month, day and hour as separate
 * integers, and a tempreture integer, each null when its column is NULL. EggTemptureDao fills it
 * through the seven-argument constructor in column order or through the setters.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "egg_tempture".
 */
public class EggTempture implements Serializable {

    /**
     * Null before insert; EggTemptureDao sets it from the new row id.
     */
    private Long id;
    private String mac;
    private Integer year;
    private Integer month;
    private Integer day;
    private Integer hour;
    private Integer tempreture;

    public EggTempture() {
    }

    /**
     * Argument order must match the cursor order in EggTemptureDao.readEntity.
     */
    public EggTempture(Long id, String mac, Integer year, Integer month, Integer day, Integer hour, Integer tempreture) {
        this.id = id;
        this.mac = mac;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.tempreture = tempreture;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public Integer getTempreture() {
        return tempreture;
    }

    public void setTempreture(Integer tempreture) {
        this.tempreture = tempreture;
    }
}
