/*
 * Carries the user id, the token and a list of remoter codes for the custom-remoter update;
 * AddCustomRemoterApiService serializes the whole object to JSON. The list starts as null and is
 * created on the first addCustomRemoterCode call, so codes can be appended one by one. setKey_data
 * replaces the list outright.
 */
package com.cyvelin.smartegg.add_custom_remoter;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.ArrayList;
import java.util.List;

public class AddCustomRemoterParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;

    public List<CustomRemoterCodeKeyParamsModel> key_data;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<CustomRemoterCodeKeyParamsModel> getKey_data() {
        return key_data;
    }

    public void setKey_data(List<CustomRemoterCodeKeyParamsModel> key_data) {
        this.key_data = key_data;
    }

    public AddCustomRemoterParamsModel(String user_id, String token) {
        this.user_id = user_id;
        this.token = token;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }

    public void addCustomRemoterCode(CustomRemoterCodeKeyParamsModel item) {
        // Creating the list only here means a model with no codes keeps key_data null rather than
        // holding an empty list.
        if (key_data == null) {
            key_data = new ArrayList<>();
        }

        key_data.add(item);
    }

    public void addCustomRemoterCodeFinish() {

    }
}
