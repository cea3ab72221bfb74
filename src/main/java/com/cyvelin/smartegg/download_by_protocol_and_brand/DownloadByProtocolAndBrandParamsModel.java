/*
 * Parameters for remoters/download_by_protocol: protocol_name and sn, plus a sign value computed
 * from them in the constructor.
 */
package com.cyvelin.smartegg.download_by_protocol_and_brand;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

public class DownloadByProtocolAndBrandParamsModel extends BaseParamsModel {
    /*sn 	string 	产品SN码
protocol_name 	string 	协议名称
    */
    public String protocol_name;
    public String sn;

    public String getProtocol_name() {
        return protocol_name;
    }

    /**
     * Does not recompute sign, which still reflects the name given to the constructor.
     */
    public void setProtocol_name(String protocol_name) {
        this.protocol_name = protocol_name;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Overwrites the signature computed in the constructor.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String sign;

    public DownloadByProtocolAndBrandParamsModel(String protocol_name, String sn){
        this.protocol_name = protocol_name;
        this.sn = sn;
        try {
            // Runs after protocol_name and sn are assigned, while sign is still null. If signing
            // throws, sign stays null.
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        } catch (Exception e) {

        }
    }

    @Override
    public String GetParamsString(Object Model) {
        // Serialises this object, whatever Model is passed.
        return super.GetParamsString(this);
    }
}
