/*
 * Response of users/add_copy_remoter, filled by fastjson by field name, with the created keys, the
 * new remote and a revision.
 */
package com.cyvelin.smartegg.add_copy_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class AddCopyRemoterModelObject extends SDBaseModel {
    public List<UserCopyRemoterCodeModelObject> keys;
    public UserCopyRemoterModelObject user_copy_remoter;
    public String revision;
}
