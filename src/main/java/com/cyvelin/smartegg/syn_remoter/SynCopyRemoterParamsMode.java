package com.cyvelin.smartegg.syn_remoter;

import java.util.List;

/**
 * One copy (learned) remoter entry in the sync_upload data; Gson writes its field names as JSON
 * keys. id is the local user_remoter_id, echoed back as local_id.
 */
public class SynCopyRemoterParamsMode {
    public String id;
    public String name;
    public String color;
    public String device_category_id;
    public String brand_id;
    public String model;
    public List<SynCopyRemoterCodeKeyParamsModel> keys;

    public SynCopyRemoterParamsMode(String id, String name, String color, String device_category_id,
                                    String brand_id, String model) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.device_category_id = device_category_id;
        this.brand_id = brand_id;
        this.model = model;
    }

    public void addSynCopyRemoterCodeFinish(List<SynCopyRemoterCodeKeyParamsModel> keys) {
        this.keys = keys;
    }
}
