/*
 * Sends a POST to users/logout with a form built from a LogoutParamsModel and parses the reply
 * into a LogoutModelObject. The inherited sendRequest performs the call. The callback adapter
 * forwards network failures unchanged and wraps read or parse errors in an IOException.
 */
package com.cyvelin.smartegg.logout;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class LogoutApiService extends ApiService {
    private LogoutParamsModel paramsModel=null;

    public LogoutApiService(LogoutParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "users/logout";
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(this.paramsModel);

    }

    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reading the body and parsing both sit inside the try, so a null body or
                    // malformed JSON prints a stack trace and then goes to onFailure, never to
                    // onResponse.
                    LogoutModelObject modelObject = JSON.parseObject(response.body().string(), LogoutModelObject.class);
                    callback.onResponse(modelObject);
                }catch (Exception ex){
                    ex.printStackTrace();
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }
}
