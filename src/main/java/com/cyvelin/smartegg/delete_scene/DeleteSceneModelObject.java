/*
 * Parsed delete-scene reply: SDBaseModel plus a revision string.
 */
package com.cyvelin.smartegg.delete_scene;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class DeleteSceneModelObject extends SDBaseModel {
    public String revision;

}
