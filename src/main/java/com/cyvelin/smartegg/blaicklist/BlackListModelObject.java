package com.cyvelin.smartegg.blaicklist;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

/**
 * The decoded blacklist: egg serial numbers (sn) and user ids (acc).
 */
public class BlackListModelObject extends SDBaseModel {
    public List<String> sn;
    public List<String> acc;

    public List<String> getSn() {
        return sn;
    }

    public List<String> getAcc() {
        return acc;
    }
}
