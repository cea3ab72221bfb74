/*
 * Holds the login, captcha, nation and force values for the verify_captcha request and signs them
 * when built; the service later asks it for the parameter string.
 */
package com.cyvelin.smartegg.verify_captcha;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

/*
params
String login
String captcha
String nation
String force
string sign
 */

public class VerifycaptchaParamsModel extends BaseParamsModel {
    public VerifycaptchaParamsModel(String login,String captcha,String nation,String force) {
        this.login = login;
        this.captcha = captcha;
        this.nation = nation;
        this.force =force;
        // The sign is computed only after the four fields are set, so getObjectValues sees their
        // values; if signing throws, sign stays null.
        try {
                this.sign=super.getSigin(SDObjectValue.getObjectValues(this),this);
        } catch (Exception e) {
        }
    }

    public String captcha;
    public String getCaptcha(){return captcha;}

    public String login;
    public String getLogin(){return login;}

    public String nation;
    public String getNation(){return nation;}

    public String force;
    public String getForce(){return force;}

    public String sign;
    public String getSign(){return sign;}

    @Override
    public String GetParamsString(Object model)
    {
        return super.GetParamsString(this);
    }

}
