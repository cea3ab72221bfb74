/*
 * Runs a GET search against remoters/search with a query string from SearchRemotersParamsModel.
 * The reply is parsed into SearchRemotersModelObject, a list of RemoterTagModelObject plus a
 * count. Send passes transport errors straight through and wraps parse or delivery exceptions in
 * IOException for SDCallback.onFailure.
 */
package com.cyvelin.smartegg.search_remoters;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchRemotersApiService extends ApiService{



    public SearchRemotersParamsModel paramsModel = null;
    public SearchRemotersApiService(SearchRemotersParamsModel paramsModel){
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }
    public String getFormString(){
        // The class literal is ignored by the model's override, which always serializes this
        // instance.
        return paramsModel.GetParamsString(SearchRemotersParamsModel.class);
    }
    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // There is no status check before mapping. A reply without result leaves the
                    // list null.
                    SearchRemotersModelObject result = JSON.parseObject(response.body().string(), SearchRemotersModelObject.class);
                    callback.onResponse(result);
                }
                catch (Exception e){
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "remoters/search";
    }
}
