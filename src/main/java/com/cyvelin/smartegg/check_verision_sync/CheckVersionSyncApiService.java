/*
 * Asks the server through an HTTP GET on "users/check_revision" whether data needs syncing,
 * sending the user id, token and revision held in CheckVersionSyncParamsModel. Send parses the
 * body into a CheckVersionSyncModelObject and reports either that model or a failure to the
 * SDCallback.
 */
package com.cyvelin.smartegg.check_verision_sync;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CheckVersionSyncApiService extends ApiService {


    public CheckVersionSyncParamsModel paramsModel = null;

    public CheckVersionSyncApiService(CheckVersionSyncParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getRequestString() {
        return "users/check_revision";
    }

    @Override
    public String getFormString() {
        // The override in CheckVersionSyncParamsModel ignores this argument and serializes itself.
        return paramsModel.GetParamsString(paramsModel);
    }

    public void Send(final SDCallback callback) {

        this.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // A missing body or unparsable JSON throws here, and the catch below turns it
                    // into onFailure.
                    String bodyStr = response.body().string();
                    CheckVersionSyncModelObject model = JSON.parseObject(bodyStr, CheckVersionSyncModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // Every exception, an IOException included, is wrapped in a fresh IOException,
                    // so the caller sees the real cause one level down.
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }

}
