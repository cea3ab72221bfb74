/*
 * Holds the custom remoter block of the sync download reply: an update time and a list of key
 * codes. Gson fills them through the public fields.
 */
package com.cyvelin.smartegg.sync_download;

import java.util.List;

public class CustomUserRemoter {


    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String updated_at;

    public void setData(List<CustomUserRemoterCode> data) {
        this.data = data;
    }

    public List<CustomUserRemoterCode> getData() {

        return data;
    }

    public List<CustomUserRemoterCode> data;


}
