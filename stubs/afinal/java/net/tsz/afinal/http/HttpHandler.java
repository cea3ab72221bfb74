/*
 * A small working stand-in for the afinal library (net.tsz.afinal), written from the project's
 * callers: one download over HttpURLConnection on its own thread into the target file, reporting
 * start, progress (at most once a second, and at the end), success or failure on the main looper.
 * cancel stops the transfer; no callback follows it.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each transfer runs once on a private thread, and `cancel` only sets a flag that `post` checks
 * again on the main looper, so callbacks that were queued before `cancel` are dropped too. Any
 * status of 300 or more fails with that status as `errorNo`. The target `File` is handed to
 * `onSuccess` as `T` through an unchecked cast. A file that is partly written stays on disk after
 * a cancel or an `IOException`.
 */
public class HttpHandler<T> {

    private static final long RATE_MS = 1000;

    private final String url;
    private final String target;
    private final int timeout;
    private final AjaxCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Thread thread;
    private volatile boolean cancelled;

    public HttpHandler(String url, String target, int timeout, AjaxCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.timeout = timeout;
        this.callBack = callBack;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "afinal-download");
    }

    public void start() {
        thread.start();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        if (mayInterruptIfRunning) {
            thread.interrupt();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            final int code = conn.getResponseCode();
            if (code >= 300) {
                final String message = conn.getResponseMessage();
                fail(new IOException("HTTP " + code + " " + message), code, message);
                return;
            }
            final long total = conn.getContentLength();
            final File file = new File(target);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long current = 0;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= RATE_MS) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return;
            }
            loading(total, current);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess((T) file);
                }
            });
        } catch (IOException e) {
            fail(e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current);
            }
        });
    }

    private void fail(final Throwable t, final int errorNo, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    /** Runs r on the main looper unless the transfer was cancelled by then. */
    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
