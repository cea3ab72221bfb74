package com.cyvelin.smartegg.utils;

import java.io.Serializable;

/**
 * One weekday choice of a timer: its shown name, whether it is picked, and its tag
 * ("1" Monday ... "7" Sunday).
 */
public class WeekInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean select;
    private String tag;

    public WeekInfo(String name, boolean select, String tag) {
        this.name = name;
        this.select = select;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTag() {
        return tag;
    }
}
