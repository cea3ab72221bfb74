/*
 * Posts the parameters to "users/file_checklist" and parses the JSON reply into a
 * FileCheckListModelObject that holds file and icon locations. The caller constructs the service
 * with a FileCheckListParamsModel and then calls send. Parsed results and errors both arrive
 * through the SDCallback.
 */
package com.cyvelin.smartegg.file_checklist;

import android.util.Log;

import com.cyvelin.smartegg.api.ApiService;
import com.cyvelin.smartegg.api.SDCallback;
import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class FileCheckListApiService extends ApiService {

    public FileCheckListParamsModel paramsModel = null;

    public FileCheckListApiService(FileCheckListParamsModel paramsModel) {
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


    /**
     * Unlike the other services in this package set, this method is named send in lower case;
     * network errors from OkHttp go to the callback unchanged.
     */
    public void send(SDCallback callback) {
        super.sendRequest(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On a failed read or parse, the error is logged and passed to onFailure.
                try {
                    final FileCheckListModelObject obj =
                            JSON.parseObject(response.body().string(), FileCheckListModelObject.class);
                    callback.onResponse(obj);
                } catch (Exception ex) {
                    // The empty-string prefix keeps the log call from getting null when the
                    // exception has no message; the log tag is the literal "ex".
                    Log.e("ex", ""+ex.getMessage());
                    callback.onFailure(new IOException(ex));
                }
            }
        });
    }

    @Override
    public String getRequestString() {
        return "users/file_checklist";
    }
}
