/*
 * Package-private success hook; netWorkFinish ignores the model unless a subclass overrides it.
 */
package com.cyvelin.smartegg.httptool;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

abstract class SDNetSuccessCallBack {

     public void netWorkFinish(SDBaseModel model){

     }

}
