/*
 * Logs a third-party user in through a GET to users/get_login and parses the JSON reply into a
 * GetLoginModelObject. The overrides supply the request path, method and query string. Send hands
 * sendRequest an OkHttp callback that reports the parsed model or an error to the caller's
 * SDCallback.
 */
package com.cyvelin.smartegg.get_login;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.get_info.GetInfoParamsModel;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 第三方用户登录并获取 token
 * */
public class GetLoginApiService extends ApiService {

    public GetLoginParamsObject paramsModel = null;

    public GetLoginApiService(GetLoginParamsObject paramsModel) {
        super();
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "users/get_login";
    }

    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getFormString() {
        // GetInfoParamsModel.class has no effect here; GetLoginParamsObject.GetParamsString
        // serialises itself regardless of the argument.
        return paramsModel.GetParamsString(GetInfoParamsModel.class);
    }

    /**
     * 启动 GET 请求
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
                    GetLoginModelObject model = JSON.parseObject(str, GetLoginModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // Catches parse errors and also exceptions thrown by callback.onResponse,
                    // wrapping every exception that is not an IOException in one.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
