/*
 * Holds the login credentials for the login request, Base64-encoding the password and computing a
 * sign value at construction. The base class turns the fields into request parameters through
 * GetParamsList.
 */
package com.cyvelin.smartegg.login;

import android.util.Base64;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

public class UserParamsModel extends  BaseParamsModel
{
    public String login;
    public String password;
    public String nation;

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getNation() {
        return nation;
    }

    public String getSign() {
        return sign;
    }

    public String sign;

    public UserParamsModel(String login,String password,String nation) {
        try
        {
            this.login = login;

            // getBytes uses the platform default charset, and NO_WRAP keeps the result on one
            // line, so "abc" becomes "YWJj".
            byte [] bytes=password.getBytes();
            byte [] encodeValue=Base64.encode(bytes,Base64.NO_WRAP);

            this.password = new String(encodeValue);
            this.nation = nation;

            java.lang.reflect.Field[] objList = SDObjectValue.getObjectValues((Object)this);

            // Runs last so that every field is assigned before the signature call receives this
            // object. If an earlier step throws, for example on a null password, the catch leaves
            // sign and any later fields null.
            this.sign=super.getSigin(objList,this);
        }catch (Exception ex)
        {

        }
    }


    @Override
    public List<BaseParams> GetParamsList()
    {
        return  super.getParams(this);
    }
}
