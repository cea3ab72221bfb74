/*
 * Carries the four values of a feedback request and exposes them as a parameter list for the
 * request body. The constructor stores its arguments unchanged, and GetParamsList hands the whole
 * object to the base class's getParams.
 */
package com.cyvelin.smartegg.feedback;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class FeedbackParamsModel extends BaseParamsModel {
    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getRemoter_id() {
        return remoter_id;
    }

    public String getBody() {
        return body;
    }

    /**
     * The fields are public as well as exposed by getters, so callers can change them after
     * construction and before the request is built.
     */
    public String user_id;
    public String token;
    public String remoter_id;
    public String body;

    public FeedbackParamsModel(String user_id, String token, String remoter_id, String body){
        this.user_id = user_id;
        this.token = token;
        this.remoter_id = remoter_id;
        this.body = body;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
