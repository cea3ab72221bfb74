/*
 * Form fields for adding a remoter: user, token, remoter id, name, icon colour and used code base
 * ids, all strings set once in the constructor. Unlike the key and scene models, there is no list
 * to finish, so the object is ready to send as soon as it is built.
 */
package com.cyvelin.smartegg.add_remoter;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class AddRemoterParamsModel extends BaseParamsModel {
    public String user_id;

    public String getUser_id() {
        return user_id;
    }

    public String token;
    public String remoter_id;
    public String name;
    public String icon_color;
    public String used_code_base_ids;

    public String getToken() {
        return token;
    }

    public String getRemoter_id() {
        return remoter_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public String getUsed_code_base_ids() {
        return used_code_base_ids;
    }

    public AddRemoterParamsModel(String user_id, String token, String remoter_id, String name, String icon_color, String used_code_base_ids) {
        this.user_id = user_id;
        this.token = token;
        this.remoter_id = remoter_id;
        this.name = name;
        this.icon_color = icon_color;
        this.used_code_base_ids = used_code_base_ids;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
