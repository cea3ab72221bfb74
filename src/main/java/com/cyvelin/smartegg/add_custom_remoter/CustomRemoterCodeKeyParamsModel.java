package com.cyvelin.smartegg.add_custom_remoter;

/**
 * One key of the combination remoter in key_data; fastjson writes the field names as JSON keys,
 * the same names the sync_download custom_remoters entries use. A negative id is a new key,
 * group 99 deletes the key.
 */
public class CustomRemoterCodeKeyParamsModel {
    public String id;
    public String key_id;
    public String group;
    public String order;
    public String key_type;
    public String remoter_id;

    public CustomRemoterCodeKeyParamsModel(String id, String key_id, String group, String order,
                                           String key_type, String remoter_id) {
        this.id = id;
        this.key_id = key_id;
        this.group = group;
        this.order = order;
        this.key_type = key_type;
        this.remoter_id = remoter_id;
    }
}
