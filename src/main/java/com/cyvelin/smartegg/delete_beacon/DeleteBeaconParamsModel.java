/*
 * Carries the user id, session token and user_beacon_id of one beacon deletion as strings.
 * GetParamsList passes this object to the inherited getParams to build the request's parameter
 * list.
 */
package com.cyvelin.smartegg.delete_beacon;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/delete_beacon.
 */
public class DeleteBeaconParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String user_beacon_id;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_beacon_id() {
        return user_beacon_id;
    }

    /**
     * All three values are stored exactly as given, with no null check.
     */
    public DeleteBeaconParamsModel(String user_id, String token, String user_beacon_id) {
        this.user_id = user_id;
        this.token = token;
        this.user_beacon_id = user_beacon_id;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
