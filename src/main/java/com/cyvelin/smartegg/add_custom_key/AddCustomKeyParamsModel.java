/*
 * Holds the form fields for adding custom keys: user id, token and remoter id, plus key_data, a
 * JSON string built from a list of CustomCodeKeyParamsModel items. Items are collected with
 * addCustomKey and only turned into key_data when addKey_data_finish runs. That call must
 * therefore come after the last item and before the request is sent.
 */
package com.cyvelin.smartegg.add_custom_key;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddCustomKeyParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String user_remoter_id;
    public String key_data;

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_remoter_id() {
        return user_remoter_id;
    }

    public String getKey_data() {
        return key_data;
    }

    public AddCustomKeyParamsModel(String user_id, String token, String user_remoter_id) {
        this.user_id = user_id;
        this.token = token;
        this.user_remoter_id = user_remoter_id;
    }

    public List<CustomCodeKeyParamsModel> keylist = new ArrayList<>();
    public void addCustomKey(CustomCodeKeyParamsModel item) {
        keylist.add(item);
    }

    public void addKey_data_finish() {
        // An empty list gives "[]", and null fields of an item are left out by Gson's default
        // settings. Items added after this call are not in key_data until it runs again.
        key_data = new Gson().toJson(keylist);
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
