/*
 * Queries user info: a GET to users/get_info whose JSON reply becomes a GetInfoModelObject.
 * getRequestString, getHttpType and getFormString describe the request. Send hands
 * ApiService.sendRequest an OkHttp callback that parses the body and reports either the model or
 * an error to the caller's SDCallback.
 */
package com.cyvelin.smartegg.get_info;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Aico 查询用户的信息  接口服务
 */
public class GetInfoApiService extends ApiService {

    public GetInfoParamsModel paramsModel = null;

    public GetInfoApiService(GetInfoParamsModel paramsModel) {
        super();
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "users/get_info";
    }

    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getFormString() {
        // The class argument has no effect, because GetInfoParamsModel.GetParamsString always
        // passes itself to the base builder. paramsModel must be non-null by the time this runs.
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
                    GetInfoModelObject model = JSON.parseObject(str, GetInfoModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // Parse errors land here, and so does any exception thrown by
                    // callback.onResponse itself; IOExceptions pass through unchanged and all
                    // others are wrapped in one.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
