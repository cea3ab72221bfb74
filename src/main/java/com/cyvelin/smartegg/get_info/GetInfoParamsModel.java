/*
 * Query parameters for the user-info request: a user_id and a token, both set once in the
 * constructor.
 */
package com.cyvelin.smartegg.get_info;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

/**
 * Aico 查询用户的信息   参数
 * */
public class GetInfoParamsModel extends BaseParamsModel {

    public String user_id; //aico id
    public String token;

    public String getUser_id() {
        return user_id;
    }
    public String getToken() {
        return token;
    }

    public GetInfoParamsModel(String user_id, String token) {
        super();

        this.user_id = user_id;
        this.token = token;
    }

    /**
     * Ignores obj and always hands this model to the base builder, whatever the caller supplies.
     */
    public String GetParamsString(Object obj) {
        return super.GetParamsString(this);
    }
}
