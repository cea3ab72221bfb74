/*
 * Carries the three POST values for deleting a scene: user_id, token and user_scene_id. Each is
 * set once by the constructor and read through its getter.
 */
package com.cyvelin.smartegg.delete_scene;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class DeleteSceneParamsModel extends BaseParamsModel {
    public DeleteSceneParamsModel(String user_id, String token, String user_scene_id)
    {
        this.user_id = user_id;
        this.token = token;
        this.user_scene_id = user_scene_id;
    }

    //POST 参数
    public String user_id;

    public String getUser_id()
    {
        return user_id;
    }

    //POST 参数
    public String token;

    public String getToken()
    {
        return token;
    }

    //POST 参数
    public String user_scene_id;

    public String getUser_scene_id()
    {
        return user_scene_id;
    }

    /**
     * Returns whatever the inherited getParams builds from this object; nothing is added or
     * filtered here.
     */
    @Override
    public List<BaseParams> GetParamsList()
    {
        return super.getParams(this);
    }
}
