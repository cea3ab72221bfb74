/*
 * Holds the values of one remoter update and exposes each through a getter; GetParamsList passes
 * the whole object to the base class's getParams. Every value except personalize comes in through
 * the constructor as a string, so ids and colours must already be formatted by the caller.
 */
package com.cyvelin.smartegg.update_remoter;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * Form parameters for users/update_remoter; the values of users/add_remoter for an added remoter,
 * plus personalize "1" when only the name or the colour changed.
 */
public class UpdateRemoterParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String user_remoter_id;
    public String name;
    public String icon_color;
    public String used_code_base_ids;
    /**
     * Settable only through setPersonalize; it stays null unless a caller sets it, for example to
     * "1" when only the name or colour changed.
     */
    private String personalize;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_remoter_id() {
        return user_remoter_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public String getUsed_code_base_ids() {
        return used_code_base_ids;
    }

    public String getPersonalize() {
        return personalize;
    }

    public void setPersonalize(String personalize) {
        this.personalize = personalize;
    }

    /**
     * No value is checked or trimmed; used_code_base_ids is kept as one string exactly as passed.
     */
    public UpdateRemoterParamsModel(String user_id, String token, String user_remoter_id, String name,
                                    String icon_color, String used_code_base_ids) {
        this.user_id = user_id;
        this.token = token;
        this.user_remoter_id = user_remoter_id;
        this.name = name;
        this.icon_color = icon_color;
        this.used_code_base_ids = used_code_base_ids;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
