/*
 * Sends feedback to the "users/feedback" endpoint as a POST and turns the JSON reply into a
 * FeedbackModelObject. The caller builds a FeedbackParamsModel, passes it to the constructor and
 * then calls Send. The overrides below supply the method, the form body and the path for the
 * ApiService base class.
 */
package com.cyvelin.smartegg.feedback;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class FeedbackApiService extends ApiService {

    /**
     * Holds the parameters given to the constructor; getFormBody reads it when the body is built.
     */
    public FeedbackParamsModel paramsModel = null;

    public FeedbackApiService(FeedbackParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(this.paramsModel);
    }

    public void Send(SDCallback callback) {
        super.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read and parsed in one step, so a read error, a null body or bad
                    // JSON all land in the catch and reach onFailure as an IOException.
                    final FeedbackModelObject obj = JSON.parseObject(response.body().string(), FeedbackModelObject.class);
                    callback.onResponse(obj);
                } catch (Exception ex) {
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/feedback";
    }
}
