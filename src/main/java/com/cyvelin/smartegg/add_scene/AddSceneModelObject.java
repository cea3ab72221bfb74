/*
 * Reply to the add-scene call; fastjson fills updated_at, user_scene_id and revision from keys
 * with the same names.
 */
package com.cyvelin.smartegg.add_scene;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class AddSceneModelObject extends SDBaseModel {
    public String updated_at;
    public String user_scene_id;
    public String revision;
}
