/*
 * Holds the brands response, which fastjson fills from the JSON body through these setters: a list
 * of brand entries and the server time as text.
 */
package com.cyvelin.smartegg.brands;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class BrandsModelObject  extends SDBaseModel {
    private List<BrandModelObject> brands;

    private String server_time;

    public List<BrandModelObject> getBrands() {
        return brands;
    }

    public void setBrands(List<BrandModelObject> brands) {
        this.brands = brands;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }
}
