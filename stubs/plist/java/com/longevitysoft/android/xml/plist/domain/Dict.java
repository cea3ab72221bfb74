/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: a <dict> element, its
 * keys in document order.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> configMap;

    public Dict(Map<java.lang.String, PListObject> configMap) {
        super(PListObjectType.DICT);
        this.configMap = configMap;
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }
}
