/*
 * Bridge to native code that turns a byte array and a mask into a ProtocolInfo.
 */
package com.cyvelin.smartegg.ndk;

public class NdkUtils {

    static {
        System.loadLibrary("NdkIdParser");
    }

    public static native ProtocolInfo getProtocol(byte[] business_data,int mask);
}
