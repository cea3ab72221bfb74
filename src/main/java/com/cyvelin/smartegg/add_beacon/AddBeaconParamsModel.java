/*
 * Keeps the add-beacon form values as public strings. GetParamsList hands this object to the base
 * class's getParams, which builds the request parameter list from it. Numeric-looking values such
 * as distance, gap and sensitivity are passed as strings, not as numbers.
 */
package com.cyvelin.smartegg.add_beacon;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/add_beacon; the same values as users/update_beacon plus the egg serial
 * (sn) and the scene the beacon runs.
 */
public class AddBeaconParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String sn;
    public String user_scene_id;
    public String distance;
    public String start_at;
    public String end_at;
    public String gap;
    public String sensitivity;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getSn() {
        return sn;
    }

    public String getUser_scene_id() {
        return user_scene_id;
    }

    public String getDistance() {
        return distance;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getGap() {
        return gap;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    /**
     * Stores each argument as given, with no checks or conversion, so null or empty values reach
     * getParams unchanged.
     */
    public AddBeaconParamsModel(String user_id, String token, String sn, String user_scene_id, String distance,
                                String start_at, String end_at, String gap, String sensitivity) {
        this.user_id = user_id;
        this.token = token;
        this.sn = sn;
        this.user_scene_id = user_scene_id;
        this.distance = distance;
        this.start_at = start_at;
        this.end_at = end_at;
        this.gap = gap;
        this.sensitivity = sensitivity;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        // Passes this instance to the base class, so the list is built from the values this object
        // holds.
        return super.getParams(this);
    }
}
