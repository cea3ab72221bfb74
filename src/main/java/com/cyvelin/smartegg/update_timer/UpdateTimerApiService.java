/*
 * Sends one timer change as a POST to users/update_timer: the params model kept by the constructor
 * becomes the form through getFormBody, and Send passes an OkHttp callback to sendRequest. A reply
 * is parsed with fastjson into UpdateTimerModelObject for the SDCallback.
 */
package com.cyvelin.smartegg.update_timer;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Posts a changed timer to users/update_timer as a form body built from the params model.
 */
public class UpdateTimerApiService extends ApiService {
    /**
     * getFormBody reads this field directly, so it must be set before a request is built.
     */
    public UpdateTimerParamsModel paramsModel = null;

    public UpdateTimerApiService(UpdateTimerParamsModel params) {
        this.paramsModel = params;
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
        super.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    UpdateTimerModelObject modelObject = JSON.parseObject(response.body().string(), UpdateTimerModelObject.class);
                    callback.onResponse(modelObject);
                } catch (Exception e) {
                    // An IOException, such as one from reading the body, is passed on unchanged;
                    // anything else, like a JSON error or an exception from the caller's
                    // onResponse, is wrapped in a new IOException.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/update_timer";
    }
}
