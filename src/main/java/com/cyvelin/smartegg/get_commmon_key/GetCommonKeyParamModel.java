/*
 * Holds a device category id and a page number as strings for the common key request.
 */
package com.cyvelin.smartegg.get_commmon_key;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class GetCommonKeyParamModel extends BaseParamsModel {

    private String device_category_id;

    private String page;

    public String getPage() {
        return page;
    }

    /**
     * The numbers become decimal strings, e.g. 42 and 1 give "42" and "1".
     */
    public GetCommonKeyParamModel(long device_category_id, int page) {
        this.device_category_id = ""+device_category_id;
        this.page = "" + page;
    }

    @Override
    public String GetParamsString(Object object) {
        return super.GetParamsString(this);
    }

    public String getDevice_category_id() {
        return device_category_id;
    }



}
