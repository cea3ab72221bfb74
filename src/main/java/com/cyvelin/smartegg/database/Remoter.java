/*
 * Holds one row of the remoter table as a plain bean. RemoterDao builds it from cursor columns and
 * reads it back through the getters when binding insert and update statements. Every field except
 * color is a boxed type, so null stands for a column left as SQL NULL. The class does no work
 * beyond storing values, and its key is id, which RemoterDao fills in after an insert.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "remoter".
 * color is a primitive float (column NOT NULL), so a remoter saved without a color reads 0.
 */
public class Remoter implements Serializable {

    /**
     * Primary key; null before the first insert, after which RemoterDao writes the SQLite row id
     * back here.
     */
    private Long id;
    private Long user_remoter_id;
    private Long remoter_id;
    private String name;
    private String icon;
    private float color;
    private String code_base_ids;
    /**
     * Boxed so that three states survive a round trip: true and false are stored as 1 and 0, and
     * null as SQL NULL.
     */
    private Boolean is_copy;
    private Long brand_id;
    private Long user_id;
    private Long last_modify_time;
    private String ir_header;
    private String data;
    private String remark;
    /**
     * Boxed Integer, so an unset count is null rather than 0; code that adds to it must handle
     * null first.
     */
    private Integer usedCounts;

    public Remoter() {
    }

    /**
     * Arguments are positional and follow the ordinal order of RemoterDao.Properties, which
     * readEntity relies on. Several neighbours share a type (the Long ids, the String fields), so
     * a swapped pair still compiles and silently stores values in the wrong columns.
     */
    public Remoter(Long id, Long user_remoter_id, Long remoter_id, String name, String icon, float color, String code_base_ids, Boolean is_copy, Long brand_id, Long user_id, Long last_modify_time, String ir_header, String data, String remark, Integer usedCounts) {
        this.id = id;
        this.user_remoter_id = user_remoter_id;
        this.remoter_id = remoter_id;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.code_base_ids = code_base_ids;
        this.is_copy = is_copy;
        this.brand_id = brand_id;
        this.user_id = user_id;
        this.last_modify_time = last_modify_time;
        this.ir_header = ir_header;
        this.data = data;
        this.remark = remark;
        this.usedCounts = usedCounts;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_remoter_id() {
        return user_remoter_id;
    }

    public void setUser_remoter_id(Long user_remoter_id) {
        this.user_remoter_id = user_remoter_id;
    }

    public Long getRemoter_id() {
        return remoter_id;
    }

    public void setRemoter_id(Long remoter_id) {
        this.remoter_id = remoter_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getColor() {
        return color;
    }

    public void setColor(float color) {
        this.color = color;
    }

    public String getCode_base_ids() {
        return code_base_ids;
    }

    public void setCode_base_ids(String code_base_ids) {
        this.code_base_ids = code_base_ids;
    }

    public Boolean getIs_copy() {
        return is_copy;
    }

    public void setIs_copy(Boolean is_copy) {
        this.is_copy = is_copy;
    }

    public Long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(Long last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    public String getIr_header() {
        return ir_header;
    }

    public void setIr_header(String ir_header) {
        this.ir_header = ir_header;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * May return null; unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getUsedCounts() {
        return usedCounts;
    }

    public void setUsedCounts(Integer usedCounts) {
        this.usedCounts = usedCounts;
    }
}
