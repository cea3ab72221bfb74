/*
 * Parameters for remoters/download, signed once in the constructor through BaseParamsModel.
 */
package com.cyvelin.smartegg.downloadRemoters;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

public class DownloadRemotersParamsModel extends BaseParamsModel {
    public String virtual_code = "1";
    public String remoter_id;
    public String sn;

    public String getRemoter_id() {
        return remoter_id;
    }

    public String getSign() {
        return sign;
    }

    public String getSn() {
        return sn;
    }

    public String getVirtual_code() {
        return virtual_code;
    }

    public String sign;

    public DownloadRemotersParamsModel(String remoterid, String sn){
        this.remoter_id = remoterid;
        this.sn = sn;
        try {
            // Runs after remoter_id and sn are set, with virtual_code already "1" and sign still
            // null. If signing throws, sign stays null, and later field changes never re-sign.
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        } catch (Exception e) {

        }
    }

    @Override
    public String GetParamsString(Object Model) {
        return super.GetParamsString(this);
    }
}
