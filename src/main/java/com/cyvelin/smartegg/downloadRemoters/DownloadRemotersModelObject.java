/*
 * Reply of remoters/download; fastjson fills code_bases and rule from matching JSON keys.
 */
package com.cyvelin.smartegg.downloadRemoters;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class DownloadRemotersModelObject extends SDBaseModel {

    public List<RemoterCodeModelObject> code_bases;
    public RemoteRuleModelObject rule;

}
