package com.cyvelin.smartegg.utils;

/**
 * A device's address and name with the colour its temperature line is drawn in.
 */
public class MacInfo {

    private String mac;
    private String name;
    private int color;

    public MacInfo(String mac, String name, int color) {
        this.mac = mac;
        this.name = name;
        this.color = color;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
