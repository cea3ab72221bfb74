/*
 * Carries the user id and session token that a logout request sends. GetParamsList passes this
 * object to the inherited getParams, which builds the form parameter list from it.
 */
package com.cyvelin.smartegg.logout;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/logout.
 */
public class LogoutParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public LogoutParamsModel(String user_id, String token) {
        this.user_id = user_id;
        this.token = token;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
