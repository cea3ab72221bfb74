/*
 * Serializable plain data holder for a custom code entry. It carries a Long id, a code id, an
 * order and group, a type string, created and updated timestamps kept as strings, a remoter id and
 * a user id. It has only constructors and getter/setter pairs, and no field depends on another.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

public class CustomCode implements Serializable{

    private Long id;
    private Long code_id;

    private Short code_order;
    private Short code_group;
    private String code_type;
    /**
     * Both timestamps are plain strings; this class neither parses nor validates them.
     */
    private String created_at;
    private String update_at;
    private Long remoter_id;
    private Long user_id;


    /**
     * Every field, including id, starts as null.
     */
    public CustomCode(){};

    public CustomCode(Long id) {
        this.id = id;
    }

    /**
     * Takes the fields in declaration order and assigns them without checks, so null is accepted
     * for each.
     */
    public CustomCode(Long id, Long code_id, Short code_order, Short code_group, String code_type, String created_at, String update_at, Long remoter_id, Long user_id) {
        this.id = id;
        this.code_id = code_id;
        this.code_order = code_order;
        this.code_group = code_group;
        this.code_type = code_type;
        this.created_at = created_at;
        this.update_at = update_at;
        this.remoter_id = remoter_id;
        this.user_id = user_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCode_id() {
        return code_id;
    }

    public void setCode_id(Long code_id) {
        this.code_id = code_id;
    }

    public Short getCode_order() {
        return code_order;
    }

    public void setCode_order(Short code_order) {
        this.code_order = code_order;
    }

    public Short getCode_group() {
        return code_group;
    }

    public void setCode_group(Short code_group) {
        this.code_group = code_group;
    }

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public Long getRemoter_id() {
        return remoter_id;
    }

    public void setRemoter_id(Long remoter_id) {
        this.remoter_id = remoter_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    /**
     * Accepts a name and discards it, because CustomCode has no field for it; the call changes
     * nothing.
     */
    public void setTempName(String tempName) {
    }
}
