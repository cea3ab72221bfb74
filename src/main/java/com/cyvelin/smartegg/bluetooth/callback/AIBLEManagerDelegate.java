/*
 * Callback interface for the BLE manager: nine void notification methods, several taking a device
 * address, plus query methods returning a boolean, a list, or one device given a list of scanned
 * devices.
 */
package com.cyvelin.smartegg.bluetooth.callback;

import com.cyvelin.smartegg.bluetooth.v2.AIBLEScanManager;

import java.util.List;

public interface AIBLEManagerDelegate {
    boolean beforeBeginToScan();

    void bleManagerBeginToScan();

    void bleManagerBeginToConnect(String address);

    void bleManagerConnectedToDevice(String address);

    void bleManagerDisconnectedToDevice(String address);

    boolean canDeviceBeControlled(String address, String name, boolean isReconnect);

    void bleIsNotOpen();

    void bleIsOpen();

    void bleIsNotSupported();

    void locationPermissionIsDisabledForBLE();

    List extraDeviceTaskAfterConnected();

    AIBLEScanManager.AIBLEScanDevice autoConnectedDevice(List<AIBLEScanManager.AIBLEScanDevice> devices);

    List<String> myAutoConnectedDevices();

    void bleActiveAttributesChanged(String address, Object attribute);
}
