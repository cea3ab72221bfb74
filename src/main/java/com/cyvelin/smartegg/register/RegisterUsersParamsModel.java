/*
 * Builds the registration form values: login and nation as given, the password Base64-encoded, and
 * a sign value computed once at construction from the object.
 */
package com.cyvelin.smartegg.register;

import android.util.Base64;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

/**
 * 注册接口请求参数类
 */

public class RegisterUsersParamsModel extends BaseParamsModel {

    public String getNation() {
        return nation;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getSign() {
        return sign;
    }

    public String login;
    public String password;
    public String nation;
    public String sign;
    public RegisterUsersParamsModel(String login,String password,String nation){
        this.login = login;
        // getBytes uses the platform default charset, and NO_WRAP keeps the encoded text on one
        // line. A null password throws here.
        this.password = new String(Base64.encode(password.getBytes(),Base64.NO_WRAP));
        this.nation = nation;
        try {
            // Must run after login, password and nation are assigned, because this is passed in at
            // that point. If getSigin throws, the exception is swallowed and sign stays null.
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        }
        catch (Exception exception){}
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
