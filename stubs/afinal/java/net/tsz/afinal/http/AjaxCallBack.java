/*
 * A small working stand-in for the afinal library (net.tsz.afinal), written from the project's
 * callers: the callbacks of a transfer, all called on the main looper.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count is the total length (-1 when unknown), current the bytes received so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for an HTTP error, 0 otherwise. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
