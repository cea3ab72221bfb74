/*
 * Fetches remoters in one batch. The parameter model supplies the form string, and the request is
 * an HTTP GET to remoters/batch_download. Send hands an OkHttp callback to the inherited
 * sendRequest. Fastjson parses the reply body into a BatchDownloadRemotersModelObject holding a
 * list of RemoterModelObject, which goes to the caller's SDCallback.onResponse. Transport errors
 * go straight to onFailure.
 */
package com.cyvelin.smartegg.batch_download_remoters;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BatchDownloadRemotersApiService extends ApiService {
    public BatchDownloadRemotersParamsModel paramsModel = null;

    public BatchDownloadRemotersApiService(BatchDownloadRemotersParamsModel model) {
        this.paramsModel = model;
    }

    @Override
    public ApiService.HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getRequestString() {
        return "remoters/batch_download";
    }

    public String getFormString() {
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
                BatchDownloadRemotersModelObject returnObject;
                // Any HTTP status reaches this block. A read or parse error, or an exception
                // thrown by the caller's onResponse, ends in the catch below.
                try {
                    String s = response.body().string();

                    returnObject = JSON.parseObject(s, BatchDownloadRemotersModelObject.class);
                    callback.onResponse(returnObject);
                } catch (Exception ex) {

                    // On a parse or read failure a log line is written and the callback receives
                    // the failure.
                    Logger.t("sd").d("失败了"+ex.toString());
                    callback.onFailure(new IOException(ex));
                }
            }
        });

    }
}
