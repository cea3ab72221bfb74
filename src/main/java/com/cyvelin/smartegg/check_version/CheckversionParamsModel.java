/*
 * Parameters for check_version, whose only field, platform, is always "android".
 */
package com.cyvelin.smartegg.check_version;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class CheckversionParamsModel extends BaseParamsModel {

    private String platform = "android";

    public String getPlatform() {
        return platform;
    }

    /**
     * Always serializes this instance, whatever paramsobj is.
     */
    @Override
    public String GetParamsString(Object paramsobj) {
        return super.GetParamsString(this);
    }
}
