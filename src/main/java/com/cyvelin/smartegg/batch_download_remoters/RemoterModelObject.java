/*
 * One remoter from the batch reply, filled by fastjson from keys that match the field names. It
 * nests a brand object, a RemoteRuleModelObject rule and a list of RemoterCodeModelObject code
 * bases.
 */
package com.cyvelin.smartegg.batch_download_remoters;

import com.cyvelin.smartegg.downloadRemoters.RemoteRuleModelObject;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;

import java.util.List;

public class RemoterModelObject {

    public String id;
    public String device_category_id;
    public BrandforRemoterModelObject brand;
    public String name_en;
    /**
     * Unlike the other fields, rule has no getter and is read through the public field.
     */
    public RemoteRuleModelObject rule;
    public List<RemoterCodeModelObject> code_bases;


    public String getId() {
        return id;
    }

    public String getDevice_category_id() {
        return device_category_id;
    }

    public String getName_en() {
        return name_en;
    }

    public BrandforRemoterModelObject getBrand() {
        return brand;
    }

    public List<RemoterCodeModelObject> getCode_bases() {
        return code_bases;
    }

}
