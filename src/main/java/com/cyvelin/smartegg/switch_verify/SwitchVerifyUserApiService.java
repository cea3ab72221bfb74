/*
 * Sends the switch-verify request as a form POST to the users/switch_verify path and hands the
 * parsed reply to an SDCallback. getHttpType, getFormBody and getRequestString override ApiService
 * hooks that supply the method, the body built from paramsModel, and the path. Send gives the
 * inherited sendRequest an OkHttp callback that parses a received body with fastjson into
 * SwitchVerifyUserModelObject.
 */
package com.cyvelin.smartegg.switch_verify;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class SwitchVerifyUserApiService extends ApiService {


    public SwitchVerifyUserParamsModel paramsModel = null;

    public SwitchVerifyUserApiService(SwitchVerifyUserParamsModel paramsModel) {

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

    public void Send(final SDCallback callback) {
        sendRequest(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //这里一定要调用callback.onFailure()
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {

                    String jsonStr = response.body().string();
                    SwitchVerifyUserModelObject result = JSON.parseObject(jsonStr, SwitchVerifyUserModelObject.class);
                    callback.onResponse(result);


                } catch (Exception e) {
                    // This catches any exception from reading or parsing, and also one thrown by
                    // callback.onResponse itself, so the callback can get onFailure after
                    // onResponse has already run. An IOException is passed on unchanged; anything
                    // else is wrapped.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }

            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/switch_verify";
    }

}
