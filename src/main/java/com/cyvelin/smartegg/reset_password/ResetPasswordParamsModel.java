/*
 * Holds the user id, the token and the Base64-encoded new password for the reset form, and hands
 * them over as a list through GetParamsList.
 */
package com.cyvelin.smartegg.reset_password;

import android.util.Base64;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * 重置密码接口请求参数类
 */
public class ResetPasswordParamsModel extends BaseParamsModel {

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPassword() {
        return password;
    }

    public String user_id;
    public String token;
    public String password;
    public ResetPasswordParamsModel(String user_id,String token,String password){
        this.user_id = user_id;
        this.token = token;
        // Encoded the same way as at registration, with the default charset and NO_WRAP. Unlike
        // registration, no sign value is computed.
        this.password = new String(Base64.encode(password.getBytes(),Base64.NO_WRAP));
    }
    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
