/*
 * Holds one palette key: its id, the name_cn and name_en names, the icon and the group and order
 * ints. group is the only field that also has a setter.
 */
package com.cyvelin.smartegg.get_commmon_key;

/**
 * One key of the users/get_common_key palette.
 */
public class KeyObject {
    public Long id;
    public String name_cn;
    public String name_en;
    public String icon;
    public int group;
    public int order;

    public Long getId() {
        return id;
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

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getOrder() {
        return order;
    }
}
