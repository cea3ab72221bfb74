/*
 * Fields that the JSON reply of the beacon update is parsed into.
 */
package com.cyvelin.smartegg.update_beacon;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class UpdateBeaconModelObject extends SDBaseModel{
    public String revision;
    public String updated_at;
    public String user_beacon_id;
}
