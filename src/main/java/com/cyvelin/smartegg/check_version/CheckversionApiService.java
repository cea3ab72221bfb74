/*
 * Sends an HTTP GET on "check_version" with the platform parameter and parses the response into a
 * CheckversionModelObject for the SDCallback. Transport failures pass through as they are, and any
 * read or parse exception is wrapped in an IOException.
 */
package com.cyvelin.smartegg.check_version;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CheckversionApiService extends ApiService {


    /**
     * Must be non-null before getFormString is called.
     */
    private CheckversionParamsModel paramsModel = null;

    public CheckversionApiService(CheckversionParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getRequestString() {
        return "check_version";
    }

    @Override
    public String getFormString() {
        // This passes the service rather than the params model, but the override ignores its
        // argument and serializes the params model itself, so the query text does not change.
        return paramsModel.GetParamsString(this);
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
                    String bodyStr = response.body().string();
                    CheckversionModelObject model = JSON.parseObject(bodyStr, CheckversionModelObject.class);
                    callback.onResponse(model);


                } catch (Exception e) {
                    // Every exception is wrapped, including IOException.
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }

}
