/*
 * Reply of the copy remoter edit: revision, id, update time, and the create_keys JSON array parsed
 * into a list of key entries.
 */
package com.cyvelin.smartegg.update_copy_remoter;

import com.cyvelin.smartegg.add_copy_remoter.UserCopyRemoterCodeModelObject;
import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

/*
*   users/update_copy_remoter （POST）
    返回参数
      revision
      id
      updated_at
      create_keys[]
* */

public class UpdateCopyRemoterModelObject extends SDBaseModel {
    public String revision;
    public String id;
    public String updated_at;
    public List<UserCopyRemoterCodeModelObject> create_keys;


}
