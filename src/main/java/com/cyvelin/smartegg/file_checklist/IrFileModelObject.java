/*
 * Nested part of the file-checklist reply carrying a latest version string and a URL; both stay
 * null when the reply omits them.
 */
package com.cyvelin.smartegg.file_checklist;

public class IrFileModelObject {

    private String latest_ver;

    private String url;

    public String getLatest_ver() {
        return latest_ver;
    }

    public void setLatest_ver(String latest_ver) {
        this.latest_ver = latest_ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
