/*
 * Sends the custom-remoter update as a POST with a JSON body rather than form fields, and turns
 * the reply into an AddCustomRemoterModelObject. getRequestBody serializes the whole
 * AddCustomRemoterParamsModel with fastjson, so its key_data list goes out as a nested JSON array.
 * send hands its callback to sendRequestBody, and the path comes from getRequestString.
 */
package com.cyvelin.smartegg.add_custom_remoter;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddCustomRemoterApiService extends ApiService {
    public AddCustomRemoterParamsModel paramsModel = null;
    public AddCustomRemoterApiService(AddCustomRemoterParamsModel params) {
        this.paramsModel = params;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public RequestBody getRequestBody() {
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

        // If no code was added, key_data is still null, and fastjson by default leaves null
        // properties out of the body.
        return RequestBody.create(MEDIA_TYPE_JSON, JSON.toJSONString(paramsModel));
    }

    public void send(final SDCallback callback) {

        super.sendRequestBody(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    String responseString = response.body().string();
                    Logger.d("apiservice" + responseString);
                    AddCustomRemoterModelObject modelObject = JSON.parseObject(responseString,AddCustomRemoterModelObject.class);
                    callback.onResponse(modelObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the form-based services, the exception is passed on as is instead of
                    // being wrapped in an IOException. An exception thrown by callback.onResponse
                    // also ends up here.
                    callback.onFailure(e);
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "custom_remoters/update_custom_remoters";
    }
}
