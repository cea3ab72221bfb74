/*
 * Requests the device category list with a GET to device_categories and parses the JSON reply into
 * DeviceCategoriesModelObject for the caller's SDCallback. Unlike the POST services, it supplies a
 * parameter string through getFormString rather than a form body. That string comes from
 * DeviceCategoriesParamsModel, which holds only latest_timestamp. Send wraps the callback and
 * hands it to the inherited sendRequest.
 */
package com.cyvelin.smartegg.device_categories;

import android.util.Log;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeviceCategoriesApiService extends ApiService {
    public DeviceCategoriesParamsModel paramsModel = null;

    public DeviceCategoriesApiService(DeviceCategoriesParamsModel paramsModel)
    {
        this.paramsModel = paramsModel;
    }

    @Override
    public String getRequestString()
    {
        return "device_categories";
    }

    @Override
    public HttpType getHttpType()
    {
        return HttpType.HTTP_GET;
    }


    @Override
    public String getFormString()
    {
        // The class argument has no effect, because DeviceCategoriesParamsModel's override always
        // serializes the params model itself.
        return paramsModel.GetParamsString(DeviceCategoriesModelObject.class);
    }

    public void Send(final SDCallback callback) {

        super.sendRequest(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try{

                    // A missing body or malformed JSON throws here or on the next line and is
                    // reported through onFailure below.
                    String json = response.body().string();

                    DeviceCategoriesModelObject modelObject = JSON.parseObject(json, DeviceCategoriesModelObject.class);

                    callback.onResponse(modelObject);

                }
                catch(Exception ex)
                {
                    // Appending an empty string turns a null exception message into the text
                    // "null", so Log.e always receives a string.
                    Log.e("ex",ex.getMessage()+"");
                    callback.onFailure(new IOException(ex));
                }
            }
        });

    }
}
