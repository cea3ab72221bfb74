/*
 * Reply wrapper for both remoters/pair and remoters/smart_match; its result list holds the matched
 * entries.
 */
package com.cyvelin.smartegg.pair;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

/**
 * 学习（配对）接口返回数据类
 */

public class PairRemoterModelObject extends SDBaseModel {

    public List<PairModelObject> result;

}
