/*
 * Brand entry nested in each remoter of the batch reply, with an id and two name fields filled by
 * fastjson.
 */
package com.cyvelin.smartegg.batch_download_remoters;

public class BrandforRemoterModelObject {
    public String id;
    public String name_cn;
    public String name_en;

    public String getId() {
        return id;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }
}
