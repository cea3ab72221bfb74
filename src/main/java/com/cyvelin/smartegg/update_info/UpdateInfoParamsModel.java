/*
 * Carries only the user id and token; GetParamsList passes this object to the base class's
 * getParams to turn it into the parameter list.
 */
package com.cyvelin.smartegg.update_info;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/update_info.
 */
public class UpdateInfoParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    /**
     * Both values are stored as given, with no null or empty check.
     */
    public UpdateInfoParamsModel(String user_id, String token) {
        this.user_id = user_id;
        this.token = token;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
