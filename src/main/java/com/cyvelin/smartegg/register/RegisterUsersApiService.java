/*
 * Posts a registration form to users/register built from a RegisterUsersParamsModel. The JSON
 * reply is parsed into RegisterUsersModelObject, whose id and token the caller gets through
 * SDCallback.onResponse. Transport, body-reading and parsing failures all arrive at
 * SDCallback.onFailure as IOException.
 */
package com.cyvelin.smartegg.register;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 用户注册接口
 */

public class RegisterUsersApiService extends ApiService{

    public RegisterUsersParamsModel paramsModel=null;

    public RegisterUsersApiService(RegisterUsersParamsModel paramsModel){
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }
    @Override
    public FormBody getFormBody() {
        return super.getFormBody(paramsModel);
    }
    public void Send(final SDCallback callback){
        sendRequest(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The status code is not checked. Fastjson maps whatever body arrives, so
                    // fields absent from the reply stay null.
                    RegisterUsersModelObject result = JSON.parseObject(response.body().string(), RegisterUsersModelObject.class);
                    callback.onResponse(result);
                }
                catch (Exception e){
                    // Also catches exceptions thrown by callback.onResponse, which then reach the
                    // same callback's onFailure.
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }
    @Override
    public String getRequestString() {
        return "users/register";
    }
}
