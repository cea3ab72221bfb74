/*
 * Sends the phone's platform and system info for a user: getFormBody builds the form from the
 * params model, getRequestString takes the path from HttpUrl.UPLOAD_USER_INFO, and send parses the
 * reply with fastjson into a plain SDBaseModel before giving it to the SDCallback.
 */
package com.cyvelin.smartegg.upload_user_device;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.HttpUrl;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Posts the user's phone info to users/upload_user_info; the reply carries only the rescode.
 */
public class UploadUserDeviceApiService extends ApiService {
    /**
     * getFormBody reads this field directly, so it must be set first.
     */
    public UploadUserDeviceParamsModel paramsModel = null;

    public UploadUserDeviceApiService(UploadUserDeviceParamsModel params) {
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

    public void send(final SDCallback callback) {
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    SDBaseModel object = JSON.parseObject(response.body().string(), SDBaseModel.class);
                    callback.onResponse(object);
                } catch (Exception e) {
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return HttpUrl.UPLOAD_USER_INFO;
    }
}
