package com.cyvelin.smartegg.httptool;

/**
 * Progress of a file download started by AicoHttpTool.
 */
public interface FileCallBack {
    void onSuccess(String t);

    void onLoading(long total, long current);

    void onFailure(String strMsg);
}
