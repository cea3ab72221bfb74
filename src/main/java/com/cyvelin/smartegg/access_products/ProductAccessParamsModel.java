/*
 * Holds the serial number, user id and version sent to products/access, and signs them when
 * constructed. GetParamsString simply defers to the base implementation.
 */
package com.cyvelin.smartegg.access_products;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.cyvelin.smartegg.apimodel.SDObjectValue;

public class ProductAccessParamsModel extends BaseParamsModel {
    public String version;

    public String sn;
    public String sign;
    public String user_id;


    public String getSn() {
        return sn;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSign() {
        return sign;
    }

    public String getVersion() {
        return version;
    }

    public ProductAccessParamsModel(
            String sn,
            String user_id,
            String version
    ) {
        this.sn = sn;
        this.user_id = user_id;
        this.version = version;
        // Runs after sn, user_id and version are assigned, so their values are present when the
        // base class computes the signature. Any failure is ignored and sign stays null.
        try {
            this.sign = super.getSigin(SDObjectValue.getObjectValues(this), this);
        } catch (Exception e) {
        }
    }

    @Override
    public String GetParamsString(Object omodel) {
        return super.GetParamsString(omodel);
    }
}
