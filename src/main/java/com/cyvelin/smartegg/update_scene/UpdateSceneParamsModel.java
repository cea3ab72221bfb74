/*
 * Collects one scene update: the constructor sets the ids and look, addSceneitem appends items to
 * sceneitemList, and addSceneItemFinish turns that list into the scene_items string with Gson. The
 * order matters: items added after the last addSceneItemFinish call are missing from scene_items
 * until it is called again.
 */
package com.cyvelin.smartegg.update_scene;

import com.cyvelin.smartegg.add_scene.SceneItemParamsModel;
import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Form parameters for users/update_scene; the values of users/add_scene for an existing scene.
 * scene_items is one JSON string built by addSceneItemFinish; personalize "1" marks a change of
 * name, icon or colour only.
 */
public class UpdateSceneParamsModel extends BaseParamsModel {
    public String user_id;
    public String token;
    public String user_scene_id;
    public String name;
    public String icon;
    public String color;
    /**
     * Null until addSceneItemFinish runs.
     */
    public String scene_items;
    private String personalize;

    /**
     * Starts empty and only grows; nothing here removes items or clears it.
     */
    public List<SceneItemParamsModel> sceneitemList = new ArrayList<>();

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public String getUser_scene_id() {
        return user_scene_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getScene_items() {
        return scene_items;
    }

    public String getPersonalize() {
        return personalize;
    }

    /**
     * personalize is set only here, so it stays null until a caller sets it.
     */
    public void setPersonalize(String personalize) {
        this.personalize = personalize;
    }

    public UpdateSceneParamsModel(String user_id, String token, String user_scene_id, String name, String icon, String color) {
        this.user_id = user_id;
        this.token = token;
        this.user_scene_id = user_scene_id;
        this.name = name;
        this.icon = icon;
        this.color = color;
    }

    public void addSceneitem(SceneItemParamsModel item) {
        sceneitemList.add(item);
    }

    /**
     * Rebuilds scene_items from the whole list on each call; with no items it becomes "[]", and a
     * repeated call gives the same string plus any items added since.
     */
    public void addSceneItemFinish() {
        scene_items = new Gson().toJson(sceneitemList);
    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
