/*
 * Holds the single GET parameter latest_timestamp for the device category request and renders it
 * as a parameter string.
 */
package com.cyvelin.smartegg.device_categories;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class DeviceCategoriesParamsModel extends BaseParamsModel {
    public String latest_timestamp;

    public String getLatest_timestamp()
    {
        return latest_timestamp;
    }

    public DeviceCategoriesParamsModel(String latest_timestamp)
    {
        this.latest_timestamp = latest_timestamp;
    }

    /**
     * Ignores its argument and serializes this object through the base implementation, so callers
     * may pass anything, as DeviceCategoriesApiService passes a class.
     */
    @Override
    public String GetParamsString(Object o)
    {
        return super.GetParamsString(this);
    }

}
