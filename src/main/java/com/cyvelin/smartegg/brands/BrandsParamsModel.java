/*
 * Carries the query parameters for the brands request. The category id and latest timestamp are
 * set in the constructor and turned into text by the inherited GetParamsString.
 */
package com.cyvelin.smartegg.brands;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class BrandsParamsModel extends BaseParamsModel {

    public String device_category_id;
    public String latest_timestamp;

    public String getDevice_category_id() {
        return device_category_id;
    }

    public String getLatest_timestamp() {
        return latest_timestamp;
    }

    public BrandsParamsModel(String device_category_id,String latest_timestamp) {
        this.device_category_id = device_category_id;
        this.latest_timestamp = latest_timestamp;
    }

    /**
     * The paramsobj argument is ignored and this instance is always passed up, so every caller
     * gets this object's parameters.
     */
    @Override
    public String GetParamsString(Object paramsobj) {
        return super.GetParamsString(this);
    }
}
