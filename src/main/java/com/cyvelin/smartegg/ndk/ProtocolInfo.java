package com.cyvelin.smartegg.ndk;

/**
 * What NdkUtils.getProtocol recognised in an IR code: the protocol's name, empty when none
 * matched.
 */
public class ProtocolInfo {

    private String name;

    public ProtocolInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
