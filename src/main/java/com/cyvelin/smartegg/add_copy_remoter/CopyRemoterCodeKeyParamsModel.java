/*
 * Describes one key of a copied remote; Gson serializes a list of these into key_data.
 */
package com.cyvelin.smartegg.add_copy_remoter;

import java.io.Serializable;

public class CopyRemoterCodeKeyParamsModel implements Serializable {
    public String name;
    public String id;
    public String code;
    public String index;
    public String code_default_icon;
    public String code_order;
    public String code_group;

    /**
     * The arguments start with id and then name, unlike the field order. Every value is a String,
     * including index and code_order.
     */
    public CopyRemoterCodeKeyParamsModel(String id, String name, String code,
                                         String index, String code_default_icon
            , String code_order, String code_group) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.index = index;
        this.code_default_icon = code_default_icon;
        this.code_order = code_order;
        this.code_group = code_group;
    }
}
