/*
 * Base for request classes. A subclass overrides getHttpType, getRequestString and either
 * getFormBody/getFormString or getRequestBody. sendRequest or sendRequestBody reads those hooks,
 * builds an OkHttp request against the base path from HttpUrl and enqueues it with the caller's
 * callback. The defaults describe a GET with an empty path, no query string and no body.
 * getInstance lazily creates one shared plain instance, which suits getCategory because that
 * method ignores the hooks.
 */
package com.cyvelin.smartegg.api;

import com.cyvelin.smartegg.apimodel.BaseParams;
import com.cyvelin.smartegg.apimodel.BaseParamsModel;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiService {

    static final String TAG = "ApiService";

    static public int currentErrorCode = 0;
    static private ApiService instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    static public ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    public enum HttpType {
        HTTP_GET,
        HTTP_POST,
    }

    /**
     * Each ApiService object builds its own client: reads and connects time out after 30 seconds,
     * writes after 20.
     */
    OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    public HttpType getHttpType() {
        return HttpType.HTTP_GET;
    }

    public String getFormString() {
        return "";
    }
    public FormBody getFormBody() {
        return null;
    }
    /**
     * Adds every BaseParams entry as a urlencoded name/value pair in list order; an empty list
     * gives an empty body.
     */
    public FormBody getFormBody(BaseParamsModel baseParamsModel) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        List<BaseParams> paramsList = baseParamsModel.GetParamsList();
        for (int i=0; i<paramsList.size(); i++) {
            BaseParams params = paramsList.get(i);

            bodyBuilder.add(params.getName(), params.getValues());
        }

        return bodyBuilder.build();
    }
    public RequestBody getRequestBody() {
        return null;
    }
    public String getRequestString() {
        return "";
    }
    protected void sendRequest(Callback callback) {
        Request request = null;
        // The subclass's relative path gets the base path chosen by HttpUrl; for example
        // users/add_timer becomes the current base followed by users/add_timer.
        String requestString = HttpUrl.SpliceRequestString(getRequestString());

        // Only GET and POST are handled: a GET appends getFormString after a question mark, and a
        // POST takes its body from getFormBody, so a POST subclass must override getFormBody to
        // return a body.
        if (getHttpType() == HttpType.HTTP_GET) {
            String formString = getFormString();
            if (formString != "") {
                requestString += "?" + formString;
            }
            request = new Request.Builder()
                    .url(requestString)
                    .get()
                    .build();

        } else if (getHttpType() == HttpType.HTTP_POST){
            request = new Request.Builder()
                    .url(requestString)
                    .post(getFormBody())
                    .build();
        }
        Logger.t("sander").d( "url = " + requestString);
        // enqueue runs the call asynchronously, so the callback runs on an OkHttp worker thread
        // rather than on the caller's thread.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Works like sendRequest, except that a POST takes its body from getRequestBody, for
     * subclasses that send a body other than a form.
     */
    protected void sendRequestBody(Callback callback) {
        Request request = null;
        String requestString = HttpUrl.SpliceRequestString(getRequestString());

        if (getHttpType() == HttpType.HTTP_GET) {
            String formString = getFormString();
            if (formString != "") {
                requestString += "?" + formString;
            }
            request = new Request.Builder()
                    .url(requestString)
                    .get()
                    .build();

        } else if (getHttpType() == HttpType.HTTP_POST){
            request = new Request.Builder()
                    .url(requestString)
                    .post(getRequestBody())
                    .build();
        }
        Logger.t("sander").d( "url = " + requestString);
        mOkHttpClient.newCall(request).enqueue(callback);
    }


    /**
     * Builds the category URL directly, appends the two values as-is as query parameters, and
     * sends a GET, since GET is Request.Builder's default; no subclass hook is consulted.
     */
    public void getCategory(String latestTimestamp, String nation, Callback callback) {
        String requestString = HttpUrl.getCategoryUrl();

        requestString += "?latest_timestamp=" + latestTimestamp + "&nation=" + nation;

        Request request = new Request.Builder()
                .url(requestString)
                .build();

        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
