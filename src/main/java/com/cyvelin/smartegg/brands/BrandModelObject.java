package com.cyvelin.smartegg.brands;

/**
 * One brand of a brands reply. is_hot is "true" or "false"; nations is a comma list of calling
 * codes.
 */
public class BrandModelObject {
    public String id;
    public String name_cn;
    public String name_en;
    public String is_hot;
    public String nations;

    public String getId() {
        return id;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public String getNations() {
        return nations;
    }
}
