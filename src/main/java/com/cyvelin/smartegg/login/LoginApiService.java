/*
 * Sends a POST to the users/login path with a form built from a UserParamsModel and turns the
 * reply into a UserModelObject. The base class supplies sendRequest and the form encoding. This
 * class only sets the path, method and body, then adapts OkHttp's Callback to SDCallback.
 */
package com.cyvelin.smartegg.login;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class LoginApiService extends ApiService {
    private UserParamsModel paramsModel=null;

    public LoginApiService(UserParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "users/login";
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(this.paramsModel);
    }

    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once and parsed with fastjson. Any read or parse error,
                    // including a null body, is caught below and reported as an IOException, so
                    // callers see a single failure path.
                    UserModelObject modelObject = JSON.parseObject(response.body().string(), UserModelObject.class);
                    callback.onResponse(modelObject);
                }catch (Exception ex){
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }
}
