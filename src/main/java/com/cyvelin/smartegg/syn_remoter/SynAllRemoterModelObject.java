/*
 * Reply model for the sync upload: the server's revision plus per-item results for user remoters
 * and copied remoters, parsed by fastjson.
 */
package com.cyvelin.smartegg.syn_remoter;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class SynAllRemoterModelObject extends SDBaseModel {

    public String revision;
    public List<SynUserRemotersModelObject> user_remoters;
    public List<SynUserCopyRemotersModelObject> user_copy_remoter;


}
