/*
 * A small working stand-in for the longevitysoft Android plist library
 * (com.longevitysoft.android.xml.plist), written from the project's callers: the kinds of element
 * a parsed list holds.
 */
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
    ARRAY, DICT, STRING, REAL
}
