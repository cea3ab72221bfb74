/*
 * One custom key entry, a key id paired with its code. AddCustomKeyParamsModel serializes a list
 * of these with Gson, giving objects such as {"key_id":"3","code":"A1"}.
 */
package com.cyvelin.smartegg.add_custom_key;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class CustomCodeKeyParamsModel extends BaseParamsModel {
    public String key_id;
    public String code;

    public String getKey_id() {
        return key_id;
    }

    public String getCode() {
        return code;
    }

    public CustomCodeKeyParamsModel(String key_id, String code) {
        this.key_id = key_id;
        this.code = code;
    }
}
