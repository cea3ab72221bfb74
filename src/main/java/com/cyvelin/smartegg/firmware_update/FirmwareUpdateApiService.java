/*
 * Queries "products/firmware_update" by GET and parses the reply into a FirmwareUpdateModelObject
 * with a latest version and a firmware URL. Because the request is a GET, the parameters are
 * supplied through getFormString rather than a form body. The caller builds the service with a
 * FirmwareUpdateParamsModel and then calls Send, which reports either the parsed reply or an
 * IOException to the SDCallback.
 */
package com.cyvelin.smartegg.firmware_update;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirmwareUpdateApiService extends ApiService {

    public FirmwareUpdateParamsModel paramsModel = null;

    public FirmwareUpdateApiService(FirmwareUpdateParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    /**
     * 如果使用get方法,请重写全部getformString()
     */
    @Override
    public String getFormString() {
        // paramsModel must be non-null here, because this call dereferences it.
        return paramsModel.GetParamsString(FirmwareUpdateParamsModel.class);
    }

    public void Send(SDCallback callback) {
        super.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any exception from reading or parsing is wrapped as an IOException, so the
                    // callback gets a single failure type.
                    final FirmwareUpdateModelObject obj = JSON.parseObject(response.body().string(), FirmwareUpdateModelObject.class);
                    callback.onResponse(obj);
                } catch (Exception ex) {
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "products/firmware_update";
    }
}
