/*
 * Sends a keyword and a page to remoters/global_tag_list with a GET and parses the reply into a
 * GlobalSearchModelObject that holds a list of GlobalSearchResultBean. The query string comes from
 * the GlobalSearchModelParam, which signs itself when it is built. Send passes sendRequest an
 * OkHttp callback that reports either the model or an error to the caller's SDCallback.
 */
package com.cyvelin.smartegg.global_search;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Aico 全局搜索  接口服务
 */
public class GlobalSearchApiService extends ApiService {

    public GlobalSearchModelParam paramsModel = null;

    public GlobalSearchApiService(GlobalSearchModelParam paramsModel) {
        super();
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "remoters/global_tag_list";
    }

    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getFormString() {

        // Built by BaseParamsModel.GetParamsString, which URL-encodes each value. For example,
        // keyword tv and page 1 give "keyword=tv&page=1&sign=" followed by the sign.
        return paramsModel.GetParamsString(paramsModel);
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
                    GlobalSearchModelObject model = JSON.parseObject(str, GlobalSearchModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // Unlike the other services here, this wraps every exception, so an
                    // IOException from reading the body reaches the caller nested inside another
                    // IOException.
                    callback.onFailure(new IOException(e));
                }
            }
        });
    }
}
