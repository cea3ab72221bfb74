/*
 * Holds the form fields for the switch-verify request and signs them once, in the constructor.
 */
package com.cyvelin.smartegg.switch_verify;

import android.util.Base64;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

public class SwitchVerifyUserParamsModel extends BaseParamsModel {

    public String login;
    public String password;
    public String nation;
    public String sign;

    public String getPassword() {
        return password;
    }


    public String getLogin() {
        return login;
    }




    public String getNation() {
        return nation;
    }



    public String getSign() {
        return sign;
    }


    public SwitchVerifyUserParamsModel( String login, String password, String nation) {


        this.login = login;
        // The password is stored Base64-encoded with no line breaks, so both the sign and the sent
        // field carry the encoded form; for example, "abc" becomes "YWJj". A null password throws
        // here.
        this.password = new String(Base64.encode(password.getBytes(),Base64.NO_WRAP));
        this.nation = nation;
        // Signing runs after login, password and nation are set. If it throws, the exception is
        // dropped and sign stays null.
        try {
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        }catch (Exception e){

        }
    }

    @Override
    public List<BaseParams> GetParamsList(){
        return super.getParams(this);

    }

}
