/*
 * Holds one row of the egg table: a key that stays null until insert, when EggDao sets it from the
 * row id, and an imei string that may be null.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "egg".
 */
public class Egg implements Serializable {

    private Long id;
    private String imei;

    public Egg() {
    }

    public Egg(Long id, String imei) {
        this.id = id;
        this.imei = imei;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
