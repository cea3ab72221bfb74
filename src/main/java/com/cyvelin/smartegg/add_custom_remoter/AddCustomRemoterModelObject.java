/*
 * Reply to the custom-remoter update. failed_keys arrives as one string, and create_keys as a list
 * of id/local_id entries.
 */
package com.cyvelin.smartegg.add_custom_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class AddCustomRemoterModelObject extends SDBaseModel {
    public String revision;
    public String updated_at;
    public String failed_keys;
    public List<CustomRemoterCodeModelObject> create_keys;
}
