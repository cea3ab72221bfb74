/*
 * Holds the check_version result: version, address and force, all as strings filled from the
 * response JSON.
 */
package com.cyvelin.smartegg.check_version;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class CheckversionModelObject extends SDBaseModel {

    public String version;
    public String address;
    public  String force;

    public String getVersion() {
        return version;
    }

    public String getAddress() {
        return address;
    }

    public String getForce() {
        return force;
    }
}
