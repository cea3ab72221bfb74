/*
 * Carries the five string values of a product update. The class has getters but no setters, so
 * values come only from the constructor or direct field writes.
 */
package com.cyvelin.smartegg.update_products;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/*
* products/update （POST）
* 参数：
*   sn    => 产品编号
*   user_id    => 用户id
*   name       => 产品名称
*   checksum
*   token
* */
public class ProductsUpdateParamsModel extends BaseParamsModel {
    public String sn;
    public String user_id;
    public String name;
    public String checksum;
    public String token;

    public String getSn() {
        return sn;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getToken() {
        return token;
    }

    /**
     * Argument order is sn, user_id, name, checksum, token. All are String, so a swapped argument
     * still compiles.
     */
    public ProductsUpdateParamsModel(String sn,String user_id,String name,String checksum,String token){
        this.sn=sn;
        this.user_id=user_id;
        this.name=name;
        this.checksum=checksum;
        this.token=token;
    }
    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
