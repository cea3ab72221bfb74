/*
 * Firmware update reply: the latest version string and the firmware URL, as public fields with
 * getters, on top of SDBaseModel.
 */
package com.cyvelin.smartegg.firmware_update;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class FirmwareUpdateModelObject extends SDBaseModel {

    public String getLatest_ver() {
        return latest_ver;
    }

    public String getFirmware_url() {
        return firmware_url;
    }

    public String latest_ver;

    public String firmware_url;
}
