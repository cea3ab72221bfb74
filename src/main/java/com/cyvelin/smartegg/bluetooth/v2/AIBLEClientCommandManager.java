/*
 * Sends Bluetooth LE commands to the active peripheral and turns its replies into cached device
 * attributes or user callbacks. Each command method builds its request bytes with
 * commandDataProcessor, attaches an AIBLECommandResponseCallback, and hands both to
 * writeCharacteristic, userWriteCharacteristic or readCharacteristic, which queue the request
 * through m_manager.enqueue; a refused enqueue calls the callback's onFailed at once. Most replies
 * are checked by their first three bytes (type, result, selector) before anything is stored.
 * beginInitialTask pulls the platform version, picks the data processor to match, then pulls
 * firmware version, public flag and user id; beginDeviceReadTask queues the routine reads and
 * pushes. Results for caller-facing commands are mostly posted through m_manager.runOnUIThread.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.text.TextUtils;
import android.util.Log;

import com.cyvelin.smartegg.bluetooth.callback.AIBLEManagerDelegate;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * Client side commands, send commands to peripheral and handle the response callback.
 *
 * Uses {@link AIBLEClientCommandDataProcessor} or {@link AIBLELowClientCommandDataProcessor}
 * (chosen by the peripheral platform version) to build command data and process peripheral data.
 *
 * See {@link AIBLEManager}
 */
public class AIBLEClientCommandManager {
    /**
     * Tag used on every Logger.t and Log.d call in this class, so all command and reply dumps can
     * be filtered together.
     */
    public static final String TAG = "AIBLEManager";

    /**
     * Owning manager, used for the active device, the attribute cache from
     * getActiveDeviceAttributes, the request queue, UI-thread posting, the delegate and forced
     * reconnects. It is passed in once and never replaced.
     */
    private final AIBLEManager m_manager;
    /**
     * Builds every request payload and parses some replies. It is not final because
     * beginInitialTask may replace it with the low-protocol processor; since that processor is
     * stored in a field of this type, it must be a subclass of AIBLEClientCommandDataProcessor.
     * Each command reads the field when it is called, so a command built before the swap uses the
     * earlier processor.
     */
    private AIBLEClientCommandDataProcessor commandDataProcessor;

    /**
     * Starts with the new-protocol processor, so the first platform-version pull is always encoded
     * by it, whatever the peripheral turns out to be.
     */
    public AIBLEClientCommandManager(AIBLEManager aiBleManager) {
        this.m_manager = aiBleManager;
        this.commandDataProcessor = new AIBLEClientCommandDataProcessor();
    }

    /**
     * Writes the temperature request to characteristic fff4 and caches the parsed value. The hex
     * dump in onSuccess appends two uppercase digits per byte, so a reply of bytes 0x03 and 0x1A
     * logs as "031A".
     */
    private void pullDeviceTemperature() {
                writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullTemperatureData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        // Parsing is left entirely to the current processor; a null result means
                        // the reply could not be read as a temperature.
                        Integer temperature = commandDataProcessor.processTemperatureData(response);
                        Logger.t(TAG).d("pullDeviceTemperature| data:" + valueInHex.toString()
                                + " | temperature:" + temperature);

                        // A null temperature routes to onFailed, which is empty here, so the
                        // cached temperature simply keeps its previous value.
                        if(temperature != null) {
                            m_manager.getActiveDeviceAttributes().setTemperature(temperature);
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }
    /**
     * Sends the given user id to the peripheral and, only when the processor accepts the reply,
     * copies the same id into the attribute cache. The cached id is the argument, not a value read
     * back from the reply.
     */
    public void pushUserId(final String userId) {
        byte[] dataBytes = commandDataProcessor.pushUserIdData(userId);
        AIBLECommandResponseCallback callback = new AIBLECommandResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                StringBuilder valueInHex = new StringBuilder(response.length);
                for (byte byteChar : response) {
                    valueInHex.append(String.format("%02X", byteChar));
                }
                Logger.t(TAG).d("[pushUserId]| data:" + valueInHex.toString());

                // The processor decides success from the raw reply; a false result goes to the
                // empty onFailed, leaving the cached id unchanged.
                boolean success = commandDataProcessor.processPushedUserIdData(response);
                if (success) {
                    m_manager.getActiveDeviceAttributes().setUserId(userId);
                } else {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
            }
        };
        // The request bytes are dumped before queuing, so the log shows them even when enqueue
        // refuses the request.
        AIBLETools.printCharData(TAG, "write user id:", dataBytes);
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", dataBytes, callback);
    }

    /**
     * Reads the user id stored on the peripheral and uses it to decide whether the connection may
     * be used. Unlike the other pulls, every failure path here ends in
     * forceStopActiveDeviceAndReAutoConnect, including a refused enqueue, because
     * writeCharacteristic calls onFailed synchronously in that case.
     */
    private void pullUserId() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullUserIdData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullUserId]| data:" + valueInHex.toString());
                        // A null id from the processor means the reply could not be parsed, which
                        // is handled as a failure below.
                        String userId = commandDataProcessor.processPulledUserIdData(response);
                        Logger.t(TAG).d("[pullUserId]| userId:" + userId);

                        if (userId != null) {
                            AIBLEActiveDeviceAttributes deviceAttributes
                                    = m_manager.getActiveDeviceAttributes();
                            deviceAttributes.setUserId(userId);
                            // The id is stored first, then isReadyToCheckOwner is asked, so its
                            // answer includes the id just set. When it reports false, the code
                            // logs a warning and drops the connection through onFailed.
                            if(deviceAttributes.isReadyToCheckOwner()) {
                                if(m_manager.getManagerDelegate() != null
                                        && m_manager.getManagerDelegate().canDeviceBeControlled(
                                        deviceAttributes.getDeviceAddress(),
                                        deviceAttributes.getUserId(),
                                        deviceAttributes.isPublicDevice())) {
                                    // This is reached only when the delegate allows control of
                                    // this address, user id and public flag. When it refuses, or
                                    // no delegate is set, nothing else happens and the connection
                                    // stays up without this notification.
                                    m_manager.getActiveDevice().onBusinessLogicConnected();
                                }
                            } else {
                                Logger.t(TAG).w("[pullUserId] Already user id but some thing wrong read other fields");
                                onFailed();
                            }
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Logger.t(TAG).w("[pullUserId] onFailed");
                        // Stops the active device and restarts auto-connect, so a peripheral whose
                        // user id cannot be read is not kept connected.
                        m_manager.forceStopActiveDeviceAndReAutoConnect();
                    }
                });
    }

    /**
     * Reads the serial number on fff4 and caches it when the processor returns non-null; a null
     * result reaches the empty onFailed and changes nothing.
     */
    private void pullDeviceSerialNumber() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullSerialNumberData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        String serialNumber = commandDataProcessor.processPulledSerialNumberData(response);
                        Logger.t(TAG).d("[pullDeviceSerialNumber]| data:" + valueInHex.toString() + " | serialNumber:" + serialNumber);
                        if(serialNumber != null) {
                            m_manager.getActiveDeviceAttributes().setSerialNumber(serialNumber);
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Asks the peripheral to turn the indicator light on or off, and updates the cache with the
     * requested value only for a matching acknowledgement.
     */
    public void pushIndicatorLightStatus(final boolean open) {
        byte[] dataBytes = commandDataProcessor.pushIndicatorLightStatus(open);
        AIBLECommandResponseCallback callback = new AIBLECommandResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                StringBuilder valueInHex = new StringBuilder(response.length);
                for (byte byteChar : response) {
                    valueInHex.append(String.format("%02X", byteChar));
                }
                Logger.t(TAG).d("[pushIndicatorLightStatus]| data:" + valueInHex.toString());

                // Reply layout shared by most commands here: byte 0 is the command type, byte 1
                // the result code, byte 2 a selector that either echoes the command or names an
                // error location.
                int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                int result = AIBLETools.getUIntValue(response, 1, 1);
                int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                // The cache is updated only for type 3, result 1 and byte 2 equal to 4 or 5. For
                // example, reply 03 01 04 stores the requested state; 03 02 04 or any other shape
                // changes nothing and does not call onFailed.
                if (cmdType == 3 && result == 1 && (errorLocationOrCmd == 4 || errorLocationOrCmd == 5)) {
                    Logger.t(TAG).d("IndicatorLightStatus| false:" + valueInHex.toString());
                    m_manager.getActiveDeviceAttributes().doSetIndicatorLightStatus(open);
                }
            }

            @Override
            public void onFailed() {

            }
        };
        AIBLETools.printCharData(TAG, "write IndicatorLight Status:", dataBytes);
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", dataBytes, callback);
    }

    /**
     * Reads the indicator light state back from the peripheral and caches it as a boolean.
     */
    private void pullIndicatorLightStatus() {
        byte[] dataBytes = commandDataProcessor.pullIndicatorLightStatus();
        AIBLECommandResponseCallback callback = new AIBLECommandResponseCallback() {
            @Override
            public void onSuccess(byte[] response) {
                StringBuilder valueInHex = new StringBuilder(response.length);
                for (byte byteChar : response) {
                    valueInHex.append(String.format("%02X", byteChar));
                }
                Logger.t(TAG).d("[pullPublicFlag]| data:" + valueInHex.toString());

                int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                int result = AIBLETools.getUIntValue(response, 1, 1);
                int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);

                // Only a type 3 reply with byte 2 equal to 27 is used; anything else is dropped
                // without calling onFailed. Within a match, any result other than 1 stores false
                // rather than leaving the cache as it was.
                if (cmdType == 3 && errorLocationOrCmd == 27) {
                    boolean light = false;
                    if (result == 1) {
                        // With result 1 the light counts as on only when the processor's parsed
                        // value is exactly 1; 0 or any other number stores false.
                        light = commandDataProcessor.processPulledIndicatorLightStatusData(response) == 1;
                    }
                    m_manager.getActiveDeviceAttributes().setIndicatorLightStatus(light);
                }
            }

            @Override
            public void onFailed() {

            }
        };
        AIBLETools.printCharData(TAG, "write IndicatorLight Status:", dataBytes);
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", dataBytes, callback);
    }

    /**
     * Reads the public flag and caches it, with a fallback for peripherals that reject the
     * command.
     */
    private void pullPublicFlag() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullPublicFlagData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullPublicFlag]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);

                        // Type 3 with byte 2 equal to 43 is the direct answer; result 1 lets the
                        // processor decide, and any other result stores false.
                        if (cmdType == 3 && errorLocationOrCmd == 43) {
                            boolean isPublicDevice = false;
                            if (result == 1) {
                                isPublicDevice =
                                        commandDataProcessor.processPulledPublicFlagData(response)
                                                == 1;
                            }
                            m_manager.getActiveDeviceAttributes().setIsPublicDevice(isPublicDevice);
                        } else if(cmdType == 3 && result == 6){
                            Logger.t(TAG).d("[low api]pullPublicFlag | PublicFlag默认设置为false");
                            m_manager.getActiveDeviceAttributes().setIsPublicDevice(false);
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Writes the public flag and reports the outcome to userCallback. Both onResult calls here run
     * on the thread that delivers the reply or on the caller's thread, not through runOnUIThread.
     */
    public void pushPublicFlag(final boolean flag, final AIBLEUserCallback userCallback) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pushPublicFlagData(flag),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushPublicFlag]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        // The cache changes only when the peripheral reports result 1. A matching
                        // reply with another result leaves the cache and reports false.
                        if (cmdType == 3 && errorLocationOrCmd == 42) {
                            if (result == 1) {
                                m_manager.getActiveDeviceAttributes().doSetIsPublicDevice(flag);
                            }
                            if (userCallback != null) {
                                userCallback.onResult(result == 1, null);
                            }
                        } else {
                            onFailed();
                        }



                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            userCallback.onResult(false, null);
                        }
                    }
                });
    }

    /**
     * Sends the power-saving setting on fff4. No cache is updated on any path, so the only visible
     * effect of the reply is the log line.
     */
    public void pushSavePowerInterval(boolean isOn) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pushSavePowerIntervalData(isOn),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushSavePowerInterval]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        // A reply whose type is not 3 or whose byte 2 is not 9 goes to onFailed,
                        // which is empty; the result byte is not checked.
                        if (cmdType != 3 || errorLocationOrCmd != 9) {
                            onFailed();
                        }



                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Turns the connect sound on or off and caches the requested value once the peripheral
     * acknowledges it.
     */
    public void pushSoundStatus(final boolean isOn) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pushSoundStatusData(isOn),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushSoundStatus]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        // Type 3 with byte 2 equal to 44 is the acknowledgement; only result 1
                        // writes isOn into the cache, while other results leave it unchanged
                        // without calling onFailed.
                        if (cmdType == 3 && errorLocationOrCmd == 44) {
                            if (result == 1) {
                                m_manager.getActiveDeviceAttributes().doSetConnectVoiceOpen(isOn);
                            }
                        } else {
                            onFailed();
                        }



                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Pulls the peripheral platform version, stores it, and tells userCallback whether the
     * peripheral uses the new protocol. beginInitialTask depends on this callback reaching
     * onResult only on success, always with the RESULT_KEY_OP_FIRMWARE_PLATFORM_IS_NEW entry
     * present.
     */
    private void pullPlatformVersion(final AIBLEUserCallback userCallback) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullPlatformVersionData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullPlatformVersion] | data:" + valueInHex.toString());

                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        //get platform version.
                        if (cmdType == 3 && errorLocationOrCmd == 38) {
                            // Only result 1 is parsed; any other result for a version reply is a
                            // failure and leads to a reconnect.
                            if(result == 1) {
                                String platformVersion =
                                        commandDataProcessor.processPulledPlatformVersionData(
                                                response);
                                Logger.t(TAG).d("pullPlatformVersion | platformVersion:" + platformVersion);
                                m_manager.getActiveDeviceAttributes().setPlatformVersion(platformVersion);

                                //check peripheral api is old & continue to other tasks
                                if (userCallback != null) {
                                    // The flag comes from the static
                                    // AIBLEActiveDeviceAttributes.isNewEgg(), read after
                                    // setPlatformVersion has stored the new value. onResult is
                                    // called directly, not through runOnUIThread.
                                    HashMap<String, Object> resultDataMap = new HashMap<>();
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_PLATFORM_IS_NEW,
                                            AIBLEActiveDeviceAttributes.isNewEgg());
                                    userCallback.onResult(true, resultDataMap);
                                }
                            } else {
                                onFailed();
                            }

                        } else if (cmdType == 3 && result == 6) {
                            //peripheral is old and does not support platform version, treat platform version as null
                            Logger.t(TAG).d("[low api]pullPlatformVersion | platformVersion:");
                            // Storing null, rather than leaving the earlier value, marks this
                            // connection as one whose peripheral has no platform version. The flag
                            // below is fixed at false instead of being read from isNewEgg.
                            m_manager.getActiveDeviceAttributes().setPlatformVersion(null);

                            //check peripheral api is old & continue to other tasks
                            if (userCallback != null) {
                                HashMap<String, Object> resultDataMap = new HashMap<>();
                                resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_PLATFORM_IS_NEW,
                                        false);
                                userCallback.onResult(true, resultDataMap);
                            }
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Any reply that matches neither branch above, or a version reply with a
                        // result other than 1, is routed here from onSuccess, so a malformed
                        // answer is handled like a transport failure: the active device is
                        // stopped and auto-connect is restarted.
                        m_manager.forceStopActiveDeviceAndReAutoConnect();
                    }
                });
    }

    /**
     * Pulls the firmware version and caches it. An older peripheral that rejects the command gets
     * an empty string instead.
     */
    private void pullFirmwareVersion() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullFirmwareVersionData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullFirmwareVersion]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        // Type 3 with byte 2 equal to 36 is the answer. With result 1 and a
                        // non-null parse, the version is stored; a null parse or another result
                        // leaves the cache as it was without calling onFailed.
                        if (cmdType == 3 && errorLocationOrCmd == 36) {
                            if (result == 1) {
                                String firmwareVersion = commandDataProcessor.processPulledFirmwareVersionData(response);
                                if (firmwareVersion != null) {
                                    m_manager.getActiveDeviceAttributes().setFirmwareVersion(firmwareVersion);
                                }
                            }
                        } else if (cmdType == 3 && result == 6) {
                            //peripheral is old not support firmware version, treat firmware version is "",
                            Logger.t(TAG).d("[low api]pullFirmwareVersion | FirmwareVersion:");
                            // Unlike the platform version, which is cleared to null, an
                            // unsupported firmware version is stored as an empty string.
                            m_manager.getActiveDeviceAttributes().setFirmwareVersion("");
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Reads whether the connect sound is enabled and caches it as a boolean.
     */
    private void pullConnectVoiceStatus() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff4-0000-1000-8000-00805f9b34fb", commandDataProcessor.pullConnectVoiceStatusData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullConnectVoiceStatus]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        // Type 3 with byte 2 equal to 45 is the answer; result 1 with a parsed
                        // value of exactly 1 stores true, and every other result stores false.
                        if (cmdType == 3 && errorLocationOrCmd == 45) {
                            boolean isConnectVoiceSet = false;
                            if (result == 1) {
                                isConnectVoiceSet =
                                        commandDataProcessor.processPulledConnectVoiceStatusData(response)
                                                == 1;
                            }
                            m_manager.getActiveDeviceAttributes().setConnectVoiceOpen(isConnectVoiceSet);
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Writes the processor's clear-user-data payload to characteristic fff6. Both callbacks are
     * empty, so neither the reply nor a refused enqueue has any effect here.
     */
    public void clearUserData() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.clearUserDataData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Reads the optimal temperature over fff6, a different characteristic from the one used for
     * most settings, and caches the parsed value.
     */
    private void pullDeviceOptimalTemperature() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullOptimalTemperatureData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullDeviceOptimalTemperature]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                        // This characteristic answers with type 5, not 3, and byte 2 equal to 5
                        // selects this value. A result byte other than 1 leaves the cache
                        // unchanged without calling onFailed.
                        if (cmdType == 5 && errorLocationOrCmd == 5) {
                            int isCommandSucceeded = AIBLETools.getUIntValue(response, 1, 1);
                            if (isCommandSucceeded == 1) {
                                int optimalTemperature =
                                        commandDataProcessor.processPulledOptimalTemperatureData(response);
                                m_manager.getActiveDeviceAttributes()
                                        .setOptimalTemperature(optimalTemperature);
                            }
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Writes a new optimal temperature on fff6 and caches the same argument once the peripheral
     * accepts it.
     */
    public void pushDeviceOptimalTemperature(final int optimalTemperature) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pushOptimalTemperatureData(optimalTemperature),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushDeviceOptimalTemperature]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);

                        // Only the type byte is matched here; byte 2 is read but not compared. So
                        // any type 4 reply with result 1 caches the value that was sent, not a
                        // value read from the reply.
                        if (cmdType == 4) {
                            int isCommandSucceeded = AIBLETools.getUIntValue(response, 1, 1);
                            if (isCommandSucceeded == 1) {
                                m_manager.getActiveDeviceAttributes()
                                        .setOptimalTemperature(optimalTemperature);
                            }
                        } else {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Uploads a named infrared code on characteristic fff7 and reports through userCallback,
     * posted with runOnUIThread. With a null userCallback the reply is logged but not parsed, and
     * onFailed does nothing.
     */
    public void pushRedCode(final String redCodeName, final String redCodeValue, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff7-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pushRedCodeData(redCodeName, redCodeValue),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushRedCode]| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            // A type 6 reply always yields onResult(true, map); the peripheral's
                            // verdict is in RESULT_KEY_OP_STATUS instead. For example, 06 01 gives
                            // status true and 06 02 gives status false, both with success true.
                            if (cmdType == 6) {
                                final HashMap<String,Object> resultDataMap = new HashMap<>();
                                if (result == 1) {
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, true);
                                } else {
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, false);
                                }
                                // Because the map is filled before posting and not changed
                                // afterwards, the Runnable can read it later on the UI thread.
                                m_manager.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userCallback.onResult(true, resultDataMap);
                                    }
                                });
                            } else {
                                onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Runs one infrared code through characteristic fff9. Replies are matched on type 8 and
     * reported the same way as pushRedCode: success true with the peripheral's verdict under
     * RESULT_KEY_OP_STATUS, or false with a null map. The hex dump goes to Log.d rather than
     * Logger.
     */
    public void runRedCode(final String redCodeName, String redCodeValue, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff9-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRunRedCodeData(redCodeName, redCodeValue),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Log.d(TAG, "[runRedCode]| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            // Any type other than 8 is a failure, and userCallback receives
                            // onResult(false, null) on the UI thread.
                            if (cmdType == 8) {
                                final HashMap<String,Object> resultDataMap = new HashMap<>();
                                if (result == 1) {
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, true);
                                } else {
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, false);
                                }
                                m_manager.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userCallback.onResult(true, resultDataMap);
                                    }
                                });
                            } else {
                                onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Starts repeating an infrared code at redCodeInterval through fff9; the reply handling
     * matches runRedCode, including type 8.
     */
    public void runRedCodeContinues(final String redCodeName, final String redCodeValue, final int redCodeInterval, final AIBLEUserCallback userCallback) {
        // Input check before anything is queued. A null name, the literal text "null" or a null
        // value ends the call with onResult(false, null), called directly rather than posted to
        // the UI thread; an empty value still passes.
        if (redCodeName == null || redCodeName.equals("null") || redCodeValue == null) {
            if (userCallback != null) {
                userCallback.onResult(false, null);
            }
            return;
        }
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff9-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.runRedCodeContinuesData(redCodeName, redCodeValue, redCodeInterval),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[runRedCodeContinues]| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            if (cmdType == 8) {
                                final HashMap<String,Object> resultDataMap = new HashMap<>();
                                if (result == 1) {
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, true);
                                } else {
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, false);
                                }
                                m_manager.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userCallback.onResult(true, resultDataMap);
                                    }
                                });
                            } else {
                                onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sends the stop payload for repeated infrared codes on fff9. The reply is only logged, and a
     * refused enqueue is silent.
     */
    public void stopRunRedCodeContinues() {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff9-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.stopRunRedCodeContinuesData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[stopRunRedCodeContinues]| data:" + valueInHex.toString());
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * Puts the peripheral into infrared learning mode, passing maxWaitSeconds to the processor.
     * Any reply counts as success: onResult(true, emptyMap) is called directly without inspecting
     * the bytes, and only a transport failure or a refused enqueue reports false.
     */
    public void beginIrLearn(int maxWaitSeconds, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullBeginIrLearnData(maxWaitSeconds),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[beginIrLearn]data:" + valueInHex.toString());
                        if (userCallback != null) {
                            HashMap<String,Object> dataMap = new HashMap<>();
                            userCallback.onResult(true, dataMap);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            userCallback.onResult(false, null);
                        }
                    }
                });
    }

    /**
     * Sends the processor's cancel-learning payload on fff6. The reply is only logged, and a
     * refused enqueue is silent.
     */
    public void cancelIrLearn() {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullCancelIrLearnData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[cancelIrLearn]data:" + valueInHex.toString());
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * Fetches a learned infrared code and returns its id, check byte and code text to userCallback
     * on the UI thread. The reply's layout depends on which protocol the peripheral uses.
     */
    public void requestLearnedCode(final int codeId, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRequestLearnedCodeData(codeId),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        int irCodeId = codeId;
                        int codeIdcrc = -1;
                        String irCode = null;
                        // New protocol: bytes 0-1 hold the code id, byte 2 the check value, and
                        // the code text starts at byte 3. Otherwise the whole reply is the code
                        // text, the id echoes the requested codeId, and the check value stays -1,
                        // which callers can use to tell the two layouts apart.
                        if(AIBLEActiveDeviceAttributes.isNewEgg()) {
                            irCodeId =
                                    AIBLETools.getUIntValue(response, 0, 2);
                            codeIdcrc =
                                    AIBLETools.getUIntValue(response, 2, 1);
                            irCode =
                                    AIBLETools.getStringValue(response, 3);
                        } else {
                            irCode = AIBLETools.getStringValue(response, 0);
                        }
                        Logger.t(TAG).d("[requestLearnedCode] | irCodeId:" + irCodeId + " | codeIdcrc:" + codeIdcrc
                                + " | irCode:" + irCode);
                        if (userCallback != null) {
                            final HashMap<String, Object> resultDataMap = new HashMap<>();
                            resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_ID, irCodeId);
                            resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE_CRC, codeIdcrc);
                            resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_LEARNED_IR_CODE, irCode);
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(true, resultDataMap);
                                }
                            });
                        }

                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sends the delete payload for the given code id on characteristic fff8. Only the hex dump is
     * logged; no caller is notified of the result.
     */
    public void deleteRedCode(final int redCodeId) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff8-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullDeleteRedCodeData(redCodeId),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {

                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        // Uses the same id, check byte and text layout that requestLearnedCode
                        // applies to new-protocol peripherals.
                        int irkeyCodeId =
                                AIBLETools.getUIntValue(response, 0, 2);
                        int codeIdcrc =
                                AIBLETools.getUIntValue(response, 2, 1);


                        String irCode =
                                AIBLETools.getStringValue(response, 3);
                        Logger.t(TAG).d("[deleteRedCode]data:" + valueInHex.toString());
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }

    /**
     * Reads, rather than writes, characteristic 2a19 of service 180f, the standard Bluetooth
     * battery level. The value is cached as it arrives.
     */
    public void pullBattery() {
        readCharacteristic("0000180f-0000-1000-8000-00805f9b34fb",
                "00002a19-0000-1000-8000-00805f9b34fb",
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        // Battery level is the single unsigned byte at offset 0, so the cached
                        // value lies between 0 and 255.
                        int battery = AIBLETools.getUIntValue(response, 0, 1);
                        Logger.t(TAG).d("pullBattery: battery:" + battery);
                        m_manager.getActiveDeviceAttributes().setBattery(battery);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /*
    Reset task for first connection.
     */
    public void beginInitialTask() {
        // The platform version is pulled first, using whatever processor is current (the
        // new-protocol one after construction), because the answer decides which processor builds
        // every later command. The follow-up pulls are issued only from inside this callback,
        // after the processor swap, so their request bytes come from the chosen processor. This
        // callback runs only on the two success paths of pullPlatformVersion. A reply with type 3
        // and byte 2 equal to 38 but a result other than 1 goes to onFailed, which reconnects.
        pullPlatformVersion(new AIBLEUserCallback() {
            @Override
            public void onResult(boolean success, HashMap resultDataMap) {
                //set supported command data processor based on the platform version
                boolean isNewEggOrShark = (boolean) resultDataMap
                        .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_PLATFORM_IS_NEW);
                // The cast unboxes the map entry, which pullPlatformVersion always sets on both
                // paths that reach onResult. The exact-class checks keep the current processor
                // when it already matches, so repeated connections do not replace it; for the new
                // protocol they also replace a subclass instance such as the low-protocol
                // processor.
                if(isNewEggOrShark) {
                    if (!commandDataProcessor.getClass().equals(
                            AIBLEClientCommandDataProcessor.class)) {
                        commandDataProcessor = new AIBLEClientCommandDataProcessor();
                    }
                } else {
                    if (!commandDataProcessor.getClass().equals(
                            AIBLELowClientCommandDataProcessor.class)) {
                        commandDataProcessor = new AIBLELowClientCommandDataProcessor();
                    }
                }

                // These three pulls are queued in this order and only after the processor choice
                // above, so their payloads use the protocol the peripheral reported. pullUserId is
                // the one that can force a reconnect.
                pullFirmwareVersion();
                pullPublicFlag();
                pullUserId();
            }
        });
    }

    /*
    Device read task for every connection that app side need data from peripheral.
     */
    public void beginDeviceReadTask() {
        // Queues the routine reads and pushes one after another without waiting on each other;
        // each one updates the attribute cache from its own callback as its reply arrives. Each
        // call reads the processor at call time, so the peripheral time push and the light
        // commands also use the processor chosen in beginInitialTask.
        pullDeviceSerialNumber();
        pullDeviceTemperature();
        pullBattery();
        pullConnectVoiceStatus();
        pullDeviceOptimalTemperature();
        pushPeripheralTime();
        // The light is switched on before its state is read back, so the later pull reports the
        // state after the push.
        pushIndicatorLightStatus(true);
        pullIndicatorLightStatus();
        // Delegate work runs after the built-in requests have been queued, not after their replies
        // arrive.
        AIBLEManagerDelegate delegate = m_manager.getManagerDelegate();
        if(delegate != null) {
            delegate.extraDeviceTaskAfterConnected();
        }
    }
    //Write Characteristic======================================================================================
    public boolean userWriteCharacteristic(String service, String characteristic, byte[] data,
                                       AIBLECommandResponseCallback callback) {

        // Concatenating the byte array logs its object form, not its contents; the hex dumps in
        // the callbacks show the actual reply bytes.
        Log.d(TAG, "[client manager userWriteCharacteristic]:" + "service:"
                + service + "| char:" + characteristic + " | " + data);

        // Every request is bound to whatever getActiveDevice returns at this moment, so a command
        // queued during a reconnect targets the device active at the time of queuing.
        AIBLERequest request = AIBLERequest.newWriteRequest(
                m_manager.getActiveDevice(), service, characteristic, data);
        request.callback = callback;
        // Marks the request as a user command; this is the only difference from
        // writeCharacteristic, and how the queue treats the flag is decided inside the manager.
        request.userCommand = true;
        boolean enqueued = m_manager.enqueue(request);
        // When enqueue refuses the request, onFailed runs synchronously on the caller's thread
        // before this method returns false, so callers of the public commands may see their
        // failure callback before the command call itself returns.
        if(!enqueued) {
            if(callback != null) {
                callback.onFailed();
            }
        }
        return enqueued;
    }


    /**
     * Shared tail of writeCharacteristic: queues the request and, when refused, calls the callback
     * already attached to it. The callback must be attached before this call, or a refusal would
     * go unreported.
     */
    private boolean doEnqueueRequest(AIBLERequest request) {
        boolean enqueued = m_manager.enqueue(request);
        if(!enqueued) {
            if(request.callback != null) {
                request.callback.onFailed();
            }
        }
        return enqueued;
    }

    /**
     * Queues an internal write without the user-command flag; the settings and attribute pulls
     * above use this path.
     */
    public boolean writeCharacteristic(String service, String characteristic, byte[] data,
                                        AIBLECommandResponseCallback callback) {
        Logger.t(TAG).d("[client manager writeCharacteristic]:" + service
                        + "|" + characteristic + " | " + data);
        AIBLERequest request = AIBLERequest.newWriteRequest(
                m_manager.getActiveDevice(), service, characteristic, data);
        request.callback = callback;

        // Returns whether the request was accepted into the queue, not whether the peripheral
        // answered or succeeded.
        return doEnqueueRequest(request);
    }


    //Read Characteristic======================================================================================
    public boolean readCharacteristic(String service, String characteristic,
                                       AIBLECommandResponseCallback callback) {

        Logger.t(TAG).d("[client manager readCharacteristic]:" + service
                + "|" + characteristic);
        // A read request carries no payload; the characteristic's value itself comes back as the
        // response passed to onSuccess.
        AIBLERequest request = AIBLERequest.newReadRequest(
                m_manager.getActiveDevice(),
                service, characteristic);
        request.callback = callback;
        // Same refusal handling as the write paths: onFailed runs at once and false is returned.
        boolean enqueued = m_manager.enqueue(request);
        if(!enqueued) {
            if(callback != null) {
                callback.onFailed();
            }
        }
        return enqueued;
    }

    /**
     * Writes the processor's time payload to characteristic fff5. Both callbacks are empty, so the
     * reply, a transport failure and a refused enqueue all pass without effect.
     */
    public void pushPeripheralTime() {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff5-0000-1000-8000-00805f9b34fb", commandDataProcessor.pushPeripheralTimeData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Asks how many days of temperature records the peripheral holds and returns the count to
     * userCallback on the UI thread.
     */
    public void pullTemperatureRecordDays(final AIBLEUserCallback userCallback) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullTemperatureRecordDays(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullTemperatureRecordDays]| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            int errorLocationOrCmd = AIBLETools.getUIntValue(response, 2, 1);
                            // Type 5 with byte 2 equal to 16 is the answer. With result 1, the
                            // one-byte count at offset 3 is posted; any other result posts
                            // nothing, so the caller receives no onResult at all in that case.
                            if (cmdType == 5 && errorLocationOrCmd == 16) {
                                if (result == 1) {
                                    int days = AIBLETools.getUIntValue(response, 3, 1);
                                    final HashMap<String, Object> resultDataMap = new HashMap<>();
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_TEMP_RECORD_DAYS, days);
                                    m_manager.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userCallback.onResult(true, resultDataMap);
                                        }
                                    });
                                }
                            } else {
                                onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {

                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Requests one block of recorded temperatures by subIndex. Any non-empty reply is handed to
     * userCallback unparsed under RESULT_KEY_OP_RECORD_TEMPERATURE, so decoding is left to the
     * caller; an empty reply posts nothing.
     */
    public void pullRecordTemperature(final int subIndex, final AIBLEUserCallback userCallback) {
        writeCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRecordTemperatureData(subIndex),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pullRecordTemperature]| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            if (response != null && response.length > 0) {
                                final HashMap<String, Object> resultDataMap = new HashMap<>();
                                resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_RECORD_TEMPERATURE, response);
                                m_manager.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userCallback.onResult(true, resultDataMap);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailed() {

                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Uploads a named scene on characteristic fffa. Any reply is reported as success, with status
     * stored as the integer 1 rather than a boolean as in the other commands.
     */
    public void pushScene(final String dataName, final String sceneValue, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fffa-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pushSceneData(dataName, sceneValue),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushScene]| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            final HashMap<String,Object> resultDataMap = new HashMap<>();
                            // onFailed below is empty, so with a transport failure or a refused
                            // enqueue the caller receives no onResult at all.
                            resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, 1);
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(true, resultDataMap);
                                }
                            });
                        }

                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Sends the delete payload for the named scene on characteristic fffb; the three header bytes
     * are read, but the outcome is only logged.
     */
    public void deleteScene(String dataName) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fffb-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullDeleteSceneData(dataName),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[deleteScene]| data:" + valueInHex.toString());
                        int cmdId = AIBLETools.getUIntValue(response, 0, 1);
                        int cmdStatus = AIBLETools.getUIntValue(response, 1, 1);
                        int errorId = AIBLETools.getUIntValue(response, 2, 1);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Triggers a stored scene on characteristic fffc and reports through userCallback on the UI
     * thread.
     */
    public void runScene(final String dataName, final String sceneValue, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fffc-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRunSceneData(dataName, sceneValue),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[runScene]| data:" + valueInHex.toString());
                        if(userCallback != null) {
                            int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            int errorId = AIBLETools.getUIntValue(response, 2, 1);
                            if (cmdType == 12) {
                                final HashMap<String, Object> resultDataMap = new HashMap<>();
                                boolean isSuccess = false;
                                // A type 12 reply with result 1 or 16 counts as success, and any
                                // other result counts as failure; either way the map is empty. For
                                // example, 0C 10 gives true and 0C 02 gives false. Only a non-12
                                // type goes through onFailed, which passes a null map.
                                if (result == 1 || result == 16) {
                                    isSuccess = true;
                                }
                                final boolean finalResult = isSuccess;

                                m_manager.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userCallback.onResult(finalResult, resultDataMap);
                                    }
                                });
                            } else {
                                onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {

                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Stores a timer on characteristic fffd. The reply's header bytes are read, but the outcome is
     * only logged, and there is no callback to report it.
     */
    public void pushTimer(final String timerName, final String timerPeriod,
                          final String timerTime, final String timerDay, String value) {
        // A missing time, day or name silently drops the command with nothing queued; timerPeriod
        // and value are passed on even when empty.
        if (TextUtils.isEmpty(timerTime) || TextUtils.isEmpty(timerDay) || TextUtils.isEmpty(timerName)) {
            return;
        }
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fffd-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullPushTimerData(timerName, timerPeriod, timerTime, timerDay, value),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[pushTimer]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int result = AIBLETools.getUIntValue(response, 1, 1);
                        int errorId = AIBLETools.getUIntValue(response, 2, 1);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Sends the delete payload for the named timer on characteristic fffe; an empty or null name
     * returns without sending anything.
     */
    public void deleteTimer(String timerName) {
        if (TextUtils.isEmpty(timerName)) {
            return;
        }
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fffe-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullDeleteTimerData(timerName),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("deleteTimer| data:" + valueInHex.toString());
                        int cmdId = AIBLETools.getUIntValue(response, 0, 1);
                        int cmdStatus = AIBLETools.getUIntValue(response, 1, 1);
                        int errorId = AIBLETools.getUIntValue(response, 2, 1);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Triggers a timer action on characteristic ffff, with timerOp passed to the processor, and
     * reports like runRedCode, only for reply type 15.
     */
    public void runTimer(final String timerName, final String timerTime,
                         final String timerValue, final boolean timerOp, final AIBLEUserCallback userCallback) {
        // An empty value or name returns without sending and without calling userCallback;
        // timerTime is not checked here.
        if (TextUtils.isEmpty(timerValue) || TextUtils.isEmpty(timerName)) {
            return;
        }
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000ffff-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRunTimerData(timerName, timerTime, timerValue, timerOp),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[runTimer]| data:" + valueInHex.toString());
                        if(userCallback != null) {
                            int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            // A type 15 reply gives onResult(true, map) with the verdict under
                            // RESULT_KEY_OP_STATUS; for example 0F 01 gives status true. Any other
                            // type reaches onFailed and a null map.
                            if (cmdType == 15) {
                                final HashMap<String, Object> resultDataMap = new HashMap<>();
                                if (result == 1) {
                                    resultDataMap.put(
                                                    AIBLEConstants.RESULT_KEY_OP_STATUS, true);
                                } else {
                                    resultDataMap.put(
                                                    AIBLEConstants.RESULT_KEY_OP_STATUS, false);
                                }
                                m_manager.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userCallback.onResult(true, resultDataMap);
                                    }
                                });
                            } else {
                                onFailed();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {

                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sends one payload on fff6 to clear stored infrared codes, scenes and timers together; no
     * caller is told the outcome.
     */
    public void cleanRedCodeSceneAndTimer() {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullCleanRedCodeSceneAndTimerData(),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("[cleanRedCodeSceneAndTimer]| data:" + valueInHex.toString());
                        int cmdType = AIBLETools.getUIntValue(response, 0, 1);
                        int cmdStatus = AIBLETools.getUIntValue(response, 1, 1);
                        int errorId = AIBLETools.getUIntValue(response, 2, 1);

                        // Type 3 with byte 2 equal to 1 is the expected acknowledgement; anything
                        // else reaches the empty onFailed, and the status byte is never compared.
                        if (cmdType != 3 || errorId != 1) {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Asks the peripheral about a firmware upgrade for the given series, hardware and record
     * length, and returns the upgrade fields to userCallback on the UI thread.
     */
    public void requestFirmwareUpgrade(final int eggSeries, final int eggHardware, final int recordLength, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRequestHardwareUpdateData(eggSeries, eggHardware, recordLength),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("requestHardwareUpdate| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdId = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            int errorId = AIBLETools.getUIntValue(response, 2, 1);
                            // Type 5 with byte 2 equal to 19 is the answer, and only result 1 is
                            // parsed; any other type, selector or result reports onResult(false,
                            // null).
                            if (cmdId == 5 && errorId == 19) {
                                if (result == 1) {
                                    // After the three header bytes come three two-byte fields at
                                    // offsets 3, 5 and 7, then a one-byte state at offset 9, so a
                                    // full reply needs at least 10 bytes.
                                    int upgradeCrc = AIBLETools.getUIntValue(response, 3, 2);
                                    int upgradeVersion = AIBLETools.getUIntValue(response, 5, 2);
                                    int upgradeRecLength = AIBLETools.getUIntValue(response, 7, 2);
                                    int updateState = AIBLETools.getUIntValue(response, 9, 1);
                                    final HashMap<String, Object> resultDataMap = new HashMap<>();
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_CRC, upgradeCrc);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_VERSION, upgradeVersion);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH, upgradeRecLength);
                                    // The updated flag is true only when the state byte equals 90
                                    // exactly; every other state value reports false.
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_UPDATED, updateState == 90);
                                    m_manager.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userCallback.onResult(true, resultDataMap);
                                        }
                                    });
                                } else {
                                    onFailed();
                                }
                            } else {
                                onFailed();
                            }
                        }

                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Sends the processor's restart payload with the given delay on fff6. Any reply counts as
     * success with status 1; only a transport failure or a refused enqueue reports false.
     */
    public void restartDeviceForUpgrade(final int delay, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullRestartHardwareData(delay),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("restartDeviceForUpgrade| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            final HashMap<String,Object> resultDataMap = new HashMap<>();
                            resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_STATUS, 1);
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(true, resultDataMap);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Reads the upgrade information for the given hardware version; parsing and results match
     * requestFirmwareUpgrade except that byte 2 must equal 21.
     */
    public void pullUpgradeFirmwareInfo(final int eggHardwareVersion, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff6-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pullUpgradeFirmwareInfoData(eggHardwareVersion),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("pullUpgradeFirmwareInfo | data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdId = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            int errorId = AIBLETools.getUIntValue(response, 2, 1);
                            // Same layout as requestFirmwareUpgrade: fields at offsets 3, 5 and 7
                            // of two bytes each, then the state byte at 9, which must equal 90 for
                            // the updated flag.
                            if (cmdId == 5 && errorId == 21) {
                                if (result == 1) {
                                    int upgradeCrc = AIBLETools.getUIntValue(response, 3, 2);
                                    int upgradeVersion = AIBLETools.getUIntValue(response, 5, 2);
                                    int upgradeRecLength = AIBLETools.getUIntValue(response, 7, 2);
                                    int updateState = AIBLETools.getUIntValue(response, 9, 1);
                                    final HashMap<String, Object> resultDataMap = new HashMap<>();
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_CRC, upgradeCrc);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_VERSION, upgradeVersion);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH, upgradeRecLength);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_UPDATED, updateState == 90);
                                    m_manager.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userCallback.onResult(true, resultDataMap);
                                        }
                                    });
                                } else {
                                    onFailed();
                                }
                            } else {
                                onFailed();
                            }
                        }

                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }

                    }
                });
    }

    public void pushUserNameAndPassWord() {
    }

    /**
     * Writes a block of upgrade data to characteristic fff3 and reports the peripheral's upgrade
     * state back through userCallback on the UI thread.
     */
    public void pushFirmwareUpgradeInfo(final int eggHardwareVersion, final byte[] firmwareUpgradeInfoData, final AIBLEUserCallback userCallback) {
        userWriteCharacteristic("0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff3-0000-1000-8000-00805f9b34fb",
                commandDataProcessor.pushFirmwareUpgradeInfoData(eggHardwareVersion, firmwareUpgradeInfoData),
                new AIBLECommandResponseCallback() {
                    @Override
                    public void onSuccess(byte[] response) {
                        StringBuilder valueInHex = new StringBuilder(response.length);
                        for (byte byteChar : response) {
                            valueInHex.append(String.format("%02X", byteChar));
                        }
                        Logger.t(TAG).d("pushFirmwareUpgradeInfo| data:" + valueInHex.toString());
                        if (userCallback != null) {
                            int cmdId = AIBLETools.getUIntValue(response, 0, 1);
                            int result = AIBLETools.getUIntValue(response, 1, 1);
                            // This reply has no selector byte: type 2 is at offset 0 and the
                            // result at 1. Only result 1 is parsed; anything else reports
                            // onResult(false, null).
                            if (cmdId == 2) {
                                if (result == 1) {
                                    // Because there is no selector byte, every field sits one byte
                                    // earlier than in requestFirmwareUpgrade: offsets 2, 4 and 6
                                    // for the two-byte values and 8 for the state, where 90 again
                                    // sets the updated flag.
                                    int upgradeCrc = AIBLETools.getUIntValue(response, 2, 2);
                                    int upgradeVersion = AIBLETools.getUIntValue(response, 4, 2);
                                    int upgradeRecLength = AIBLETools.getUIntValue(response, 6, 2);
                                    int updateState = AIBLETools.getUIntValue(response, 8, 1);
                                    final HashMap<String, Object> resultDataMap = new HashMap<>();
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_CRC, upgradeCrc);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_VERSION, upgradeVersion);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH, upgradeRecLength);
                                    resultDataMap.put(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_UPDATED, updateState == 90);
                                    m_manager.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            userCallback.onResult(true, resultDataMap);
                                        }
                                    });
                                } else {
                                    onFailed();
                                }
                            } else {
                                onFailed();
                            }
                        }

                    }

                    @Override
                    public void onFailed() {
                        if (userCallback != null) {
                            m_manager.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    userCallback.onResult(false, null);
                                }
                            });
                        }

                    }
                });
    }


}
