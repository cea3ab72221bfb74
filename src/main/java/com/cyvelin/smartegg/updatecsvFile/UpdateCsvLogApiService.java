package com.cyvelin.smartegg.updatecsvFile;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the key-press CSV log as a multipart POST (user_id, token and the file). Blocks until
 * the server answers, so it runs on a worker thread; a failure is only logged.
 */
public class UpdateCsvLogApiService {

    public static void updateFile(File file, String url, String user_id, String token) {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", user_id)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/csv"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            Response response = client.newCall(request).execute();
            Logger.t("sander").d("log_upload " + response.code() + " " + response.body().string());
            response.close();
        } catch (Exception e) {
            Logger.t("sd_error").d("=" + e.toString());
        }
    }
}
