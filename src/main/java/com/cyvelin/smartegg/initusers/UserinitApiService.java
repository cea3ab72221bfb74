/*
 * Initialises a user with a POST to users/init and parses the JSON reply into a
 * UserinitModelObject. Besides the path, method and query string, it overrides getFormBody so that
 * the POST body is built from the UserinitParamsModel. Send passes sendRequest an OkHttp callback
 * that reports the model or an error to the caller's SDCallback.
 */
package com.cyvelin.smartegg.initusers;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 用户初始化请求
 */
public class UserinitApiService extends ApiService {

    public UserinitParamsModel paramsModel = null;

    public UserinitApiService(UserinitParamsModel paramsModel) {
        super();
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "users/init";
    }

    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    public String getFormString() {
        // The argument makes no difference, because UserinitParamsModel.GetParamsString ignores it
        // and serialises itself.
        String string = paramsModel.GetParamsString(this);
        return string;
    }

    @Override
    public FormBody getFormBody(){
        return super.getFormBody(paramsModel);
    }


    /**
     * 启动 POST 请求
     * @param callback
     */
    public void Send(final SDCallback callback) {
        this.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String str = response.body().string();
                    UserinitModelObject model = JSON.parseObject(str, UserinitModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // Also catches exceptions thrown by callback.onResponse; any exception that is
                    // not an IOException is wrapped in one.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
