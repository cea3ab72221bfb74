/*
 * Holds one scene of the reply with every scalar kept as a string, including id, updated_at and
 * status, plus its items in scene_items. status and icon have no getter, only their public fields.
 */
package com.cyvelin.smartegg.sync_download;

import java.util.List;

/**
 * Scene from a sync_download reply, filled by Gson; status "4" marks a deleted scene.
 */
public class UserSceneModelObject {
    public String id;
    public String name;
    public String icon;
    public String color;
    public String updated_at;
    public String status;
    public List<UserSceneItemModelObject> scene_items;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public List<UserSceneItemModelObject> getScene_items() {
        return scene_items;
    }
}
