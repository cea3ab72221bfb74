/*
 * Walks a list of icon names on a background thread and turns each into an ak_-prefixed .png file
 * name. It looks for each file first in the app assets, then among downloaded files, and otherwise
 * asks ImageLoader to fetch it from the web. Before starting, it posts message code 21 to the
 * supplied handler. No result is returned, and the post-execute and cancel hooks do nothing.
 */
package com.cyvelin.smartegg.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.cyvelin.smartegg.utils.ImageLoader;

import java.util.List;

public class CheckIconTask extends AsyncTask<String, Integer, String> {

    Context mContext;
    List<String> files;
    Handler mHandler;

    public CheckIconTask(Context context, List<String> files, Handler handler) {
        mContext = context;
        this.files = files;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        mHandler.sendEmptyMessage(21);

    }

    @Override
    protected String doInBackground(String... params) {
        for (String fileName : files) {
            try {
                // Example: "fan" becomes "ak_fan.png", while "ak_tv.png" is left unchanged.
                if (fileName.endsWith("png")) {
                } else {
                    fileName += ".png";
                }
                if (!fileName.startsWith("ak_")) {
                    fileName = "ak_" + fileName;
                }

                Bitmap bm = ImageLoader.loadIconfromAsset(mContext, fileName);
                if (bm == null) {
                    bm = ImageLoader.loadIconFromDownload(mContext, fileName);
                }
                if (bm == null) {
                    //download from net
                    ImageLoader.loadIconfromWeb(mContext, fileName);
                }
            }catch (Exception e) {
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onCancelled() {

    }
}
