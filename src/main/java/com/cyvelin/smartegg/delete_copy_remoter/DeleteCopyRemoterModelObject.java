/*
 * Reply to a copy-remoter deletion: the base model's fields plus a revision string.
 */
package com.cyvelin.smartegg.delete_copy_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class DeleteCopyRemoterModelObject extends SDBaseModel {

    public String revision;
}
