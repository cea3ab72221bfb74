/*
 * Carries the three POST values for deleting a remoter: user_id, token and user_remoter_id. Each
 * is set once by the constructor and read through its getter.
 */
package com.cyvelin.smartegg.delete_remoter;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class DeleteRemoterParamsModel extends BaseParamsModel {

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

    //POST 参数 remoter ID
    public String user_remoter_id;

    public String getUser_remoter_id()
    {
        return user_remoter_id;
    }

    public DeleteRemoterParamsModel(String user_id, String token, String user_remoter_id)
    {
        this.user_id = user_id;
        this.token = token;
        this.user_remoter_id = user_remoter_id;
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
