/*
 * Parsed delete-remoter reply: SDBaseModel plus a revision string.
 */
package com.cyvelin.smartegg.delete_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class DeleteRemoterModelObject extends SDBaseModel {
    public String revision;

}
