/*
 * Request parameters for the oauth login. The constructor sets the fields and then computes a sign
 * value from them, and GetParamsList hands the object to the base class for encoding.
 */
package com.cyvelin.smartegg.oauth_login;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

public class OauthloginParamsModel extends BaseParamsModel {
    public String oauth_id = "";
    public String oauth_type = "";
    public String nation="";
    public String nick = "";
    public String sign;

    public String getOauth_type() {
        return oauth_type;
    }

    public String getNation() {
        return nation;
    }

    public String getOauth_id() {
        return oauth_id;
    }

    public String getNick() {
        return nick;
    }

    public OauthloginParamsModel(String oauth_id,String oauth_type,String nation, String nick) {
        this.oauth_id = oauth_id;
        this.oauth_type=oauth_type;
        this.nation = nation;
        this.nick = nick;

        // Signing runs only after all four fields are assigned, because the signature call
        // receives this object. If it throws, sign stays null.
        try {
            java.lang.reflect.Field[] objList = SDObjectValue.getObjectValues((Object) this);

            this.sign = super.getSigin(objList, this);
        } catch (Exception ex)
        {

        }
    }

    public String getSign() {
        return sign;
    }
    @Override
    public List<BaseParams> GetParamsList()
    {
        return  super.getParams(this);
    }
}
