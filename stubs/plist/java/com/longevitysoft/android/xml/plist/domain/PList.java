/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: a parsed property
 * list.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PList {

    private final PListObject rootElement;

    public PList(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    public PListObject getRootElement() {
        return rootElement;
    }
}
