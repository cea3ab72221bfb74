/*
 * Holds the five string fields sent with the smart-match request. Unlike the pairing parameters,
 * it has setters, so values can change after construction. It hands its fields over as a list of
 * BaseParams through GetParamsList rather than as a single string.
 */
package com.cyvelin.smartegg.pair_secondstep;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

/**
 * 根据已学习（配对）遥控器id，进行相关的智能匹配请求参数类
 */

public class PairSecondStepParamsModel extends BaseParamsModel {
    public String device_category_id;
    public String brand_id;
    public String step;
    public String remoter_ids;
    public String code_base_ids;

    public String getDevice_category_id() {
        return device_category_id;
    }
    public void setDevice_category_id(String device_category_id) {
        this.device_category_id = device_category_id;
    }
    public String getBrand_id() {
        return brand_id;
    }
    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }
    public String getStep() {
        return step;
    }
    public void setStep(String step) {
        this.step = step;
    }
    public String getRemoter_ids() {
        return remoter_ids;
    }
    public void setRemoter_ids(String remoter_ids) {
        this.remoter_ids = remoter_ids;
    }
    public String getCode_base_ids() {
        return code_base_ids;
    }
    public void setCode_base_ids(String code_base_ids) {
        this.code_base_ids = code_base_ids;
    }
    /**
     * Null arguments are stored as they are; nothing is validated.
     */
    public PairSecondStepParamsModel(String device_category_id, String brand_id, String step, String remoter_ids, String code_base_ids ){
        this.device_category_id = device_category_id;
        this.brand_id = brand_id;
        this.step = step;
        this.remoter_ids = remoter_ids;
        this.code_base_ids = code_base_ids;
    }

    @Override
    public List<BaseParams> GetParamsList() {
        // Passes this instance to the inherited getParams. No field is filtered or changed here.
        return super.getParams(this);
    }

}
