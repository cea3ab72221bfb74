/*
 * Form fields for adding a scene: user, token, name, icon and colour, plus scene_items, a JSON
 * string built from a list of SceneItemParamsModel entries. Entries are appended with addSceneItem
 * and are converted only by addSceneItemFinish. That call must run after the last entry and before
 * sending, or scene_items is null or out of date.
 */
package com.cyvelin.smartegg.add_scene;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddSceneParamsModel extends BaseParamsModel{
    public String user_id;
    public String token;
    public String name;
    public String icon;
    public String color;
    public String scene_items;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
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

    public AddSceneParamsModel(String user_id, String token, String name, String icon, String color) {
        this.user_id = user_id;
        this.token = token;
        this.name = name;
        this.icon = icon;
        this.color = color;
    }

    public List<SceneItemParamsModel> sceneitemList = new ArrayList<>();

    public void addSceneItem(SceneItemParamsModel item) {
        sceneitemList.add(item);
    }

    public void addSceneItemFinish() {
        // Each entry becomes an object of strings. For example, an item with gap_time "500" and
        // order "1" and nothing else set gives {"gap_time":"500","order":"1"}, because Gson leaves
        // out null fields.
        scene_items = new Gson().toJson(sceneitemList);
        Logger.t("sander").d("add secne request " + scene_items);


    }

    @Override
    public List<BaseParams> GetParamsList() {
        return super.getParams(this);
    }
}
