/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: a <real> element.
 */
package com.longevitysoft.android.xml.plist.domain;

public class Real extends PListObject {

    private final float value;

    public Real(float value) {
        super(PListObjectType.REAL);
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
