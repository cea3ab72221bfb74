/*
 * Posts the stored ProductsUpdateParamsModel as a form to the products/update path and hands the
 * parsed ProductsUpdateModelObject to the caller's SDCallback.
 */
package com.cyvelin.smartegg.update_products;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class ProductsUpdateApiService extends ApiService {
    public ProductsUpdateApiService(ProductsUpdateParamsModel params){
        this.paramsModel=params;
    }
    public ProductsUpdateParamsModel  paramsModel=null;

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
                callback.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once with string() and parsed whatever the HTTP status. Any
                // exception from reading, parsing or the caller's onResponse is wrapped in a new
                // IOException and passed to onFailure.
                try { ProductsUpdateModelObject object= JSON.parseObject(response.body().string(),ProductsUpdateModelObject.class);callback.onResponse(object);}catch (Exception e){callback.onFailure(new IOException(e));}
            }
        });
    }

    @Override
    public String getRequestString() {
        return "products/update";
    }

}
