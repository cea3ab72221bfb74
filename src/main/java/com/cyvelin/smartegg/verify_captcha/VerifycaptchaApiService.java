/*
 * Verifies a captcha with the server: the inherited sendRequest takes the GET method, the
 * users/verify_captcha path and the parameter string from the overrides below, and Send turns the
 * reply into a VerifycaptchaModelObject for an SDCallback.
 */
package com.cyvelin.smartegg.verify_captcha;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
 * verify_captcha
 */
public class VerifycaptchaApiService extends ApiService {
    public VerifycaptchaParamsModel paramsModel = null;
    public VerifycaptchaApiService(VerifycaptchaParamsModel paramsModel) {
        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    @Override
    public String getFormString() {

        // The params model's override ignores the argument passed here and builds the string from
        // its own fields.
        return paramsModel.GetParamsString(this);
    }

    @Override
    public String getRequestString() {
        return "users/verify_captcha";
    }

    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any failure while reading or parsing the body, not only I/O, reaches the caller
                // through onFailure, wrapped as an IOException when needed.
                try {
                    String retJOSN=response.body().string();
                    VerifycaptchaModelObject object= JSON.parseObject(retJOSN, VerifycaptchaModelObject.class);
                    callback.onResponse(object);
                } catch (Exception e) {
                    callback.onFailure(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });
    }
}
