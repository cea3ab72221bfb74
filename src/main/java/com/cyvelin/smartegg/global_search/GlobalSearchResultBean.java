package com.cyvelin.smartegg.global_search;

/**
 * 全局搜素的返回结果
 * */
public class GlobalSearchResultBean {


    /**
     * cn_short : 冰箱
     * id : 1
     * en_short : Freezer
     */

    public ListBeanShort device_category;
    /**
     * Nested objects: brand uses cn/en keys, while device_category uses cn_short/en_short keys.
     */
    public ListBean brand;
    public String name;
    public long tag_id;
}
