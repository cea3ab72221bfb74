/*
 * Sends a beacon update as a POST form to the users/update_beacon path and hands the parsed reply
 * to an SDCallback. The constructor stores the parameter model. getFormBody turns that model into
 * the form through the base class. send starts the request through sendRequest.
 */
package com.cyvelin.smartegg.update_beacon;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class UpdateBeaconApiService  extends ApiService{
    /*
    * users/update_beacon (POST)
    * 接口作用： updateBeacon
    * 参数:user_id，user_beacon_id, token , start_at，end_at，distance ，gap，sensitivity
    * 返回结果  revision, updated_at，user_beacon_id
    * */

    UpdateBeaconParamsMode paramsMode=null;
    public UpdateBeaconApiService(UpdateBeaconParamsMode paramsMode){
        this.paramsMode=paramsMode;
    }

    @Override
    public ApiService.HttpType getHttpType() {
        return ApiService.HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
         return super.getFormBody(this.paramsMode);
    }

    /**
     * Network failures reach the callback unchanged. For a reply, reading the body, parsing it and
     * calling the caller's onResponse all sit in one try block. So an exception thrown by the
     * callback's own onResponse is also printed and reported to its onFailure.
     */
    public void send(final SDCallback callback) {


        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response){

                try {
                    UpdateBeaconModelObject object= JSON.parseObject(response.body().string(),UpdateBeaconModelObject.class);
                    callback.onResponse(object);
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onFailure(e);
                }

            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/update_beacon";
    }
}
