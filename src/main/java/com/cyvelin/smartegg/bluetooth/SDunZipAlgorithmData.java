/*
 * Expands a packed byte sequence into 16-bit big-endian words and hands it back to callers as hex
 * text. decodeIrLearnedCode and id_deStringChange accept only hex strings that start with "a6".
 * Both read the active device's firmware version through AIBLEManager.s_instance, then run
 * id_deCharChange, which picks a mode flag and calls Idr_DeCode. decodeIrLearnedCode then trims
 * the resulting hex with GetMaxRedCodeLength, which reads the same firmware version again.
 */
package com.cyvelin.smartegg.bluetooth;

import com.cyvelin.smartegg.bluetooth.v2.AIBLEManager;

public class SDunZipAlgorithmData {
    /**
     * Output byte 0 is always 0xAE (-82), bytes 1-3 are copied from the input, and each input
     * token from index 4 up to length becomes two output bytes. The 0x40 bit of a token's first
     * byte always adds 0x8000.
     */
    public static byte[] Idr_DeCode(boolean b, byte[] bytes, long length) {
        int j;
        // Fixed 1300-byte buffer; only the first nOut bytes are returned.
        byte[] EncodeData = new byte[1300];
        EncodeData[0] = -82;
        for (int i = 1; i < 4; i++) {
            EncodeData[i] = (byte) (bytes[i] & 0xFF);
        }
        int nIn = 4;
        int nOut = 4;
        while (nIn < length) {
            j = nIn + 1;
            char data = (char) bytes[nIn];
            int tempWord = 0;
            if ((data & (char) 0x40) > 0) {
                tempWord += 0x8000;
            }
            // Two-byte token: bits 0x20..0x01 of the first byte give 0x4000..0x0200, and bits
            // 0x80..0x01 of the next byte give 0x0100..0x0002. For example, 0xC1 0x80 gives 0x8000
            // + 0x0200 + 0x0100 = 0x8300.
            if ((data & (char) 0x80) > 0) {
                if ((data & (char) 0x20) > 0)
                    tempWord = tempWord + 0x4000;
                if ((data & (char) 0x10) > 0)
                    tempWord = tempWord + 0x2000;
                if ((data & (char) 0x08) > 0)
                    tempWord = tempWord + 0x1000;
                if ((data & (char) 0x04) > 0)
                    tempWord = tempWord + 0x0800;
                if ((data & (char) 0x02) > 0)
                    tempWord = tempWord + 0x0400;
                if ((data & (char) 0x01) > 0)
                    tempWord = tempWord + 0x0200;
                // Skips both bytes of the token.
                nIn = j + 1;
                data = (char) bytes[j];
                if ((data & (char) 0x80) > 0)
                    tempWord = tempWord + 0x0100;
                if ((data & (char) 0x40) > 0)
                    tempWord = tempWord + 0x0080;
                if ((data & (char) 0x20) > 0)
                    tempWord = tempWord + 0x0040;
                if ((data & (char) 0x10) > 0)
                    tempWord = tempWord + 0x0020;
                if ((data & (char) 0x08) > 0)
                    tempWord = tempWord + 0x0010;
                if ((data & (char) 0x04) > 0)
                    tempWord = tempWord + 0x0008;
                if ((data & (char) 0x02) > 0)
                    tempWord = tempWord + 0x0004;
                if ((data & (char) 0x01) > 0)
                    tempWord = tempWord + 0x0002;
            } else {
                // One-byte token with b set: bits 0x20..0x01 map to 0x0200..0x0010.
                if (b) {
                    if ((data & (char) 0x20) > 0)
                        tempWord = tempWord + 0x0200;
                    if ((data & (char) 0x10) > 0)
                        tempWord = tempWord + 0x0100;
                    if ((data & (char) 0x08) > 0)
                        tempWord = tempWord + 0x0080;
                    if ((data & (char) 0x04) > 0)
                        tempWord = tempWord + 0x0040;
                    if ((data & (char) 0x02) > 0)
                        tempWord = tempWord + 0x0020;
                    if ((data & (char) 0x01) > 0)
                        tempWord = tempWord + 0x0010;
                } else {
                    // With b clear, bits 0x20..0x04 map to 0x0100..0x0020, and the low two bits
                    // pick one of four fixed addends. For example, 0x41 gives 0x8000 + 0x0A =
                    // 0x800A.
                    if ((data & (char) 0x20) > 0)
                        tempWord = tempWord + 0x0100;
                    if ((data & (char) 0x10) > 0)
                        tempWord = tempWord + 0x0080;
                    if ((data & (char) 0x08) > 0)
                        tempWord = tempWord + 0x0040;
                    if ((data & (char) 0x04) > 0)
                        tempWord = tempWord + 0x0020;

                    switch (data & (char) 0x03) {
                        case 0:
                            tempWord = tempWord + 0x04;
                            break;
                        case 1:
                            tempWord = tempWord + 0x0A;
                            break;
                        case 2:
                            tempWord = tempWord + 0x10;
                            break;
                        case 3:
                            tempWord = tempWord + 0x18;
                            break;
                    }
                }
                // A one-byte token advances the input by one.
                nIn = j;
            }
            // The high byte is written first, so 0x800A becomes 0x80, 0x0A.
            EncodeData[nOut++] = (byte) ((tempWord >> 8) & 0xff);
            EncodeData[nOut++] = (byte) (tempWord & 0xff);
        }

        // Copies the used prefix so the result length equals nOut.
        byte[] bAll = new byte[nOut];
        for (int i = 0; i < nOut; i++) {
            bAll[i] = EncodeData[i];
            byte[] bTemp = new byte[1];
            bTemp[0] = EncodeData[i];
        }
        return bAll;
    }

    public static byte[] id_deCharChange(byte[] InData) {
        long Len = InData.length;
        // Input whose first byte is already 0xAE is returned as is. Because Idr_DeCode writes 0xAE
        // at index 0, decoding the same data again leaves it unchanged.
        if (InData[0] == (byte) 0xAE) {
            return InData;
        } else {
            boolean b = false;
            // The third byte being exactly 0x80 selects the b mode for one-byte tokens.
            if (InData[2] == (byte) 0x80)
                b = true;
            return Idr_DeCode(b, InData, Len);
        }
    }

    public static String id_deStringChange(String beforeEncode) {
        String value = beforeEncode;
        // The prefix check is case-insensitive; a string shorter than two chars makes substring
        // throw.
        if (!beforeEncode.substring(0, 2).toLowerCase().equals("a6"))
            return value;

        // An empty firmware version leaves the string untouched.
        if (AIBLEManager.s_instance.getActiveDeviceAttributes().getFirmwareVersion().equals(""))
            return value;

        byte[] bRet = id_deCharChange(TranslateUtil.getStringToByte(beforeEncode));
        String hexValue = TranslateUtil.printHexString(bRet);
        return hexValue;
    }

    public static String decodeIrLearnedCode(String value) {
        if (!value.substring(0, 2).toLowerCase().equals("a6"))
            return value;

        String firmwareVersion = AIBLEManager.s_instance.getActiveDeviceAttributes().getFirmwareVersion();
        int versionNumber = 0;
        // An empty or unparseable version stays 0, so the data is decoded.
        if (!firmwareVersion.equals("")) {
            try {
                versionNumber = Integer.parseInt(firmwareVersion);
            } catch (NumberFormatException e) {
                // handle invalid version string
                versionNumber = 0;
            }
        }
        // Firmware 120 or later gets the value back unchanged.
        if (versionNumber >= 120) {
            return value;
        }

        byte[] bRet = id_deCharChange(TranslateUtil.getStringToByte(value));
        String hexValue = TranslateUtil.printHexString(bRet);
        // The length is capped by firmware version. For example, with version 110, a 2000-char hex
        // is cut to 1580 chars, and with version 90 it is cut to 500.
        return hexValue.substring(0, GetMaxRedCodeLength(hexValue));
    }

    /**
     * Strings under 1580 chars are kept whole. Longer ones are capped at 1580 chars for versions
     * above 100 and at 500 otherwise. As in decodeIrLearnedCode, an empty or non-numeric version
     * counts as 0.
     */
    public static int GetMaxRedCodeLength(String hexValue) {
        int nIRLength = hexValue.length();
        if (nIRLength < 1580)
            return hexValue.length();
        // The version is read only when the hex is at least 1580 chars long.
        Integer version;
        try {
            version = Integer.valueOf(AIBLEManager.s_instance.getActiveDeviceAttributes().getFirmwareVersion());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (version.intValue() > 200)
            return 1580;
        else if (version.intValue() > 100)
            return 1580;
        else return 500;
    }
}
