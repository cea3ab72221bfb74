/*
 * Fetches a blacklist with an HTTP GET to the URL given at construction, decodes the response body
 * from Base64, reads it as UTF-8 JSON into a BlackListModelObject and passes it to an SDCallback.
 * send wraps the caller's SDCallback in an OkHttp Callback and hands it to sendRequest, which
 * enqueues the call, so results arrive asynchronously on OkHttp's threads.
 */
package com.cyvelin.smartegg.blaicklist;

import android.util.Base64;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BlackListApiService extends ApiService {

  private String request_url;

  private OkHttpClient mOkHttpClient;

  public BlackListApiService(String request_url) {

    this.request_url = request_url;
    mOkHttpClient = new OkHttpClient.Builder()
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .build();
  }

  public void send(final SDCallback callback) {
    sendRequest(new Callback() {

      @Override
      public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          // Any exception from reading the body, Base64 decoding or JSON parsing is caught below
          // and only printed, so in those cases the SDCallback receives neither onResponse nor
          // onFailure.
          String response_base64 = response.body().string();
          BlackListModelObject res = JSON
              .parseObject(new String(Base64.decode(response_base64, Base64.NO_WRAP), "utf-8")
                  , BlackListModelObject.class);
          callback.onResponse(res);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void sendRequest(Callback callback) {
    Request request = new Request.Builder()
        .url(this.request_url)
        .get()
        .build();
    Logger.t("sander").d("url = " + request_url);
    mOkHttpClient.newCall(request).enqueue(callback);
  }
}
