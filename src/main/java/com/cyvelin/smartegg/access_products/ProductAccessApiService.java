/*
 * Sends a GET to products/access and delivers the parsed ProductAccessModelObject to an
 * SDCallback. Rather than a form body, it overrides getFormString, which renders the params model
 * as a string through GetParamsString. Send wraps the caller's callback in an OkHttp Callback that
 * parses the body with fastjson, then passes it to sendRequest.
 */
package com.cyvelin.smartegg.access_products;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ProductAccessApiService extends ApiService {
    public ProductAccessParamsModel paramsModel = null;

    public ProductAccessApiService(ProductAccessParamsModel paramsModel) {

        this.paramsModel = paramsModel;
    }

    @Override
    public String getFormString() {
        return paramsModel.GetParamsString(paramsModel);
    }


    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public void Send(final SDCallback callback) {
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                try {
                    String string = response.body().string();
                    ProductAccessModelObject modeObject = JSON.parseObject(string, ProductAccessModelObject.class);
                    callback.onResponse(modeObject);

                } catch (Exception e) {
                    // Body-read or JSON-parse failures, including a missing body, reach the
                    // callback as IOException, so onFailure is the single error path.
                    callback.onFailure(new IOException(e));
                }
            }
        };
        sendRequest(responseCallback);
    }

    @Override
    public String getRequestString() {
        return "products/access";
    }
}
