/*
 * Sends the add-scene request as a form POST and turns the reply into an AddSceneModelObject. The
 * form fields come from the AddSceneParamsModel given to the constructor, which must already have
 * run addSceneItemFinish. Send passes an OkHttp callback to sendRequest that parses the reply with
 * fastjson.
 */
package com.cyvelin.smartegg.add_scene;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class AddSceneApiService  extends ApiService{
    public AddSceneParamsModel paramsModel = null;
    public AddSceneApiService(AddSceneParamsModel params) {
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
                    // The body is read whole as a string. A missing body or JSON that does not
                    // parse throws here and is caught below.
                    String responseString = response.body().string();

                    AddSceneModelObject modelObject = JSON.parseObject(responseString,AddSceneModelObject.class);

                    callback.onResponse(modelObject);
                }catch (Exception e)
                {
                    // Non-IO exceptions, including any thrown by callback.onResponse, are wrapped
                    // so onFailure always gets an IOException.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/add_scene";
    }
}
