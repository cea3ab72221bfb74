/*
 * Requests remoters/download_by_protocol with a parameter string from
 * DownloadByProtocolAndBrandParamsModel and parses the JSON reply into RemoterIdsModeObject. The
 * three overrides give ApiService the path, the HTTP method and the parameters. Send wraps the
 * caller's SDCallback in an OkHttp callback, so the caller receives either the parsed object or an
 * IOException.
 */
package com.cyvelin.smartegg.download_by_protocol_and_brand;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadByProtocolAndBrandApiService extends ApiService {


    public DownloadByProtocolAndBrandParamsModel paramsModel = null;

    public DownloadByProtocolAndBrandApiService(DownloadByProtocolAndBrandParamsModel params){
        this.paramsModel = params;
    }

    @Override
    public String getRequestString() {
        return "remoters/download_by_protocol";
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getFormString() {
        // The class argument is ignored because the params model's override always serialises
        // itself.
        return paramsModel.GetParamsString(DownloadByProtocolAndBrandParamsModel.class);
    }

    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures go to the caller unchanged, without wrapping.
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once. If parsing or the callback throws, the
                    // exception is passed to the callback's onFailure.
                    RemoterIdsModeObject modelObject=JSON.parseObject(response.body().string(), RemoterIdsModeObject.class);
                    callback.onResponse(modelObject);
                }catch (Exception e){
                    callback.onFailure(new IOException(e));
                }

            }
        });
    }
}
