package com.cyvelin.smartegg.update_info;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/*
* users/update_info（POST）
返回参数结果：无
* */
public class UpdateInfoModelObject extends SDBaseModel {
    
}
