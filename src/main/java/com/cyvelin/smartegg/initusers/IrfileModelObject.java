/*
 * The nested ir_file reply object; fastjson fills url and latest_ver as strings.
 */
package com.cyvelin.smartegg.initusers;

public class IrfileModelObject {
    /**
     * url : 红外数据文件地址
     * latest_ver : 123456
     */

    public String url;
    public String latest_ver;
}
