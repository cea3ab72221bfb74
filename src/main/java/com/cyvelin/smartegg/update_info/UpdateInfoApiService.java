/*
 * Posts the stored UpdateInfoParamsModel as a form to users/update_info and passes the parsed
 * UpdateInfoModelObject to the caller's SDCallback. getHttpType, getFormBody and getRequestString
 * are overrides that describe the request Send starts through sendRequest.
 */
package com.cyvelin.smartegg.update_info;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class UpdateInfoApiService extends ApiService {
    public UpdateInfoApiService(UpdateInfoParamsModel params){
        this.paramsModel=params;
    }
    public UpdateInfoParamsModel  paramsModel=null;

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(paramsModel);
    }

    public void Send(final SDCallback callback) {
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UpdateInfoModelObject object;
                // Only reading and parsing are inside the try. An IOException is passed on as is,
                // and any other exception is wrapped in one. The return stops onResponse from also
                // being called with an unset object.
                try { object= JSON.parseObject(response.body().string(),UpdateInfoModelObject.class);}catch (Exception e){callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));return;}
                // Runs outside the try, so an exception thrown by the callback propagates out of
                // this onResponse instead of reaching onFailure.
                callback.onResponse(object);
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/update_info";
    }

}
