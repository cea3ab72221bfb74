/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: a <string> element.
 */
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {

    private final java.lang.String value;

    public String(java.lang.String value) {
        super(PListObjectType.STRING);
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }
}
