/*
 * Plain holder of five string values: a related remoter id, an order, a code base type, a code
 * base id and a gap time. Each has a getter and setter that do no checks or conversion. Order and
 * gap time are kept as text, so callers must parse them.
 */
package com.cyvelin.smartegg.utils;

public class SceneContent {

    private String relation_remoter_id;
    private String order;
    private String code_base_type;
    private String code_base_id;
    private String gap_time;

    public String getCode_base_id() {
        return code_base_id;
    }

    public void setCode_base_id(String code_base_id) {
        this.code_base_id = code_base_id;
    }

    public String getCode_base_type() {
        return code_base_type;
    }

    public void setCode_base_type(String code_base_type) {
        this.code_base_type = code_base_type;
    }

    public String getGap_time() {
        return gap_time;
    }

    public void setGap_time(String gap_time) {
        this.gap_time = gap_time;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getRelation_remoter_id() {
        return relation_remoter_id;
    }

    public void setRelation_remoter_id(String relation_remoter_id) {
        this.relation_remoter_id = relation_remoter_id;
    }

}
