/*
 * Sends the add-custom-key request as a form POST and turns the reply into an
 * AddCustomKeyModelObject. The caller builds an AddCustomKeyParamsModel, calls addKey_data_finish
 * on it, passes it to the constructor and then calls Send. The form fields come from that model
 * and the path from getRequestString.
 */
package com.cyvelin.smartegg.add_custom_key;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class AddCustomKeyApiService extends ApiService {
    public AddCustomKeyParamsModel paramsModel = null;
    public AddCustomKeyApiService(AddCustomKeyParamsModel params) {
        this.paramsModel = params;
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

        super.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // The whole body is read as one string before parsing. A missing body or JSON
                    // that does not parse throws here and lands in the catch below.
                    String responseString = response.body().string();

                    AddCustomKeyModelObject modelObject = JSON.parseObject(responseString,AddCustomKeyModelObject.class);

                    callback.onResponse(modelObject);
                }catch (Exception e)
                {
                    // Exceptions that are not IOExceptions are wrapped, so the callback's
                    // onFailure always receives an IOException. This includes exceptions thrown by
                    // callback.onResponse itself.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/add_custom_key";
    }
}
