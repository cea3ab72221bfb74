/*
 * One key of a copied remoter in the sync download reply, filled by Gson and read through getters.
 */
package com.cyvelin.smartegg.sync_download;

public class UserCopyRemoterCodeKeyModelObject {

    public String id;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCode_order() {
        return code_order;
    }

    public String getCode_group() {
        return code_group;
    }

    public String getCode_default_icon() {
        return code_default_icon;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }

    /**
     * code_order, code_group and index are strings, so sorting them as text puts "10" before "9".
     * The same names appear in the upload key model.
     */
    public String code;
    public String code_order;
    public String code_group;
    public String code_default_icon;
    public String name;
    public  String index;
}
