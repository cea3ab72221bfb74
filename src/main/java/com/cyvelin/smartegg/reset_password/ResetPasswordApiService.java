/*
 * Posts a password-reset form to users/reset_password built from a ResetPasswordParamsModel. The
 * reply is parsed into ResetPasswordModelObject, which adds no fields, so the caller gets only
 * what SDBaseModel declares. Transport, reading and parsing failures all reach
 * SDCallback.onFailure as IOException.
 */
package com.cyvelin.smartegg.reset_password;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 重置密码接口
 */

public class ResetPasswordApiService extends ApiService{

    public ResetPasswordParamsModel paramsModel=null;

    public ResetPasswordApiService(ResetPasswordParamsModel paramsModel){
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
                    // The body is read and mapped once, with no HTTP status check before it.
                    ResetPasswordModelObject result = JSON.parseObject(response.body().string(), ResetPasswordModelObject.class);
                    callback.onResponse(result);
                }
                catch (Exception e){
                    // Exceptions from callback.onResponse are caught here too and reported through
                    // onFailure of the same callback.
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }
    @Override
    public String getRequestString() {
        return "users/reset_password";
    }
}
