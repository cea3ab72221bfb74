/*
 * Sends an add-timer request as a form POST and reports the parsed result through an SDCallback.
 * The constructor stores the parameter model, and Send passes an OkHttp callback to the inherited
 * sendRequest. Because getHttpType returns HTTP_POST, sendRequest posts getFormBody, which is the
 * model's fields, to the users/add_timer path. fastjson parses the response body into
 * AddTimerModelObject.
 */
package com.cyvelin.smartegg.add_timer;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.HttpUrl;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class AddTimerApiService  extends ApiService {
    /**
     * Read only when sendRequest calls getFormBody, so changes made before Send reach the request
     * body.
     */
    public AddTimerParamsModel paramsModel = null;

    public AddTimerApiService(AddTimerParamsModel model) {
        this.paramsModel = model;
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
        Callback callback2 = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The try also covers callback.onResponse, so an exception thrown by the caller's
                // handler reaches its onFailure as well.
                try {
                    String jsonStr = response.body().string();
                    AddTimerModelObject modelObject = JSON.parseObject(jsonStr, AddTimerModelObject.class);
                    callback.onResponse(modelObject);
                } catch(Exception e) {
                    callback.onFailure(new IOException(e));
                }
            }
        };
        sendRequest(callback2);
        return;
    }

    @Override
    public String getRequestString() {
        return HttpUrl.ADD_TIMER_URL;
    }
}
