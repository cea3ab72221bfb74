/*
 * Carries the request fields for sending a captcha and signs them when it is constructed. The
 * constructor sets login, ui_type, nation and language, then asks the base class for a signature
 * over this object's values. GetParamsList turns the fields into a parameter list through the base
 * class.
 */
package com.cyvelin.smartegg.SendCaptcha;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

import java.util.List;

public class SendCaptchaParamsModel extends BaseParamsModel {
    public String login;
    public String sign;
    public String language;
    public String nation;
    public String ui_type;

    public String getNation() {
        return nation;
    }

    public String getLogin() {
        return login;
    }

    public String getSign() {
        return sign;
    }

    public String getLanguage() {
        return language;
    }

    public String getUi_type() {
        return ui_type;
    }

    public SendCaptchaParamsModel(
            String login,
            String ui_type,
            String nation,
            String language
    ) {
        this.login = login;
        this.ui_type = ui_type;
        this.nation = nation;
        this.language = language;

        // Any signing error is swallowed, which leaves sign null.
        try {
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        } catch (Exception e) {
        }
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
