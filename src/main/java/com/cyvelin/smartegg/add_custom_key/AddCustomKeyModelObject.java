/*
 * Reply to the add-custom-key call; fastjson fills revision from the matching JSON key.
 */
package com.cyvelin.smartegg.add_custom_key;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class AddCustomKeyModelObject extends SDBaseModel {
    public String revision;
}
