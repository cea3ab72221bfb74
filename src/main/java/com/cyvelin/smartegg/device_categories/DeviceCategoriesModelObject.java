/*
 * Holds a device_categories reply: the SDBaseModel fields plus one DeviceModelObject per listed
 * category.
 */
package com.cyvelin.smartegg.device_categories;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

/**
 * Reply of device_categories.
 */
public class DeviceCategoriesModelObject extends SDBaseModel {
    public List<DeviceModelObject> device_categories;

    public List<DeviceModelObject> getDevice_categories() {
        return device_categories;
    }
}
