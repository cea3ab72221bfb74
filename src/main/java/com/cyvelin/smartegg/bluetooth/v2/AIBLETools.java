/*
 * Static helpers for BLE payloads: hex formatting and logging of byte arrays, little-endian
 * conversion between ints and bytes, ASCII decoding, in-place reversal, and a reflective refresh
 * of a BluetoothGatt's service cache. Null and empty handling varies: getStringValue,
 * bytesToHexString and getUIntValue return null, while printCharData and bytesToString throw on
 * null.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class AIBLETools {
    public static void printCharData(String TAG, String title, byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        for (byte byteChar : data) {
            // %02X with a byte prints its unsigned two-digit value, so -1 becomes "FF".
            sb.append(String.format("%02X", byteChar));
        }

        Log.d(TAG, title + "| data:" + sb.toString());
    }

    //  Refresh the cached data of the Gatt services
    public static boolean refreshGatt(BluetoothGatt gatt) {
        try {
            // refresh is not part of the public BluetoothGatt API, so it is found by reflection. A
            // lookup or invocation failure, a null result or false all return false.
            Method refresh = gatt.getClass().getMethod("refresh");
            Boolean isSuccess = null;
            if (refresh != null) {
                isSuccess = (Boolean) refresh.invoke(gatt);
            }
            return (isSuccess == null || !isSuccess) ? false : true;
        } catch (Exception e) {
        }
        return false;
    }

    public static void reverseBytes(byte[] bytes){
        if(bytes == null){
            return;
        }

        // Swaps mirrored pairs up to the middle, so an odd length leaves the centre byte alone:
        // {1,2,3} becomes {3,2,1}.
        for(int i=0; i < bytes.length/2; i++){
            byte temp = bytes[i];
            bytes[i] = bytes[bytes.length-1-i];
            bytes[bytes.length-1-i] = temp;
        }
    }

    public static byte[] copyBytes(byte[] src, int start, int length) {
        // The end index is exclusive. The copy is zero-padded if start + length runs past src, and
        // it throws if start is past src's end.
        return Arrays.copyOfRange(src, start, start + length);
    }

    // 转成低字节在前的两字节格式
    public static byte[] intTo2Bytes(int srcInt) {
        byte[] dstBytes = new byte[2];
        // Keeps only the low 16 bits, low byte first: 0x1234 gives {0x34, 0x12}, and 70000
        // (0x11170) gives {0x70, 0x11}.
        dstBytes[0] = (byte) (srcInt & 0xFF);
        dstBytes[1] = (byte) ((srcInt >> 8) & 0xFF);
        return dstBytes;
    }

    public static String getStringValue(byte[] value, int offset) {
        if (value == null || value.length == 0) return null;
        if (offset < 0 || offset >= value.length) return null;
        StringBuilder stringBuilder = new StringBuilder(value.length - offset);
        for (int i = offset; i < value.length; i++) {
            stringBuilder.append(String.format("%02X", value[i]));
        }
        return stringBuilder.toString();
    }

    /**
     * 将16进制字符串转换为字符串
     *
     * @param hex
     * @return
     */
    public static String hexStringToString(String hex) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < hex.length(); ) {
            // Consumes two hex digits per step; an odd-length string throws on the last step.
            int asciiNum = Integer.parseInt(hex.subSequence(i, i += 2).toString(), 16);
            String stringTmp = "";
            // Values below 48 are appended as decimal digits, others as characters: "41" gives
            // "A", but "20" (32) gives "32".
            if (asciiNum < 48) {
                stringTmp += asciiNum;
            } else {
                stringTmp += (char) asciiNum;
            }
            result.append(stringTmp);
        }
        return result.toString();
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            stringBuilder.append(String.format("%02X", src[i]));
        }
        return stringBuilder.toString();
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToString(bytes, 0, bytes.length);
    }

    public static String bytesToString(byte[] bytes, int start, int length) {
        String result = null;
        try {
            // US-ASCII is always available, so the catch does not fire in practice; bytes above
            // 0x7F decode to the replacement character.
            result = new String(bytes, start, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }

    /**
     * Gets the unsigned int value
     *
     * @param value      byte array
     * @param offset     index
     * @param formatType 1 = UINT8 / 2 = UINT16
     */
    public static Integer getUIntValue(byte[] value, int offset, int formatType) {
        if (value == null || value.length == 0) return null;
        // The last check makes sure all formatType bytes fit: for length 3, offset 2 with UINT16
        // gives 2+2-1 = 3 >= 3, so the result is null.
        if (offset < 0 || offset >= value.length || offset + formatType - 1 >= value.length) return null;
        switch (formatType) {
            case 1:
                return unsignedByteToInt(value[offset]);
            case 2:
                return unsignedBytesToInt(value[offset], value[offset + 1]);
            default:
                return null;
        }
    }

    // To get a unsigned int from byte
    public static int unsignedBytesToInt(byte b0, byte b1) {
        // Little-endian: b0 = 0x34 and b1 = 0x12 give 0x1234, i.e. 4660.
        return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8);
    }

    // To get a unsigned int value
    public static int unsignedByteToInt(byte x) {
        // Masking undoes sign extension, so (byte) -1 gives 255.
        return x & 0xFF;
    }
}
