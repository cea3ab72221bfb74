/*
 * Search reply; fastjson fills result with GlobalSearchResultBean entries, or leaves it null when
 * the key is absent.
 */
package com.cyvelin.smartegg.global_search;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

/**
 * Aico 全局搜索  返回结果
 * */
public class GlobalSearchModelObject extends SDBaseModel {


    public List<GlobalSearchResultBean> result;

}
