/*
 * Sends a copy-remoter deletion request as a POST to users/delete_copy_remoter. The form body is
 * built from the params model by the ApiService base class. Send parses the reply into a
 * DeleteCopyRemoterModelObject and passes it to the SDCallback. Network and parse errors go to
 * onFailure.
 */
package com.cyvelin.smartegg.delete_copy_remoter;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class DeleteCopyRemoterApiService extends ApiService {

    /**
     * Supplies the form fields; public, so it can be replaced after construction and before Send.
     */
    public DeleteCopyRemoterParamsModel paramsModel = null;

    public DeleteCopyRemoterApiService(DeleteCopyRemoterParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        // The base class turns the params model into form fields.
        return super.getFormBody(this.paramsModel);
    }

    @Override
    public String getRequestString() {
        return "users/delete_copy_remoter";
    }

    public void Send(final SDCallback callback) {
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any exception here, including one thrown from callback.onResponse, is
                    // wrapped and reported through onFailure. So onResponse and onFailure can both
                    // fire for one request.
                    DeleteCopyRemoterModelObject object = JSON.parseObject(response.body().string(), DeleteCopyRemoterModelObject.class);
                    callback.onResponse(object);
                } catch (Exception e) {
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }
}
