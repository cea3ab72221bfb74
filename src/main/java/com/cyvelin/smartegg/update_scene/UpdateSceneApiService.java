/*
 * Sends one scene change as a POST: getFormBody builds the form from the params model held since
 * construction, and Send gives the base class's sendRequest an OkHttp callback. A reply is read as
 * text and parsed with fastjson into UpdateSceneModelObject for the SDCallback; any failure
 * reaches onFailure instead.
 */
package com.cyvelin.smartegg.update_scene;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Posts a changed scene to users/update_scene as a form body built from the params model.
 */
public class UpdateSceneApiService extends ApiService {
    /**
     * Must be set before getFormBody runs, since that method reads it directly.
     */
    public UpdateSceneParamsModel paramsModel = null;

    public UpdateSceneApiService(UpdateSceneParamsModel params) {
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
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body, parsing it and the caller's own onResponse share this try, so
                // an exception from any of them is wrapped in an IOException and sent to
                // onFailure.
                try {
                    UpdateSceneModelObject modelObject = JSON.parseObject(response.body().string(), UpdateSceneModelObject.class);
                    callback.onResponse(modelObject);
                } catch (Exception e) {
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/update_scene";
    }
}
