/*
 * Carries five string query values for the pairing GET request. The constructor fills them, and
 * GetParamsString turns the object into the request string through the base class.
 */
package com.cyvelin.smartegg.pair;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

/**
 * 学习（配对）接口请求参数类
 *
 */
public class PairRemoterParamsModel extends BaseParamsModel{

    public String getBrand_id() {
        return brand_id;
    }
    public String getDevice_category_id() {
        return device_category_id;
    }
    public String getStep() {
        return step;
    }
    public String getCode_base_ids() {
        return code_base_ids;
    }
    public String getRemoter_ids() {
        return remoter_ids;
    }

    public String device_category_id;
    public String brand_id;
    public String step;
    public String remoter_ids;
    public String code_base_ids;


    public PairRemoterParamsModel(String device_category_id,String brand_id, String step,String remoters_ids,String code_base_ids ){
        this.device_category_id = device_category_id;
        this.brand_id = brand_id;
        this.step = step;
        this.remoter_ids = remoters_ids;
        this.code_base_ids = code_base_ids;
    }
    @Override
    public String GetParamsString(Object obj) {
        // Ignores obj and always passes this, so the class literal given by
        // PairRemoterApiService.getFormString has no effect on the result.
        return super.GetParamsString(this);
    }
}
