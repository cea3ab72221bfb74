/*
 * Reply model for the switch-verify call; fastjson parses it, and it adds a public id to the
 * SDBaseModel fields.
 */
package com.cyvelin.smartegg.switch_verify;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class SwitchVerifyUserModelObject extends SDBaseModel {

    public String id;

    public String getId() {
        return id;
    }
}
