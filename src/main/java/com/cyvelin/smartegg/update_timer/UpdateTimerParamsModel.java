/*
 * Describes one timer update in two shapes: a short constructor for the ids, name and colour
 * alone, and a long one that adds the target, remoter, repeat and run-time fields. GetParamsList
 * hands the object to the base class's getParams.
 */
package com.cyvelin.smartegg.update_timer;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/update_timer; the values of users/add_timer for an existing timer, or
 * only name and colour with personalize "1".
 */
public class UpdateTimerParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String user_timer_id;
    public String name;
    public String relation_id;
    public String relation_type;
    public String user_remoter_id;
    public String loop_type;
    public String exec_time;
    public String exec_day;
    public String color;
    /**
     * Not set by either constructor; null until setPersonalize is called, for example with "1" for
     * a name and colour change.
     */
    private String personalize;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_timer_id() {
        return user_timer_id;
    }

    public String getName() {
        return name;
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

    public String getExec_day() {
        return exec_day;
    }

    public String getColor() {
        return color;
    }

    public String getPersonalize() {
        return personalize;
    }

    public void setPersonalize(String personalize) {
        this.personalize = personalize;
    }

    /**
     * Leaves relation_id, relation_type, user_remoter_id, loop_type, exec_time and exec_day null,
     * so only the ids, name and colour carry values.
     */
    public UpdateTimerParamsModel(String user_id, String token, String user_timer_id, String name, String color) {
        this.user_id = user_id;
        this.token = token;
        this.user_timer_id = user_timer_id;
        this.name = name;
        this.color = color;
    }

    public UpdateTimerParamsModel(String user_id, String token, String user_timer_id, String name,
                                  String relation_id, String relation_type, String user_remoter_id,
                                  String loop_type, String exec_time, String exec_day, String color) {
        // Chains to the short constructor first so the five shared fields are set in one place,
        // then fills the six schedule fields.
        this(user_id, token, user_timer_id, name, color);
        this.relation_id = relation_id;
        this.relation_type = relation_type;
        this.user_remoter_id = user_remoter_id;
        this.loop_type = loop_type;
        this.exec_time = exec_time;
        this.exec_day = exec_day;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
