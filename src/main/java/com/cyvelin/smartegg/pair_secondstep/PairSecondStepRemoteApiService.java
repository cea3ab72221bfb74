/*
 * Sends a POST to remoters/smart_match with a form body built from a PairSecondStepParamsModel.
 * The JSON reply is parsed into the same PairRemoterModelObject the pairing GET uses. Transport
 * errors and failures while parsing or delivering the result go to SDCallback.onFailure, with
 * non-IO exceptions wrapped in IOException.
 */
package com.cyvelin.smartegg.pair_secondstep;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.pair.PairRemoterModelObject;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 根据已学习（配对）遥控器id，进行相关的智能匹配请求接口
 */

public class PairSecondStepRemoteApiService extends ApiService {

    public PairSecondStepParamsModel paramsModel = null;
    public PairSecondStepRemoteApiService(PairSecondStepParamsModel paramsModel){
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }
    @Override
    public FormBody getFormBody() {
        // Passes the stored model reference, not a copy, so setter calls made earlier on that same
        // object are visible in what the base method receives.
        return super.getFormBody(paramsModel);
    }
    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                try {
                    // Reads the body once as a string. There is no status check, so an error reply
                    // that still parses is delivered to onResponse.
                    PairRemoterModelObject result = JSON.parseObject(response.body().string(), PairRemoterModelObject.class);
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
        return "remoters/smart_match";
    }
}
