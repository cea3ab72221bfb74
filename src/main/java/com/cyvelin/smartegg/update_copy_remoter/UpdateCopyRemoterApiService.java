/*
 * Posts an edit of a copy remoter to users/update_copy_remoter and parses the reply into
 * UpdateCopyRemoterModelObject for the caller's SDCallback. The form comes from the stored
 * parameter model through the base class. Its key_data holds only what addkeyDataFinish last
 * serialized.
 */
package com.cyvelin.smartegg.update_copy_remoter;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class UpdateCopyRemoterApiService extends ApiService {
    public UpdateCopyRemoterApiService(UpdateCopyRemoterParamsModel params){
        this.paramsModel=params;
    }
    public UpdateCopyRemoterParamsModel paramsModel=null;

    @Override
    public ApiService.HttpType getHttpType() {return HttpType.HTTP_POST;}

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(paramsModel);
    }

    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed whatever the HTTP status. Any exception from reading, parsing
                // or the callback's own onResponse is wrapped in a new IOException before going to
                // onFailure, even one that already is an IOException.
                try {UpdateCopyRemoterModelObject object = JSON.parseObject(response.body().string(), UpdateCopyRemoterModelObject.class); callback.onResponse(object);} catch (Exception e){callback.onFailure(new IOException(e));}
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/update_copy_remoter";
    }

}
