/*
 * Reply to a beacon deletion: the base model's fields plus a revision string.
 */
package com.cyvelin.smartegg.delete_beacon;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class DeleteBeaconModelObject extends SDBaseModel {

    public String revision;
}
