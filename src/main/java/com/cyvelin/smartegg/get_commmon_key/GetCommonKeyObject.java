/*
 * Common key reply: a list of KeyObject entries on top of SDBaseModel.
 */
package com.cyvelin.smartegg.get_commmon_key;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class GetCommonKeyObject extends SDBaseModel {

    public List<KeyObject> key_attrs;
}
