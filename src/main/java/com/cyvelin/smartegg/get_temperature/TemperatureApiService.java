/*
 * Fetches the current temperature with a GET to get_temperature and parses the JSON reply into a
 * TemperatureModelObject. Send passes an OkHttp callback to sendRequest, which forwards either the
 * parsed model or an error to the caller's SDCallback.
 */
package com.cyvelin.smartegg.get_temperature;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TemperatureApiService extends ApiService {

    public TemperatureParamsModel paramsModel = null;

    public TemperatureApiService(TemperatureParamsModel paramsModel) {
        super();
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString() {
        return "get_temperature";
    }

    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getFormString() {
        // Returns an empty string whatever paramsModel holds, so the stored parameters add nothing
        // to this request.
        return "";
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
                    TemperatureModelObject model = JSON.parseObject(str, TemperatureModelObject.class);
                    callback.onResponse(model);
                } catch (Exception e) {
                    // Covers parse errors and exceptions thrown from callback.onResponse;
                    // IOExceptions pass through unchanged, and all others are wrapped.
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
