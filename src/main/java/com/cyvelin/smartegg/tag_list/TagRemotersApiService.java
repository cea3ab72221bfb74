/*
 * Issues a GET request to the remoters/tag_list endpoint, builds its query from the held params
 * model, and uses fastjson to parse the JSON reply into a TagRemotersModelObject for the caller's
 * SDCallback. The base class's sendRequest drives the call through getRequestString, getHttpType
 * and getFormString. Send wraps the SDCallback in an OkHttp Callback, so transport failures and
 * parse errors both reach callback.onFailure as an IOException.
 */
package com.cyvelin.smartegg.tag_list;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TagRemotersApiService extends ApiService {

    public TagRemotersParamsModel paramsModel = null;

    public TagRemotersApiService(TagRemotersParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "remoters/tag_list";
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getFormString() {
        // The params model must be set before Send runs, since building the form string
        // dereferences it.
        return paramsModel.GetParamsString(TagRemotersParamsModel.class);
    }

    public void Send(final SDCallback callback) {
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    TagRemotersModelObject dataArray = JSON.parseObject(response.body().string(), TagRemotersModelObject.class);
                    callback.onResponse(dataArray);
                } catch (Exception e) {
                    // Errors from reading the body or parsing it are wrapped so that the caller
                    // sees a single failure type.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        };
        sendRequest(cb);
    }
}
