/*
 * Posts the password-reset form to "users/forget_password" and parses the reply into a
 * ForgetPasswordModelObject. The ForgetPasswordParamsModel given to the constructor already holds
 * the encoded password and the signature. This class only sends its fields as the form body and
 * routes the parsed reply, or any failure, to the SDCallback.
 */
package com.cyvelin.smartegg.forget_password;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class ForgetPasswordApiService extends ApiService {

    public ForgetPasswordParamsModel paramsModel = null;

    public ForgetPasswordApiService(ForgetPasswordParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(this.paramsModel);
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
                    // A read error, a null body or malformed JSON is caught here and reported
                    // through onFailure as an IOException instead of being thrown to OkHttp.
                    final ForgetPasswordModelObject obj = JSON.parseObject(response.body().string(), ForgetPasswordModelObject.class);
                    callback.onResponse(obj);
                } catch (Exception ex) {
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/forget_password";
    }
}
