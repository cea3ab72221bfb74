/*
 * Bit set recording which device attributes have been read, starting with no bits set; each read
 * flag is a separate bit.
 */
package com.cyvelin.smartegg.bluetooth.bluetooth;

public class AIBLEDeviceAttributesState extends AIBLEBitState {
    /**
     * Zero, so containState on this value is always false.
     */
    public static final int ATT_DEVICE_ATTRIBUTE_IDLE = 0x00;
    public static final int ATT_PLATFORM_VERSION_READ_BIT = 0b01;
    public static final int ATT_FIRMWARE_VERSION_READ_BIT = 0b01 << 1;
    public static final int ATT_PUBLIC_FLAG_READ_BIT = 0b01 << 2;
    public static final int ATT_USER_ID_READ_BIT = 0b01 << 4;

    public AIBLEDeviceAttributesState() {
        super(ATT_DEVICE_ATTRIBUTE_IDLE);
    }
}
