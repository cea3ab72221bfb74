/*
 * Fetches the available-users result. The constructor stores the parameter model, and the
 * overrides supply an HTTP GET, the path users/available and a form string built from that model.
 * Send passes an OkHttp callback to the inherited sendRequest, and fastjson parses the reply body
 * into an AvailableUserModelObject for the caller's SDCallback.
 */
package com.cyvelin.smartegg.available_users;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AvailableUserApiService extends ApiService {
    public AvailableUserParamsModel paramsModel = null;

    public AvailableUserApiService(AvailableUserParamsModel model) {
        this.paramsModel = model;
    }

    @Override
    public ApiService.HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getRequestString() {
        return "users/available";
    }

    public String getFormString() {
        // Passes the model itself as the object to serialize, so paramsModel must be non-null
        // here.
        return paramsModel.GetParamsString(this.paramsModel);
    }

    public void Send(final SDCallback callback) {
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AvailableUserModelObject returnObject;
                // OkHttp calls onResponse for any HTTP status, so an error body also reaches the
                // parser. A read or parse error, or an exception thrown by the caller's
                // onResponse, is wrapped in an IOException and sent to onFailure.
                try {
                    String s = response.body().string();

                    returnObject = JSON.parseObject(s, AvailableUserModelObject.class);
                    callback.onResponse(returnObject);

                } catch (Exception ex) {
                    callback.onFailure(new IOException(ex));
                }
            }
        });

    }
}
