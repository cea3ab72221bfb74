/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: an element of a
 * parsed property list.
 */
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {

    private final PListObjectType type;

    protected PListObject(PListObjectType type) {
        this.type = type;
    }

    public PListObjectType getType() {
        return type;
    }
}
