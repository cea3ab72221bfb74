/*
 * Init reply; need_sync defaults to false and ir_file to null when the JSON omits them.
 */
package com.cyvelin.smartegg.initusers;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * 用户初始化返回数据
 */

public class UserinitModelObject extends SDBaseModel {

    public boolean need_sync;
    public String language_file;

    public IrfileModelObject ir_file;


}
