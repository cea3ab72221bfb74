/*
 * Holds one row of the rule_air_status table as a plain bean that RuleAirStatusDao reads from
 * cursors and binds into statements. Every field, including the remoter_id key, is a String, so
 * values are stored and returned as text with no parsing or range checks here.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "rule_air_status".
 * remoter_id is the key: one stored state per remoter, which insertOrReplace replaces.
 */
public class RuleAirStatus implements Serializable {

    /**
     * Must be non-null before an insert, because its column is TEXT PRIMARY KEY NOT NULL.
     */
    private String remoter_id;
    private String temperature;
    private String model;
    private String windlespeed;
    private String others;
    private String power;

    public RuleAirStatus() {
    }

    /**
     * All six arguments are Strings, so a swapped pair compiles and silently stores values under
     * the wrong columns.
     */
    public RuleAirStatus(String remoter_id, String temperature, String model, String windlespeed, String others, String power) {
        this.remoter_id = remoter_id;
        this.temperature = temperature;
        this.model = model;
        this.windlespeed = windlespeed;
        this.others = others;
        this.power = power;
    }

    public String getRemoter_id() {
        return remoter_id;
    }

    public void setRemoter_id(String remoter_id) {
        this.remoter_id = remoter_id;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getWindlespeed() {
        return windlespeed;
    }

    public void setWindlespeed(String windlespeed) {
        this.windlespeed = windlespeed;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
