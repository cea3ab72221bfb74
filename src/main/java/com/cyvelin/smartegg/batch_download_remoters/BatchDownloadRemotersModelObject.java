/*
 * Fastjson target for the batch-download reply, holding the returned remoter list.
 */
package com.cyvelin.smartegg.batch_download_remoters;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class BatchDownloadRemotersModelObject extends SDBaseModel {
    public List<RemoterModelObject> remoters;
}
