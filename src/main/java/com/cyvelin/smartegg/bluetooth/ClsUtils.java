package com.cyvelin.smartegg.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing calls made by reflection.
 */
public class ClsUtils {

    /**
     * Confirms a pairing request of the device without asking the user.
     */
    public static boolean BtSetPairingConfirmation(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method method = btClass.getMethod("setPairingConfirmation", boolean.class);
        return (Boolean) method.invoke(device, true);
    }
}
