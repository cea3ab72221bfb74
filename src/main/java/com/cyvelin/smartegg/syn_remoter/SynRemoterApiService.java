/*
 * Uploads remoter data as a form POST to users/sync_upload and delivers the fastjson-parsed
 * SynAllRemoterModelObject to an SDCallback. getFormBody builds the body from paramsModel's
 * fields, so addSynDataFinish must have been called on it first or its data field will not hold
 * the queued entries.
 */
package com.cyvelin.smartegg.syn_remoter;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 上传用户遥控器数据到云平台
 */
public class SynRemoterApiService extends ApiService {


    public SynAllRemoterParamsModel paramsModel = null;

    public SynRemoterApiService(SynAllRemoterParamsModel paramsModel) {

        this.paramsModel = paramsModel;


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
        sendRequest(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //这里一定要调用callback.onFailure()
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {

                    String jsonStr = response.body().string();
                    SynAllRemoterModelObject result = JSON.parseObject(jsonStr, SynAllRemoterModelObject.class);
                    callback.onResponse(result);


                } catch (Exception e) {
                    // Every exception here is wrapped in a new IOException, even an IOException
                    // from reading the body, so the original is found as the cause. An exception
                    // thrown inside callback.onResponse also ends up here.
                    callback.onFailure(new IOException(e));

                }

            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/sync_upload";
    }


}
