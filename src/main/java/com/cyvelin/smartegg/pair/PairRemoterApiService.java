/*
 * Asks for pairing candidates with a GET to remoters/pair and takes its parameters as one string
 * from a PairRemoterParamsModel. The JSON reply is parsed into PairRemoterModelObject. Send hands
 * the request to the inherited sendRequest, and both transport errors and parsing errors reach the
 * caller's SDCallback.onFailure.
 */
package com.cyvelin.smartegg.pair;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 学习（配对）接口服务类
 */
public class PairRemoterApiService extends ApiService {

    public PairRemoterParamsModel paramsModel = null;
    public PairRemoterApiService(PairRemoterParamsModel model){
        paramsModel = model;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getFormString(){
        return paramsModel.GetParamsString(PairRemoterParamsModel.class);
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
                    // The body is read once as a string and mapped by fastjson. The HTTP status is
                    // not checked, so any body that parses reaches onResponse.
                    PairRemoterModelObject result = JSON.parseObject(response.body().string(), PairRemoterModelObject.class);
                    callback.onResponse(result);
                }
                catch (Exception e){
                    // Wraps parse errors in IOException so callers see one failure type.
                    // Exceptions thrown from callback.onResponse itself are also wrapped and sent
                    // here.
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }
    @Override
    public String getRequestString() {
        return "remoters/pair";
    }
}
