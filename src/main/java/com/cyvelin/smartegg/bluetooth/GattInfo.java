package com.cyvelin.smartegg.bluetooth;

import java.util.UUID;

/**
 * GATT identifiers of the old stack.
 */
public class GattInfo {

    /** The Client Characteristic Configuration descriptor that turns notifications on. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
