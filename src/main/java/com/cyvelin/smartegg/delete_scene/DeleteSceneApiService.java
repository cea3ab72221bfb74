/*
 * Sends a POST to users/delete_scene and parses the JSON reply into DeleteSceneModelObject for the
 * caller's SDCallback. The request values come from the DeleteSceneParamsModel given to the
 * constructor, which getFormBody passes to the inherited form builder. Send wraps the caller's
 * callback in an OkHttp Callback and hands it to the inherited sendRequest.
 */
package com.cyvelin.smartegg.delete_scene;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class DeleteSceneApiService  extends ApiService {

    public DeleteSceneParamsModel paramsModel = null;

    public DeleteSceneApiService(DeleteSceneParamsModel paramsModel)
    {
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString()
    {
        return "users/delete_scene";
    }

    @Override
    public ApiService.HttpType getHttpType()
    {
        return ApiService.HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody()
    {
        return super.getFormBody(paramsModel);
    }


    public void Send(final SDCallback callback){

        super.sendRequest(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{

                    // string() reads the whole body at once. A missing body or malformed JSON
                    // throws here or on the next line, and the catch below handles it.
                    String json = response.body().string();

                    DeleteSceneModelObject modelObject= JSON.parseObject(json, DeleteSceneModelObject.class);

                    callback.onResponse(modelObject);

                }
                catch(Exception ex)
                {
                    // Every exception is wrapped in an IOException, including one thrown by
                    // callback.onResponse itself, so the caller only ever sees IOException
                    // failures.
                    callback.onFailure(new IOException(ex));
                }
            }
        });

    }
}
