/*
 * Carries the three POST values for deleting a timer: user_id, token and user_timer_id. Each is
 * set once by the constructor and read through its getter.
 */
package com.cyvelin.smartegg.delete_timer;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;

import java.util.List;

public class DeleteTimerParamsModel extends BaseParamsModel {
    public DeleteTimerParamsModel(String user_id, String token, String user_timer_id)
    {
        this.user_id = user_id;
        this.token = token;
        this.user_timer_id = user_timer_id;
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

    //POST 参数 timer ID
    public String user_timer_id;

    public String getUser_timer_id()
    {
        return user_timer_id;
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
