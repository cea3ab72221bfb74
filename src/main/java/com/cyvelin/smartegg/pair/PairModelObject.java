/*
 * Holds one entry of the pairing result list: names, icon, id lists and counts as server strings,
 * an IR code string, and an integer id that can also be set locally. Instances are Serializable
 * with a fixed version id and can be copied with clone.
 */
package com.cyvelin.smartegg.pair;

import java.io.Serializable;

/**
 * 学习（配对）接口返回数据模型
 *
 */
public class PairModelObject implements Serializable, Cloneable {

    private static final long serialVersionUID = -4958637633740951538L;

    public String icon;
    public String remoter_ids;
    public String code_base_ids;
    public String protocol_ids;
    public String counts;
    public String name_cn;
    public String name_en;

    public String getCounts() {
        return counts;
    }

    public String getIr_code() {
        return ir_code;
    }

    /**
     * Starts as the empty string rather than null, unlike the other string fields, so getIr_code
     * returns "" when nothing assigns it.
     */
    public String ir_code = "";

    public String getCode_base_ids() {
        return code_base_ids;
    }

    public String getProtocol_ids() {
        return protocol_ids;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }

    public String getIcon() {
        return icon;
    }

    public String getRemoter_ids() {
        return remoter_ids;
    }
    private int egg_code_id;
    public int getEgg_code_id() {
        return egg_code_id;
    }

    public void setEgg_code_id(int egg_code_id) {
        this.egg_code_id = egg_code_id;
    }

    @Override
    public Object clone() {
        PairModelObject o = null;
        try
        {
            // Copies field by field. Every field is a String or an int, so the copy shares no
            // mutable state with the original. If the exception below were thrown, clone would
            // return null.
            o = (PairModelObject)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return o;
    }
}
