/*
 * Package-private failure hook; netWorkFailFinish does nothing until a subclass overrides it.
 */
package com.cyvelin.smartegg.httptool;

abstract class SDNetFaileCallBack {

     public void netWorkFailFinish(){

     }

}
