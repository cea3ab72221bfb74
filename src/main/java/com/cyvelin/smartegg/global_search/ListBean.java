package com.cyvelin.smartegg.global_search;

/**
 * Brand entry from the global search. cn and en hold its name in each language.
 */
public class ListBean {
    /**
     * cn : 伊莱克斯
     * id : 1
     * en : Electrolux
     */

    public String cn;
    public long id;
    public String en;
}
