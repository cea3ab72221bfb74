package com.cyvelin.smartegg.downloadRemoters;

/*
* code_bases	ARRAY<MAP>	遥控代码表列表，具体结构如下：
* send_method	STRING	发送方法
* code_order	STRING	代码顺序, 按钮顺序
* icon	STRING	按钮图标
* name_cn	STRING	中文名称
* code_group	STRING	代码组，分组名
* id	STRING	遥控代码表的Id
* name_en	STRING	英文名称
* ir_code	STRING	代码库
* */
public class RemoterCodeModelObject {
    /**
     * One entry of code_bases. Every value, including id and code_order, arrives as a string, so
     * numeric ordering needs parsing first.
     */
    public String code_group;
    public String code_order;
    public String icon;
    public String id;
    public String ir_code;
    public String name_cn;
    public String name_en;
    public String send_method;

    public String getIr_code() {
        return ir_code;
    }

    public String getIcon() {
        return icon;
    }

    public String getCode_group() {
        return code_group;
    }

    public String getCode_order() {
        return code_order;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }

    public String getId() {
        return id;
    }

    public String getSend_method() {
        return send_method;
    }
}
