/*
 * Parameter type for the firmware query; declares nothing beyond BaseParamsModel.
 */
package com.cyvelin.smartegg.firmware_update;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

public class FirmwareUpdateParamsModel extends BaseParamsModel {


}
