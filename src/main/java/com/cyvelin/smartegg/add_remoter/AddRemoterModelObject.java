/*
 * Reply to the add-remoter call; fastjson fills updated_at, user_remoter_id and revision from keys
 * with the same names.
 */
package com.cyvelin.smartegg.add_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class AddRemoterModelObject extends SDBaseModel{
    public String updated_at;
    public String user_remoter_id;
    public String revision;

}
