/*
 * Posts a third-party login to users/oauth_login with a form built from OauthloginParamsModel,
 * then parses the reply into an OauthloginModelObject carrying an id and a token. sendRequest in
 * the base class runs the call. This class supplies the path, method and body and adapts the
 * OkHttp callback.
 */
package com.cyvelin.smartegg.oauth_login;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class OauthloginApiService extends ApiService {
    public OauthloginParamsModel model=null;
    public OauthloginApiService(OauthloginParamsModel oauthloginParamsModel)
    {
        this.model = oauthloginParamsModel;
    }
    @Override
    public String getRequestString() {

        return "users/oauth_login";
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.HTTP_POST;
    }

    @Override
    public FormBody getFormBody() {
        return super.getFormBody(this.model);
    }

    public void Send(final SDCallback callback){
        sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try
                {
                    // Read and parse failures, including a null body, are wrapped as an
                    // IOException, so onFailure is the single error path.
                    OauthloginModelObject modelObject = JSON.parseObject(response.body().string(), OauthloginModelObject.class);
                    callback.onResponse(modelObject);
                }catch (Exception ex){
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }
}
