/*
 * Carries the device category, brand and latest-timestamp query values for the tag-list request,
 * exposes them through getters, and serializes itself into the request's parameter string.
 */
package com.cyvelin.smartegg.tag_list;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class TagRemotersParamsModel extends BaseParamsModel {

    public String device_category_id = null;
    public String brand_id = null;
    public String latest_timestamp = null;

    public String getDevice_category_id() {
        return device_category_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getLatest_timestamp() {
        return latest_timestamp;
    }

    public TagRemotersParamsModel(String device_category_id,String brand_id,String latest_timestamp) {
        this.device_category_id = device_category_id;
        this.brand_id = brand_id;
        this.latest_timestamp = latest_timestamp;
    }

    /**
     * Ignores its argument and always passes this instance to the base serializer, so the class
     * token supplied by TagRemotersApiService has no effect.
     */
    @Override
    public String GetParamsString(Object object) {
        return super.GetParamsString(this);
    }
}
