package com.cyvelin.smartegg.add_beacon;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Reply to add_beacon. fastjson fills the fields by name, so they must match the JSON keys.
 */
public class AddBeaconModelObject extends SDBaseModel {
    public String user_beacon_id;
    public String revision;
    public String updated_at;
}
