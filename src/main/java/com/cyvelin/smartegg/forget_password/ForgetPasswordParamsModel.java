/*
 * Builds password-reset parameters: login and nation as given, the password Base64-encoded, then a
 * signature over the filled object. GetParamsList passes the object to the base class to produce
 * the form parameters.
 */
package com.cyvelin.smartegg.forget_password;

import android.util.Base64;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

public class ForgetPasswordParamsModel extends BaseParamsModel {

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

    /**
     * login
     */
    public String login;

    /**
     * password
     */
    public String password;

    /**
     * nation
     */
    public String nation;

    public String sign;

    public ForgetPasswordParamsModel(String login, String password, String nation) {
        this.login = login;
        // NO_WRAP keeps the encoding on one line, e.g. "abc" becomes "YWJj"; a null password
        // throws here, before the signing step.
        this.password = new String(Base64.encode(password.getBytes(), Base64.NO_WRAP));
        this.nation = nation;

        // Signing comes after the fields are set so that it covers the encoded password; if it
        // throws, sign stays null and construction still succeeds.
        try {
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        } catch (Exception ex) {

        }
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
