/*
 * Fetches the brand list with an HTTP GET on the "brands" path and hands the parsed result to an
 * SDCallback. The overrides give the base ApiService its method, path and query text. Send parses
 * the body with fastjson into a BrandsModelObject.
 */
package com.cyvelin.smartegg.brands;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BrandsApiService extends ApiService {


    /**
     * Must be non-null by the time getFormString runs, because getFormString dereferences it.
     */
    public BrandsParamsModel paramsModel = null;

    public BrandsApiService(BrandsParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getRequestString() {
        return "brands";
    }

    @Override
    public String getFormString() {
        // The argument makes no difference, since BrandsParamsModel's override always serializes
        // itself.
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
                    // The whole body is read into a string at once, and any parse error below is
                    // caught rather than thrown to the HTTP client.
                    String bodyStr = response.body().string();
                    BrandsModelObject model = JSON.parseObject(bodyStr, BrandsModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // IOExceptions reach the caller unchanged, and any other failure, such as
                    // malformed JSON, is wrapped in a new IOException.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }

}
