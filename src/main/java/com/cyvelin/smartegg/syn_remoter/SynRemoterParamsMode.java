/*
 * One user remoter entry for the upload. It is queued through
 * SynAllRemoterParamsModel.addSynRemoter and written by Gson into that model's data string.
 */
package com.cyvelin.smartegg.syn_remoter;

public class SynRemoterParamsMode {
    public String id;

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemoter_id() {
        return remoter_id;
    }

    public void setRemoter_id(String remoter_id) {
        this.remoter_id = remoter_id;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public String getUsed_code_base_ids() {
        return used_code_base_ids;
    }

    public void setUsed_code_base_ids(String used_code_base_ids) {
        this.used_code_base_ids = used_code_base_ids;
    }

    /**
     * Gson reads these fields directly rather than the getters, so their names are the JSON keys
     * the server receives. Renaming one, such as used_code_base_ids, changes the upload.
     */
    public String remoter_id;
    public String name;
    public String icon_color;
    public String used_code_base_ids;

    /**
     * Values may be null; by default Gson leaves null fields out of the JSON entirely.
     */
    public SynRemoterParamsMode(String id, String remoter_id, String name, String icon_color,String used_code_base_ids)
    {

        this.id = id;
        this.remoter_id = remoter_id;
        this.name = name;
        this.icon_color = icon_color;
        this.used_code_base_ids = used_code_base_ids;
    }
}
