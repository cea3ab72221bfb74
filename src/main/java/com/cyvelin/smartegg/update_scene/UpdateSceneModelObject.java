/*
 * Reply holder: fastjson sets updated_at and revision from same-named JSON keys.
 */
package com.cyvelin.smartegg.update_scene;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * Reply of users/update_scene.
 */
public class UpdateSceneModelObject extends SDBaseModel {
    public String updated_at;
    public String revision;
}
