/*
 * Carries the eleven string fields of an add-timer request, all set by the constructor.
 * GetParamsList passes this object to the inherited getParams. ApiService.getFormBody walks the
 * returned list and adds each entry's name and values as one form field, so the POST body holds
 * whatever list getParams builds from this model.
 */
package com.cyvelin.smartegg.add_timer;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class AddTimerParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String sn;
    public String name;
    public String relation_id;
    public String relation_type;
    public String user_remoter_id;
    public String loop_type;
    public String exec_time;
    public String exec_day;
    public String color;

    /**
     * Each getter returns its public field exactly as stored, with no defaulting or conversion.
     */
    public String getToken() {
        return token;
    }
    public String getSn() {
        return sn;
    }
    public String getName() {
        return name;
    }
    public String getUser_id() {
        return user_id;
    }
    public String getRelation_id() {
        return relation_id;
    }
    public String getRelation_type() {
        return relation_type;
    }
    public String getUser_remoter_id() {
        return user_remoter_id;
    }
    public String getLoop_type() {
        return loop_type;
    }
    public String getExec_time() {
        return exec_time;
    }
    public String getColor() {
        return color;
    }
    public String getExec_day() {return exec_day;}

    /**
     * Copies each argument into the field of the same name without checks, so null or empty
     * strings are kept as given.
     */
    public AddTimerParamsModel(String user_id,
                               String token,
                               String sn,
                               String name,
                               String relation_id,
                               String relation_type,
                               String user_remoter_id,
                               String loop_type,
                               String exec_time,
                               String exec_day,
                               String color) {
        this.user_id = user_id;
        this.token = token;
        this.sn = sn;
        this.name = name;
        this.relation_id = relation_id;
        this.relation_type = relation_type;
        this.user_remoter_id = user_remoter_id;
        this.loop_type = loop_type;
        this.exec_time = exec_time;
        this.exec_day = exec_day;
        this.color = color;
    }
    /**
     * Invoked by ApiService.getFormBody when the request body is built, so it sees the field
     * values at send time.
     */
    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
