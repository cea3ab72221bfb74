package com.cyvelin.smartegg.bluetooth;

import android.os.Environment;
import android.os.Handler;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The firmware image for FirmwareUpdateService: downloads the bin file to /aico/firmware.bin on
 * external storage, loads it, writes the egg's serial number into it and keeps its CRC
 * (Bim_crc16 over the whole image) and length. The serial number (14 ASCII bytes) goes into the
 * image's last 14 bytes. Only the application image (model 1) is downloaded; the stack image
 * stays empty.
 */
public class FirmwareUpdate {

    /** Sent to the download's handler when the file is saved. */
    public static final int MESSAGE_BIN_FILE_DOWNLOADED = 32011;

    private static final int SERIAL_NUMBER_LENGTH = 14;

    private static FirmwareUpdate instance = null;

    public byte[] appBinData = new byte[0];
    public int app_bin_hardwareDatalength = 0;
    public byte[] stackBinData = new byte[0];
    public int chocken_ben_hardwareDataLength = 0;
    public int crc = 0;

    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized FirmwareUpdate getInstance() {
        if (instance == null) {
            instance = new FirmwareUpdate();
        }
        return instance;
    }

    private File getBinFile() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aico/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "firmware.bin");
    }

    /**
     * Downloads the bin file on OkHttp's thread; when it is saved, the handler gets
     * MESSAGE_BIN_FILE_DOWNLOADED. A failed download is only logged.
     */
    public void downBinFile(String url, final Handler handler) {
        Request request = new Request.Builder().url(url).get().build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.t("sander").e("bin download failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        Logger.t("sander").e("bin download failed " + response.code());
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(getBinFile());
                    boolean saved = false;
                    try {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        saved = true;
                    } finally {
                        out.close();
                        if (!saved) {
                            getBinFile().delete();
                        }
                    }
                    handler.sendEmptyMessage(MESSAGE_BIN_FILE_DOWNLOADED);
                } catch (IOException e) {
                    Logger.t("sander").e("bin save failed " + e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Loads the downloaded bin file as the application image.
     */
    public void setFirmBinFile() {
        File file = getBinFile();
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n == -1) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.t("sander").e("bin read failed " + e);
            return;
        }
        appBinData = data;
        app_bin_hardwareDatalength = data.length;
        crc = Bim_crc16.bim_crc_16_beachWithCrc(appBinData);
    }

    /**
     * Writes the serial number's bytes into the image's last 14 bytes and updates the CRC.
     */
    public void setBinData(String serialNumber) {
        byte[] serial = serialNumber.getBytes();
        int length = Math.min(serial.length, SERIAL_NUMBER_LENGTH);
        System.arraycopy(serial, 0, appBinData, app_bin_hardwareDatalength - SERIAL_NUMBER_LENGTH, length);
        crc = Bim_crc16.bim_crc_16_beachWithCrc(appBinData);
    }
}
