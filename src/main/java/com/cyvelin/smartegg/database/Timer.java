/*
 * Holds the fields of one timer record as a plain Serializable bean. It stores the values passed
 * to its constructor or setters and returns them unchanged, with no validation or derived state.
 * Every field is a boxed type, so each one can be null and callers must check before unboxing.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "timer".
 */
public class Timer implements Serializable {

    private Long id;
    private String name;
    private String imei;
    private Long user_id;
    private Long target_id;
    /**
     * Short, not short: null means unset, and unboxing it without a check throws
     * NullPointerException.
     */
    private Short target_type;
    private Long user_remoter_id;
    /**
     * Kept as a String; nothing here parses or checks its format, so any text is accepted.
     */
    private String exec_time;
    private String exec_day;
    private Short loop_type;
    private Long run_timer_id;
    private Float color;
    /**
     * A boxed Boolean with three states, where null is distinct from false, so a plain if on
     * getRunstatus() throws when the value is null.
     */
    private Boolean runstatus;
    private String change_status_time;
    private Long last_modify_time;

    public Timer() {
    }

    /**
     * Fifteen positional arguments with repeated types, such as the Long ids and the String times;
     * a swapped pair of the same type compiles and silently misplaces values.
     */
    public Timer(Long id, String name, String imei, Long user_id, Long target_id, Short target_type, Long user_remoter_id, String exec_time, String exec_day, Short loop_type, Long run_timer_id, Float color, Boolean runstatus, String change_status_time, Long last_modify_time) {
        this.id = id;
        this.name = name;
        this.imei = imei;
        this.user_id = user_id;
        this.target_id = target_id;
        this.target_type = target_type;
        this.user_remoter_id = user_remoter_id;
        this.exec_time = exec_time;
        this.exec_day = exec_day;
        this.loop_type = loop_type;
        this.run_timer_id = run_timer_id;
        this.color = color;
        this.runstatus = runstatus;
        this.change_status_time = change_status_time;
        this.last_modify_time = last_modify_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(Long target_id) {
        this.target_id = target_id;
    }

    public Short getTarget_type() {
        return target_type;
    }

    public void setTarget_type(Short target_type) {
        this.target_type = target_type;
    }

    public Long getUser_remoter_id() {
        return user_remoter_id;
    }

    public void setUser_remoter_id(Long user_remoter_id) {
        this.user_remoter_id = user_remoter_id;
    }

    public String getExec_time() {
        return exec_time;
    }

    public void setExec_time(String exec_time) {
        this.exec_time = exec_time;
    }

    public String getExec_day() {
        return exec_day;
    }

    public void setExec_day(String exec_day) {
        this.exec_day = exec_day;
    }

    /**
     * Returns the boxed Short as stored; compare two results with equals, since == on boxed values
     * compares references.
     */
    public Short getLoop_type() {
        return loop_type;
    }

    public void setLoop_type(Short loop_type) {
        this.loop_type = loop_type;
    }

    public Long getRun_timer_id() {
        return run_timer_id;
    }

    public void setRun_timer_id(Long run_timer_id) {
        this.run_timer_id = run_timer_id;
    }

    /**
     * May be null, unlike Remoter's primitive color, so check before unboxing.
     */
    public Float getColor() {
        return color;
    }

    public void setColor(Float color) {
        this.color = color;
    }

    public Boolean getRunstatus() {
        return runstatus;
    }

    public void setRunstatus(Boolean runstatus) {
        this.runstatus = runstatus;
    }

    public String getChange_status_time() {
        return change_status_time;
    }

    public void setChange_status_time(String change_status_time) {
        this.change_status_time = change_status_time;
    }

    public Long getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(Long last_modify_time) {
        this.last_modify_time = last_modify_time;
    }
}
