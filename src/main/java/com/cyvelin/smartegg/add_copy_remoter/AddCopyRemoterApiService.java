/*
 * Sends a form-encoded POST to users/add_copy_remoter and reports the outcome through an
 * SDCallback. The HTTP method, the form body built from paramsModel and the endpoint path come
 * from the overrides, and Send starts the request with the base class's sendRequest. A response
 * body is parsed by fastjson into AddCopyRemoterModelObject, and any error, whether network or
 * processing, ends in callback.onFailure with an IOException.
 */
package com.cyvelin.smartegg.add_copy_remoter;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class AddCopyRemoterApiService extends ApiService {
    /**
     * The form fields come from this model, so its key_data must already be filled before Send is
     * called.
     */
    public AddCopyRemoterParamsModel paramsModel = null;

    public AddCopyRemoterApiService(AddCopyRemoterParamsModel model) {
        super();
        this.paramsModel = model;
    }


    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(this.paramsModel);
    }

    public void Send(final SDCallback callback) {
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network IOExceptions reach the caller's onFailure.
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Exceptions from reading the body, parsing it, or callback.onResponse are
                    // caught here and reported to the caller's onFailure.
                    String responsestring = response.body().string();
                    // onResponse runs for error statuses too, so a non-JSON or mismatched body
                    // leads to the catch below rather than to callback.onResponse.
                    AddCopyRemoterModelObject object = com.alibaba.fastjson.JSON.parseObject(
                            responsestring,
                            AddCopyRemoterModelObject.class);
                    callback.onResponse(object);
                } catch (Exception ex) {
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/add_copy_remoter";
    }
}
