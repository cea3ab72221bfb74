/*
 * Requests the common key list from "users/get_common_key" by GET and parses the reply into a
 * GetCommonKeyObject holding a list of key entries. It overrides both getFormBody and
 * getFormString from one GetCommonKeyParamModel, so the same category and page values are
 * available for either form of request. Send reports the parsed reply or an IOException to the
 * SDCallback.
 */
package com.cyvelin.smartegg.get_commmon_key;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class GetCommonKeyApiService extends ApiService {

    /**
     * Must be set before either form method runs, as both read it.
     */
    public GetCommonKeyParamModel paramModel;

    public GetCommonKeyApiService(GetCommonKeyParamModel paramModel) {
        this.paramModel = paramModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(paramModel);
    }

    @Override
    public String getFormString() {
        return paramModel.GetParamsString(GetCommonKeyParamModel.class);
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
                    // Reading and parsing share one try block, so any failure, including a null
                    // body, reaches onFailure as an IOException.
                    final GetCommonKeyObject obj = JSON.parseObject(response.body()
                            .string(), GetCommonKeyObject.class);
                    callback.onResponse(obj);
                } catch (Exception ex) {
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/get_common_key";
    }
}
