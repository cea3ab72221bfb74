/*
 * Sends a POST to users/send_captcha with fields from a SendCaptchaParamsModel and hands the
 * parsed reply to an SDCallback. The constructor stores the parameters. getHttpType, getFormBody
 * and getRequestString override base-class hooks for the method, the form body and the path. Send
 * wraps the caller's callback in an OkHttp Callback, where the response body is parsed with
 * fastjson, and then passes it to sendRequest.
 */
package com.cyvelin.smartegg.SendCaptcha;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class SendCaptchaApiService extends ApiService {
    public SendCaptchaParamsModel paramsModel = null;

    public SendCaptchaApiService(SendCaptchaParamsModel paramsModel) {

        this.paramsModel = paramsModel;
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }


    @Override
    public FormBody getFormBody() {

        return super.getFormBody(paramsModel);
    }

    public void Send(final SDCallback callback) {
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                try {
                    String string = response.body().string();
                    SendCaptchaModelObject modeObject = JSON.parseObject(string, SendCaptchaModelObject.class);
                    callback.onResponse(modeObject);

                } catch (Exception e) {
                    // Read or parse errors, including a null body, are wrapped as IOException, so
                    // the caller sees a single onFailure path.
                    callback.onFailure(new IOException(e));
                }
            }
        };
        sendRequest(responseCallback);
    }

    @Override
    public String getRequestString() {
        return "users/send_captcha";
    }
}
