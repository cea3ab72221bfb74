package com.cyvelin.smartegg.downloadRemoters;

/*
* 遥控规则表
* ir_header	STRING	这条规则对应的红外头码
* data	STRING	这条规则对应的遥控数据
* */
public class RemoteRuleModelObject {
    /**
     * Field names must match the JSON keys, since fastjson binds by name.
     */
    public String data;
    public String ir_header;
}
