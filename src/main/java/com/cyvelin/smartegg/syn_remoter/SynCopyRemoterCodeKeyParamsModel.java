/*
 * Serializable holder for one key of a copied remoter, set only through the seven-argument
 * constructor.
 */
package com.cyvelin.smartegg.syn_remoter;

import java.io.Serializable;

public class SynCopyRemoterCodeKeyParamsModel   implements Serializable {

    public String id;

    public String code;

    public String code_order;
    public String code_group;
    public String code_default_icon;
    public String name;
    public String index;

    /**
     * Arguments come as id, name, code, index, code_default_icon, code_order, code_group, which
     * differs from the field order, so match this signature and not the field list.
     */
    public SynCopyRemoterCodeKeyParamsModel(String id, String name, String code,String index,String code_default_icon,String code_order,String code_group)
    {

        this.id = id;
        this.name = name;
        this.code = code;
        this.index = index;
        this.code_default_icon = code_default_icon;
        this.code_order = code_order;
        this.code_group = code_group;

    }
}
