/*
 * A small working stand-in for the afinal library (net.tsz.afinal), written from the project's
 * callers: FinalHttp starts a file download (HttpHandler) with a configurable timeout.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    private int timeout = 10 * 1000;

    /** Connect and read timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Downloads url into the file at target on a worker thread; callbacks come on the main looper. */
    public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, timeout, callBack);
        handler.start();
        return handler;
    }
}
