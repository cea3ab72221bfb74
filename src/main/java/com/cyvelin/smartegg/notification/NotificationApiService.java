/*
 * Fetches notifications with a GET on the notifications path, supplying the parameters as a string
 * through getFormString rather than a FormBody. The reply is parsed into a
 * NotificationModelObject. Network, read and parse failures all reach the SDCallback's onFailure.
 */
package com.cyvelin.smartegg.notification;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NotificationApiService extends ApiService {

    public NotificationParamsModel paramsModel=null;
     public NotificationApiService(NotificationParamsModel paramsModel){
         this.paramsModel = paramsModel;
     }

    @Override
    public String getRequestString() {
        return "notifications";
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getFormString()
    {
        // The argument goes unused, because NotificationParamsModel's override always serializes
        // the instance itself. Passing the class object therefore still yields this model's
        // fields.
        return paramsModel.GetParamsString(NotificationParamsModel.class);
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
                    NotificationModelObject modelObject = JSON.parseObject(response.body().string(), NotificationModelObject.class);
                    callback.onResponse(modelObject);
                }catch (Exception ex){
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }
}
