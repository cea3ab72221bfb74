/*
 * Reply of remoters/download_by_protocol; remoter_ids arrives as one string.
 */
package com.cyvelin.smartegg.download_by_protocol_and_brand;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class RemoterIdsModeObject  extends SDBaseModel {
    /*
    remoter_ids 	string 	遥控器的id
    */
    public String remoter_ids;
}
