/*
 * Search reply holding the matched remoters and a count kept as a string.
 */
package com.cyvelin.smartegg.search_remoters;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

/**
 * 搜索遥控器接口返回数据
 *
 */
public class SearchRemotersModelObject extends SDBaseModel {
    public List<RemoterTagModelObject> result;
    public String count;


}
