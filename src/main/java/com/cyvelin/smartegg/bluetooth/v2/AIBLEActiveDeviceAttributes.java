/*
 * Stores the attributes of the connected device (address, owner id, versions, serial number,
 * temperatures, RSSI, battery and switches) and reports some changes to the manager's delegate.
 * The battery, RSSI, temperature, serial-number, voice and indicator-light setters post a
 * key/value change to the UI thread through notifyAttributesChanged, while the do* variants only
 * change the field. The platform-version, firmware, authorization and owner setters record read
 * steps in attributeReadState, and isReadyToCheckOwner checks some of those steps. clear prepares
 * the object for the next connection, including the static isNewEgg flag.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import com.cyvelin.smartegg.bluetooth.bluetooth.AIBLEDeviceAttributesState;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Data container for properties of the current connected device.
 */

public class AIBLEActiveDeviceAttributes {

    /**
     * The constructor and clear both restore these two defaults, so they mark RSSI and battery as
     * not yet read.
     */
    private static final int ATT_DEFAULT_RSSI = -100;
    private static final int ATT_DEFAULT_BATTERY = -1;
    /**
     * Static, so one value is shared by every instance and readable without a reference; only
     * setPlatformVersion and clear write it.
     */
    private static boolean isNewEgg = true;

    public static boolean isNewEgg() {
        return isNewEgg;
    }

    private final AIBLEManager m_manager;
    private String m_deviceAddress;
    private String userId;
    private String platformVersion;
    private String firmwareVersion;
    private String firmwareDisplayVersion;
    private String serialNumber;
    public int temperature;
    public int optimalTemperature;

    private int m_rssi;
    private int battery;
    private boolean isPublicDevice;


    private boolean isConnectVoiceOpen;

    private boolean isIndicatorLightOn;

    public String connected_name;

    public int checknum;

    private boolean isBlack;

    /**
     * Each setRssi call appends one value, and within this class only clear empties the queue, so
     * it grows for the whole connection.
     */
    public Queue<Integer> rssiList;

    /**
     * Collects the numbered read steps (1, 2, 4, 16) entered by the setters below.
     */
    private AIBLEDeviceAttributesState attributeReadState;

    AIBLEActiveDeviceAttributes(AIBLEManager manager){
        m_manager = manager;
        m_deviceAddress = "";
        userId = "";
        platformVersion = "";
        firmwareVersion = "";
        firmwareDisplayVersion = "";
        serialNumber = "";
        temperature = 0;
        optimalTemperature = 0;
        m_rssi = ATT_DEFAULT_RSSI;
        battery = ATT_DEFAULT_BATTERY;
        isPublicDevice =false;
        isConnectVoiceOpen = true;
        isIndicatorLightOn = true;
        connected_name = AIBLEConstants.DEVICE_DEFAULT_NAME;
        checknum = 0;
        isBlack = false;
        rssiList = new LinkedList<Integer>();
        attributeReadState = new AIBLEDeviceAttributesState();
    }

    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        // state 2: firmware version read
        attributeReadState.didEnter(2);
        if(version == null) version = "";
        // The stored value has its dots removed, so the early return only fires for dot-free
        // input; "1.2.6" is stored as "126", so passing "1.2.6" again rewrites both fields with
        // the same values.
        if(firmwareVersion.equals(version)) {
            return;
        }
        // The dot-free form is what setIsPublicDevice parses as a number, while the display
        // version keeps the text as received.
        this.firmwareVersion = version.replace(".","");
        this.firmwareDisplayVersion = version;
    }

    public String getFirmwareDisplayVersion() {
        return firmwareDisplayVersion;
    }

    public String getPlatformVersion(){
        return platformVersion;
    }

    public void setPlatformVersion(String version) {
        // state 1: platform version read
        attributeReadState.didEnter(1);
        // Null becomes "" and skips the equality check, so it always overwrites the version and
        // sets isNewEgg to false.
        if(version == null){
            version = "";
        } else {
            if(this.platformVersion.equals(version)) {
                return;
            }
        }

        this.platformVersion = version;

        // Any substring match counts, wherever "2640" appears in the version text.
        if (this.platformVersion.contains("2640")){
            isNewEgg = true;
        }else {
            isNewEgg = false;
        }

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // state 16: owner read
        attributeReadState.didEnter(16);

        if(this.userId.equals(userId)) {
            return;
        }

        this.userId = userId;
    }

    public void setIndicatorLightStatus(boolean isOn) {
        doSetIndicatorLightStatus(isOn);

        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_INDICATOR_LIGHT_STATUS, isOn);
    }

    public void doSetIndicatorLightStatus(boolean isOn){
        isIndicatorLightOn = isOn;
    }

    public boolean isIndicatorLightOn() {
        return isIndicatorLightOn;
    }

    public void setIsPublicDevice(boolean isPublic) {

        // state 4: authorization read
        attributeReadState.didEnter(4);

        // Integer.valueOf needs digits only, and firmwareVersion is already dot-free, so firmware
        // "1.2.6" gives 126, which forces false, while "1.3.0" gives 130 and keeps the caller's
        // value; before any firmware is read the string is empty and the value passes through.
        String tempVersion = firmwareVersion.replace(".","");

        // firmware 1.2.6 and older never reports a public device
        if (tempVersion != null
                && !tempVersion.isEmpty()
                && Integer.valueOf(tempVersion) <= 126 ){
            isPublic = false;
        }

        doSetIsPublicDevice(isPublic);


    }

    public void doSetIsPublicDevice(boolean isPublic) {
        isPublicDevice = isPublic;
    }

    public boolean isPublicDevice() {
        return isPublicDevice;
    }

    public String getDeviceAddress() {
        return m_deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.m_deviceAddress = deviceAddress;
    }

    public boolean isReadyToCheckOwner() {
        // Step 2 (firmware) is not required, so this can be true before setFirmwareVersion has
        // run.
        return attributeReadState.containState(1)
                && attributeReadState.containState(4)
                && attributeReadState.containState(16)
                ;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {

        this.temperature = temperature;
        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_TEMPERATURE, temperature);
    }

    final public int getRssi() {
        return m_rssi;
    }

    final public void setRssi(int rssi) {
        this.m_rssi = rssi;
        rssiList.add(rssi);
        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_RSSI, rssi);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String sn) {
        this.serialNumber = sn;
        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_SERIALNUMBER, sn);
    }

    public boolean isConnectVoiceOpen() {
        return isConnectVoiceOpen;
    }


    public void setConnectVoiceOpen(boolean isOpen) {
        doSetConnectVoiceOpen(isOpen);
        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_CONNECT_VOICE, isOpen);
    }

    public void doSetConnectVoiceOpen(boolean isOpen){
        isConnectVoiceOpen = isOpen;
    }

    public int getOptimalTemperature() {
        return optimalTemperature;
    }

    public void setOptimalTemperature(int optimalTemperature) {
        this.optimalTemperature = optimalTemperature;
        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_OPTIMAL_TEMPERATURE, optimalTemperature);
    }

    /**
     * The delegate is looked up when the runnable runs on the UI thread, so an event posted while
     * the delegate is set is dropped if the delegate is null by then.
     */
    private void notifyAttributesChanged(final String key, final Object value) {
        if (isActiveDeviceReadyForUser()) {
            m_manager.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (m_manager.getManagerDelegate() != null) {
                        m_manager.getManagerDelegate().bleActiveAttributesChanged(key, value);
                    }
                }
            });
        }
    }

    private boolean isActiveDeviceReadyForUser() {
        // With this returning true, every notifying setter posts an event.
        return true;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
        notifyAttributesChanged(AIBLEConstants.DEVICE_ATT_KEY_BATTERY, battery);
    }

    public boolean getBlack(){
        return isBlack;
    }

    public void setBlack(boolean isBlack){
        this.isBlack = isBlack;
    }

    /**
     * temperature, optimalTemperature, connected_name, checknum and isBlack are left unchanged,
     * and no change events are sent.
     */
    public void clear() {

        rssiList.clear();
        isNewEgg = true;
        this.userId = "";
        this.m_deviceAddress = "";
        this.platformVersion = "";
        this.firmwareVersion = "";
        this.firmwareDisplayVersion = "";
        this.serialNumber = "";
        isPublicDevice = false;
        m_rssi = ATT_DEFAULT_RSSI;
        battery = ATT_DEFAULT_BATTERY;
        isConnectVoiceOpen = true;
        isIndicatorLightOn = true;
        // Clearing the recorded steps makes isReadyToCheckOwner false until steps 1, 4 and 16 are
        // entered again.
        attributeReadState.resetTo(0);
    }

    @Override
    public String toString() {
        // Address, battery, display version and the indicator-light flag are not included.
        return " userId:" + userId + " platformVersion:" + platformVersion + " firmwareVersion:" + firmwareVersion + " serialNumber:" + serialNumber + " temperature:" + temperature + " m_rssi:" + m_rssi
                 + " isPublicDevice:" + isPublicDevice + " optimalTemperature:" + optimalTemperature + " isConnectVoiceOpen:" + isConnectVoiceOpen;
    }

}
