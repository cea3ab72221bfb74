/*
 * Login parameters: a user_id plus a sign derived from this object's fields when it is
 * constructed.
 */
package com.cyvelin.smartegg.get_login;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

/**
 * 第三方用户登录并获取 token   输入参数
 * */
public class GetLoginParamsObject extends BaseParamsModel {

    public String user_id; //aico id
    public String sign;

    public String getUser_id() {
        return user_id;
    }
    public String getSign() {
        return sign;
    }

    public GetLoginParamsObject(String user_id) {
        super();

        this.user_id = user_id;

        // user_id is assigned before signing so that the sign reflects it; changing user_id
        // afterwards leaves sign stale. Any exception is swallowed and sign then stays null.
        try {
            java.lang.reflect.Field[] list = SDObjectValue.getObjectValues(this);
            sign = super.getSigin(list, this);
        } catch (Exception e) {
        }
    }

    public String GetParamsString(Object obj) {
        return super.GetParamsString(this);
    }
}
