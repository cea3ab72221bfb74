/*
 * Requests the user's sync data as a form POST to users/sync_download and passes the result to an
 * SDCallback. The raw reply is logged in full under the apiservice tag before Gson parses it into
 * SyncDownloadModelObject. Transport failures reach onFailure unchanged, while any exception from
 * reading, parsing or the callback's own onResponse is wrapped in a new IOException.
 */
package com.cyvelin.smartegg.sync_download;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class SyncDownloadApiService extends ApiService {


    public SyncDownloadParamsModel paramsModel = null;

    public SyncDownloadApiService(SyncDownloadParamsModel paramsModel) {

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
        sendRequest(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //这里一定要调用callback.onFailure()
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {

                    String jsonStr = response.body().string();
                    Logger.t("apiservice").d(jsonStr);

                    // Parsing uses Gson here rather than fastjson, so Gson's mapping rules apply;
                    // for example, primitive long fields in CustomUserRemoterCode reject
                    // non-numeric text.
                    SyncDownloadModelObject result = new Gson().fromJson(jsonStr,SyncDownloadModelObject.class);




                    callback.onResponse(result);


                } catch (Exception e) {
                    callback.onFailure(new IOException(e));
                }

            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/sync_download";
    }
}
