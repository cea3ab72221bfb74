/*
 * Drives a firmware upload to the active BLE device in 18-byte chunks, as a process-wide
 * singleton. A downloaded image is compared with the device's firmware version. If the image is
 * newer, the device serial is written into it and the device is asked which version and how many
 * bytes it already holds. Each device reply carries a received length, and the next chunk is taken
 * from that offset, so an upload resumes where the device stopped. Progress goes out as a
 * broadcast, and the caller's handler gets 3202 once the image is fetched and 3201 on completion.
 */
package com.cyvelin.smartegg.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEManager;

import java.util.HashMap;

public class FirmwareUpdateService
{

    private Context mContext;

    /**
     * Caller-supplied handler that receives the 3202 and 3201 messages. It is set only on the
     * first GetFirmwareService call.
     */
    Handler hardwareupdateHander = null;

    /**
     * Target image version. Parsed version strings replace it, and it is compared with the
     * device's version and sent with the upgrade request.
     */
    public int hardwaredVersion = 103;

    /**
     * Fraction from 0 to 1 of the image the device has confirmed; for example, 72 of 100 bytes
     * gives 0.72.
     */
    private float percentageOfUpdateHaredwareData = 0;
    /**
     * Message codes matched against msg.what in FHandler. Only 050114 and 050414 trigger any work
     * there.
     */
    public static final int PeripheralCallBack050115 = 50115;

    public static final int PeripheralCallBack050114 = 50114;

    public static final int PeripheralCallBack050113 = 50113;

    public static final int PeripheralCallBack0201 = 20100;

    public static final int PeripheralCallBack050414 = 50414;

    /**
     * Selects the image: 1 uses appBinData with app_bin_hardwareDatalength and 2 uses stackBinData
     * with chocken_ben_hardwareDataLength. Every step of the chunk loop reads it, so change it
     * only before an upload begins.
     */
    private int hardwaredupdataModel = 1;

    public float getPercentageOfUpdateHaredwareData()
    {
        return percentageOfUpdateHaredwareData;
    }

    public void setPercentageOfUpdateHaredwareData(
            float percentageOfUpdateHaredwareData)
    {
        this.percentageOfUpdateHaredwareData = percentageOfUpdateHaredwareData;
    }

    public void setHardwaredupdataModel(int hardwaredupdataModel)
    {
        this.hardwaredupdataModel = hardwaredupdataModel;
    }

    private static FirmwareUpdateService firmwareService = null;

    /**
     * Creates the single instance on the first call. Later calls ignore their context and handler
     * and return the existing instance.
     */
    public static FirmwareUpdateService GetFirmwareService(Context context,
            Handler updateHander)
    {
        if (firmwareService == null)
        {
            firmwareService = new FirmwareUpdateService();
            firmwareService.mContext = context;
            firmwareService.hardwareupdateHander = updateHander;
        }
        return firmwareService;
    }

    /* version, download path */
    public void CheckServiceISCanUpdate(String version, String path)
    {
        try
        {
            // A non-numeric version is ignored, so the previous target version is kept.
            hardwaredVersion = Integer.valueOf(version);
        }
        catch (Exception e)
        {

        }
        // Download completion comes back to FHandler as MESSAGE_BIN_FILE_DOWNLOADED, which calls
        // GetLocalbinFile.
        FirmwareUpdate.getInstance().downBinFile(path, FHandler);
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this service.
     */
    Handler FHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            Log.d("sander", "蓝牙回调的数据 " + msg.what);
            switch (msg.what)
            {
                case PeripheralCallBack050114:
                    handleCallBackMessageForFinish();
                    break;
                case FirmwareUpdate.MESSAGE_BIN_FILE_DOWNLOADED:
                    GetLocalbinFile();
                    break;
                case PeripheralCallBack0201:
                    break;
                case PeripheralCallBack050414:
                    // Restarts the upgrade request with the current image selection.
                    requestHardwareUpdate(hardwaredupdataModel);
                    break;
                default:
                    break;
            }

        };
    };

    public void GetLocalbinFile()
    {

        Log.d("sander", "获取文件成功了  " + hardwaredVersion
                + " 发送消息给 MainActivity");
        Message temp = new Message();
        // 3202 is sent before the version check, so the handler hears about the fetched image even
        // when no upload follows.
        temp.what = 3202;
        hardwareupdateHander.sendMessage(temp);
        String bbddBinVersion = AIBLEManager.s_instance
                .getActiveDeviceAttributes().getFirmwareVersion();

        Log.d("sander", "判断version是否一样 " + bbddBinVersion + ","
                + hardwaredVersion);

        try
        {
            // The upload starts only when the device's version is numerically lower. A non-numeric
            // device version is logged and nothing is sent.
            if (Integer.valueOf(bbddBinVersion) < hardwaredVersion)
            {
                FirmwareUpdate.getInstance().setFirmBinFile();
                checkoutCurrentHardwareVersionInfoFromPeripheral();
            }
        }
        catch (Exception e)
        {
            Log.e("sander", "error " + e.getMessage());
        }
    };

    /* bin file with int version */
    public void GetLocalbinFile(String version)
    {
        try
        {
            hardwaredVersion = Integer.valueOf(version);
        }
        catch (Exception e)
        {

        }
        Log.d("sander", "获取文件成功了  " + hardwaredVersion
                + " 发送消息给 MainActivity");
        Message temp = new Message();
        temp.what = 3202;
        hardwareupdateHander.sendMessage(temp);
        String bbddBinVersion = AIBLEManager.s_instance
                .getActiveDeviceAttributes().getFirmwareVersion();

        Log.d("sander", "判断version是否一样 " + bbddBinVersion + ","
                + hardwaredVersion);

        // Unlike the no-argument overload, a parse failure here propagates to the caller.
        if (Integer.valueOf(bbddBinVersion) < hardwaredVersion)
        {
            FirmwareUpdate.getInstance().setFirmBinFile();
            checkoutCurrentHardwareVersionInfoFromPeripheral();
        }
    }

    public void checkoutCurrentHardwareVersionInfoFromPeripheral()
    {
        Log.d("sander", "开始硬件升级");
        // Without a connected device the upload never starts.
        if(AIBLEManager.s_instance==null || !AIBLEManager.s_instance.hasMyConnectedDevice()){
            return;
        }
        FirmwareUpdate firmwareUpdateService = FirmwareUpdate.getInstance();
        String blueSerialNumber = AIBLEManager.s_instance
                .getActiveDeviceAttributes().getSerialNumber();
        // 获取蓝牙上的序列号，把序列号写入到bin文件去
        if (blueSerialNumber.equals("-1") || blueSerialNumber.length()<5){
            // A serial of -1, or one shorter than five characters, stops the flow here without
            // notifying the handler.
            Log.d("sander", "蓝牙没有获取序列号");
        }else{
            Log.d("sander", "把蓝牙序列号写入到bin中。。。");
            firmwareUpdateService.setBinData(blueSerialNumber);
            // 发送查询升级
            checkCurrenthardwareinfo(hardwaredupdataModel);
        }
    }

    private void checkCurrenthardwareinfo(int currentupdataModel)
    {

        int type = 1;

        // Any model other than 2 queries with type 1.
        if (currentupdataModel == 1)
        {
            type = 1;
        }
        else if (currentupdataModel == 2)
        {
            type = 2;
        }

        AIBLEManager.s_instance.getClientCommandManager()
                .pullUpgradeFirmwareInfo(type, new AIBLEUserCallback()
                {
                    @Override
                    public void onResult(final boolean success,
                            final HashMap userInfo)
                    {
                        // 如果返回成功
                        if (success)
                        {
                            // Only the version and received length drive the next step.
                            int crc = (Integer) userInfo
                                    .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_CRC);
                            int version = (Integer) userInfo
                                    .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_VERSION);
                            int recLength = (Integer) userInfo
                                    .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH);
                            boolean updated = (Boolean) userInfo
                                    .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_UPDATED);
                            // The device's stored version and received byte count decide between a
                            // fresh request, a resume or a finish.
                            handleCallBackMessageFor050115(version, recLength);
                        }
                    }
                });
    }

    private void requestHardwareUpdate(int currentupdataModel)
    {

        FirmwareUpdate firmwareUpdateService = FirmwareUpdate.getInstance();
        // The declared length matches the image chosen by the model, and the length in the
        // device's reply becomes the first offset sent.
        AIBLEManager.s_instance.getClientCommandManager()
                .requestFirmwareUpgrade(firmwareUpdateService.crc,
                        hardwaredVersion, currentupdataModel == 2 ? firmwareUpdateService.chocken_ben_hardwareDataLength : firmwareUpdateService.app_bin_hardwareDatalength,
                        new AIBLEUserCallback()
                        {

                            @Override
                            public void onResult(boolean success,
                                    HashMap userInfo)
                            {
                                if (success)
                                {
                                    int crc = (Integer) userInfo
                                            .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_CRC);
                                    int version = (Integer) userInfo
                                            .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_VERSION);
                                    int recLength = (Integer) userInfo
                                            .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH);
                                    boolean updated = (Boolean) userInfo
                                            .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_UPDATED);
                                    handleCallBackMessageFor050113(recLength);
                                }
                            }
                        });
    }

    /**
     * 循环发送Bin文件的数据
     * 
     * @param lastLength
     * @param model
     */
    private void sendhardWareDataToPeripheralInStart(int lastLength, int model)
    {
        FirmwareUpdate firmwareUpdateService = FirmwareUpdate.getInstance();

        // Length defaults to the app image. Only models 1 and 2 refresh the progress fraction.
        int length = firmwareUpdateService.app_bin_hardwareDatalength;
        if (model == 1)
        {
            setPercentageOfUpdateHaredwareData((float) lastLength
                    / (float) firmwareUpdateService.app_bin_hardwareDatalength);
        }

        if (model == 2)
        {
            length = firmwareUpdateService.chocken_ben_hardwareDataLength;
            setPercentageOfUpdateHaredwareData((float) lastLength
                    / (float) firmwareUpdateService.chocken_ben_hardwareDataLength);
        }

        Log.d("sander", "硬件升级的比列 "
                + getPercentageOfUpdateHaredwareData() * 100 + "%");
        if (mContext != null)
        {
            // Listeners get the fraction as a string, such as "0.72", not a percentage.
            Intent in = new Intent("com.cyvelin.smartegg.firmware_update");
            in.putExtra("percent", getPercentageOfUpdateHaredwareData() + "");
            mContext.sendBroadcast(in);
        }

        // Example with length 100: offset 72 sends bytes 72 to 89. Offset 82 or 90 fails this
        // test, so the tail branch sends 18 or 10 bytes. Offset 100 finishes.
        if (lastLength + 18 < length)
        {
            sendhardWareDataToPeripheralInStartWithChar3(lastLength, model);
        }
        else if (lastLength >= length)
        {
            // The device already holds at least the whole image.
            Message temp = new Message();
            temp.what = 3201;
            hardwareupdateHander.sendMessage(temp);

        }

        // 最后一段数据
        else
        {
            sendhardWareLastDataToPeripheralInStartWithChar3(lastLength, model);

        }
    }

    public void startUpdataHardwareForperipheral()
    {

    }

    /**
     * 重启设备以进行升级
     * 
     * @param model
     */
    public void checkHardwareIfCanUdpatamodel(int model)
    {
        Log.d("sander", "执行重启");
        // Asks the device to restart for the given model without waiting for a result.
        AIBLEManager.s_instance.getClientCommandManager().restartDeviceForUpgrade(
            model,
            null
        );
    }

    private void handleCallBackMessageFor050115(int handVersion, int lastLength)
    {
        FirmwareUpdate firmwareUpdateService = FirmwareUpdate.getInstance();
        // Number of Bytes Received
        if (handVersion == 0)
        {
            // set firmware update width bin file and version
            requestHardwareUpdate(hardwaredupdataModel);
        }
        else if (handVersion == hardwaredVersion)
        {
            // A device that already holds this version resumes from its received count, or
            // finishes when that count equals the image length.
            if (hardwaredupdataModel == 1)
            {
                if (lastLength == firmwareUpdateService.app_bin_hardwareDatalength)
                {
                    Message temp = new Message();
                    temp.what = 3201;
                    hardwareupdateHander.sendMessage(temp);
                }

                else
                {
                    sendhardWareDataToPeripheralInStart(lastLength,
                            hardwaredupdataModel);
                }
            }
            if (hardwaredupdataModel == 2)
            {
                if (lastLength == firmwareUpdateService.chocken_ben_hardwareDataLength)
                {
                    Message temp = new Message();
                    temp.what = 3201;
                    hardwareupdateHander.sendMessage(temp);
                }

                else
                {
                    sendhardWareDataToPeripheralInStart(lastLength,
                            hardwaredupdataModel);
                }
            }
        }
        else
        {
            // A device that reports another version gets a fresh upgrade request, as does version
            // 0 above.
            requestHardwareUpdate(hardwaredupdataModel);
        }
    }

    public void handleCallBackMessageFor050113(final int lastLength)
    {
        sendhardWareDataToPeripheralInStart(lastLength, hardwaredupdataModel);
    }

    // 当前固件升级的主要方法
    public void handleCallBackMessageFor020100(int lastLength)
    {
        // Each pushed chunk's reply comes back here. The loop therefore advances by whatever count
        // the device reports, not by a local counter.
        sendhardWareDataToPeripheralInStart(lastLength, hardwaredupdataModel);
    }

    // 当前固件升级的完成
    public void handleCallBackMessageForFinish()
    {
        Message temp = new Message();
        // Sent when FHandler gets 050114. It is the same completion message used when the device
        // reports the full length.
        temp.what = 3201;
        hardwareupdateHander.sendMessage(temp);
    }

    private void sendhardWareDataToPeripheralInStartWithChar3(final int lastLength,
        int model)
    {

        // The offset tells the device where this chunk belongs in the image.
        AIBLEManager.s_instance.getClientCommandManager().pushFirmwareUpgradeInfo(
            lastLength,
            getFirmwareUpgradeData(lastLength,model),
            new AIBLEUserCallback()
            {

                @Override
                public void onResult(boolean success, HashMap userInfo)
                {
                    if (success)
                    {
                        int recLength = (Integer) userInfo
                                .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH);
                        handleCallBackMessageFor020100(recLength);
                    }
                }
            }
        );
    }

    private byte[] getFirmwareUpgradeData(int length,int model){
        FirmwareUpdate firmwareUpdateService = FirmwareUpdate.getInstance();
        // Always 18 bytes, and all zeros for a model other than 1 or 2. The chunk branch only
        // calls this when offset plus 18 is below the image length.
        byte[] data = new byte[18];
        if (model == 1)
            System.arraycopy(firmwareUpdateService.appBinData, length, data,
                    0, 18);
        if (model == 2)
            System.arraycopy(firmwareUpdateService.stackBinData, length, data,
                    0, 18);
        return data;
    }

    private void sendhardWareLastDataToPeripheralInStartWithChar3(
            final int lastLength, int UpdateModel)
    {

        FirmwareUpdate firmwareUpdateService = FirmwareUpdate.getInstance();

        // The tail holds the image length minus the offset in bytes, which is 1 to 18 when reached
        // from the chunk loop.
        byte[] data = new byte[20];
        if (UpdateModel == 1)
        {
            data = new byte[firmwareUpdateService.app_bin_hardwareDatalength
                    - lastLength];
            // Copies from the offset the device reported up to the end of the app image.
            System.arraycopy(firmwareUpdateService.appBinData, lastLength, data,
                    0, firmwareUpdateService.app_bin_hardwareDatalength
                            - lastLength);
        }

        if (UpdateModel == 2)
        {
            data = new byte[firmwareUpdateService.chocken_ben_hardwareDataLength
                    - lastLength];
            System.arraycopy(firmwareUpdateService.stackBinData, lastLength,
                data, 0, firmwareUpdateService.chocken_ben_hardwareDataLength
                            - lastLength);
        }

        AIBLEManager.s_instance.getClientCommandManager().pushFirmwareUpgradeInfo(
            lastLength,
            data,
            new AIBLEUserCallback()
            {

                @Override
                public void onResult(boolean success, HashMap userInfo)
                {
                    if (success)
                    {
                        int recLength = (Integer) userInfo
                                .get(AIBLEConstants.RESULT_KEY_OP_FIRMWARE_UPGRADE_INFO_REC_LENGTH);
                        handleCallBackMessageFor020100(recLength);
                    }
                }
            }
        );
    }

    private int getCurrentHardwareVersion(byte[] bytes2)
    {
        int currentHandwareVersion = 0;

        int leftShift = bytes2[6];
        int right = bytes2[5];

        if (leftShift < 0)
        {
            right = right + 256;
        }
        if (leftShift < 0)
        {
            right = right + 256;
        }
        currentHandwareVersion = leftShift * 256 + right;

        return currentHandwareVersion;
    }

    private int getCheckLestNextVersionInfoDataLength(byte[] bytes)
    {
        int checkNextLength = 0;
        // Reads byte 7 as low and byte 8 as high in an unsigned 16-bit value; for example, 0xFF
        // and 0x01 give 511.
        int leftShift = bytes[8];
        int right = bytes[7];

        if (right < 0)
        {
            right = right + 256;
        }
        if (leftShift < 0)
        {
            leftShift = leftShift + 256;
        }
        checkNextLength = leftShift * 256 + right;

        return checkNextLength;
    }

    private int getCheckLestDataOfLcoallength(byte[] bytes)
    {

        int checklocalLength = 0;

        // Same decoding over byte 6 (low) and byte 7 (high).
        int lefttShift = bytes[7];
        int right = bytes[6];

        if (right < 0)
        {
            right = right + 256;
        }
        if (lefttShift < 0)
        {
            lefttShift = lefttShift + 256;
        }
        checklocalLength = lefttShift * 256 + right;

        return checklocalLength;
    }

}
