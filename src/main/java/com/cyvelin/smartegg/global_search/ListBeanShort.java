package com.cyvelin.smartegg.global_search;

/**
 * Category entry. The field names must match the cn_short and en_short JSON keys.
 */
public class ListBeanShort {
    /**
     * cn_short : 冰箱
     * id : 1
     * en_short : Freezer
     */

    public String cn_short;
    public long id;
    public String en_short;
}
