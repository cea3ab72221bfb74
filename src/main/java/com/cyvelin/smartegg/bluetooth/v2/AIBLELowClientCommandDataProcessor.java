/*
 * Parses raw notification bytes into temperatures, user ids and serial numbers, and builds
 * outgoing command byte arrays. The four parsers act only when byte 0 is 3 and byte 1 is 1, and
 * return null or false otherwise. The builders turn decimal strings into hex through
 * TranslateUtil. composeCodeKeyData splits longer payloads into 20-byte frames, each carrying a
 * sequence byte and a length byte.
 */
package com.cyvelin.smartegg.bluetooth.v2;

import com.cyvelin.smartegg.bluetooth.TranslateUtil;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class AIBLELowClientCommandDataProcessor extends AIBLEClientCommandDataProcessor {
    @Override
    public Integer processTemperatureData(byte[] value) {
        int dataPackageType = AIBLETools.getUIntValue(value, 0, 1);
        int valueSubType = AIBLETools.getUIntValue(value, 1, 1);
        Integer temp = null;
        if(dataPackageType == 3 && valueSubType == 1) {
            // Single unsigned byte at offset 2. Values from 101 to 254 have 255 subtracted (for
            // example 200 becomes -55); 0 to 100 and 255 pass unchanged.
            temp = AIBLETools.getUIntValue(value, 2, 1);
            if(temp < 0xFF && temp > 100) {
                temp -= 0xFF;
            }
        }
        return temp;
    }

    @Override
    public boolean processPushedUserIdData(byte[] value) {
        int dataPackageType = AIBLETools.getUIntValue(value, 0, 1);
        int valueSubType = AIBLETools.getUIntValue(value, 1, 1);
        return dataPackageType == 3 && valueSubType == 1;
    }

    @Override
    public String processPulledUserIdData(byte[] value) {
        int dataPackageType = AIBLETools.getUIntValue(value, 0, 1);
        int valueSubType = AIBLETools.getUIntValue(value, 1, 1);
        int code = AIBLETools.getUIntValue(value, 2, 1);
        String userId = null;
        if(dataPackageType == 3 && valueSubType == 1) {
            // 0xFF at offset 2 means no user id and maps to "0".
            if(code == 0xFF) {
                userId = "0";
            } else {
                // Reads bytes 2 to 9 as ASCII decimal, so value needs at least ten bytes. Parsing
                // drops leading zeros ("00001234" becomes "1234"), and non-digits throw
                // NumberFormatException out of this method.
                byte[] userIdBytes = new byte[8];
                for(int i = 0 ; i < userIdBytes.length ; i++) {
                    userIdBytes[i] = value[2+i];
                }
                String userIdStr = EncodingUtils.getAsciiString(userIdBytes);
                int userIdValue =  Integer.valueOf(userIdStr).intValue();
                userId = userIdValue + "";
            }
        }
        return userId;
    }

    @Override
    public byte[] pullRunRedCodeData(String redCode, String peopleCredit) {
        byte[] bytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(redCode));
        return new byte[]{bytes[0], bytes[1]};
    }

    @Override
    public String processPulledSerialNumberData(byte[] value) {
        int dataPackageType = AIBLETools.getUIntValue(value, 0, 1);
        int valueSubType = AIBLETools.getUIntValue(value, 1, 1);
        int authenticateType1 = AIBLETools.getUIntValue(value, 2, 1);
        int authenticateType2 = AIBLETools.getUIntValue(value, 3, 1);
        String hexResult = null;
        if(dataPackageType == 3 && valueSubType == 1 && authenticateType1 == 0x41 && authenticateType2 == 0x43) {
            String hexTmp = AIBLETools.bytesToHexString(value);
            // With two hex characters per byte, this keeps bytes 2 to 15, including the two check
            // bytes tested above.
            hexTmp = hexTmp.substring(4, 32);
            hexTmp = AIBLETools.hexStringToString(hexTmp);
            hexResult = hexTmp;
        }
        return hexResult;
    }

    @Override
    public byte[] pullRunSceneData(String brandModeNumber, String peopleCredit) {
        // parseInt strips leading zeros, and padding restores two digits, so "7" and "007" both
        // become "07" before the hex conversion. Only the first two hex characters, one byte, are
        // sent.
        String data = "" + Integer.parseInt(brandModeNumber);

        data = data.length() < 2 ? "0" + data : data;
        data = TranslateUtil.getIntToHex(data);

        data = data.substring(0, 2);
        byte[] bytes = TranslateUtil.getStringToByte(data);
        return new byte[]{bytes[0]};
    }

    @Override
    public byte[] pushRedCodeData(String address1, String address2) {
        return composeCodeKeyData(TranslateUtil.getIntToHex(address1) , address2);
    }

    private static byte[] composeCodeKeyData(String data1, String data2) {
        byte[] allData = null;
        try {
            String data = data1 + data2;
            if (data != null) {
                // Strips whitespace, tabs and line breaks; an odd-length result then gets a
                // trailing "0" so it splits into whole pairs.
                Pattern pAll = Pattern.compile("\\s*|\t|\r|\n");
                Matcher mAll = pAll.matcher(data);
                data = mAll.replaceAll("");
            } else {
                data = "";
            }
            if (data.length() % 2 == 1) {
                data = data + "0";
            }
            if (data.length() % 2 == 0) {
                byte[] dataTmp = TranslateUtil.everyTwoCharacters(data);
                byte[][] compose;
                int composeLine = 0;
                int remainder = 0;
                // More than 17 bytes: a first frame (0x01, 0x12, total length, 17 bytes), middle
                // frames (0x02 upward, 0x12, 18 bytes each) and a last frame (0xFF, remainder,
                // remainder bytes). For 40 bytes, composeLine is (40-17)/18 = 1 and remainder is
                // 5. The frames then hold bytes 0-16, 17-34 and 35-39, giving 60 bytes.
                if (dataTmp.length > 17) {
                    composeLine = (dataTmp.length - 17) / 18;
                    remainder = (dataTmp.length - 17) % 18;
                    compose = new byte[composeLine + 2][20];

                    compose[0][0] = 0x01;
                    compose[0][1] = 0x12;
                    // Total length is cast to a byte, so it holds the true count only up to 255.
                    compose[0][2] = (byte) (dataTmp.length);
                    for (int i = 0; i < 17; i++) {
                        compose[0][i + 3] = dataTmp[i];
                    }

                    if (composeLine > 0) {
                        int index = 0;
                        for (int i = 0; i < composeLine; i++) {
                            compose[i + 1][0] = (byte) ((byte) i + 0x02);
                            compose[i + 1][1] = 0x12;
                            for (int j = 0; j < 18; j++) {
                                compose[i + 1][j + 2] = dataTmp[index + 17];
                                index = index + 1;
                            }
                        }
                        // At exactly 35 bytes the remainder is 0, and the last frame is just 0xFF,
                        // 0x00 followed by padding zeros.
                        compose[composeLine + 1][0] = (byte) (-1);
                        compose[composeLine + 1][1] = (byte) remainder;
                        for (int j = 0; j < remainder; j++) {
                            compose[composeLine + 1][j + 2] = dataTmp[
                                    dataTmp.length - remainder + j
                                    ];
                        }
                    } else {
                        // No middle frames (18 to 34 bytes): the last frame takes every byte after
                        // the first 17.
                        compose[composeLine + 1][0] = (byte) (-1);
                        compose[composeLine + 1][1] = (byte) remainder;
                        for (int j = 0; j < remainder; j++) {
                            compose[composeLine + 1][j + 2] = dataTmp[17 + j];
                        }
                    }
                } else {
                    // 17 bytes or fewer: one frame sized to fit, 0xFF, length+1, length, data.
                    // Four bytes give the 7-byte result FF 05 04 plus the data.
                    compose = new byte[1][dataTmp.length + 3];
                    compose[composeLine][0] = (byte) (-1);
                    compose[composeLine][1] = (byte) (dataTmp.length + 1);
                    compose[composeLine][2] = (byte) (dataTmp.length);
                    for (int j = 0; j < dataTmp.length; j++) {
                        compose[composeLine][j + 3] = dataTmp[j];
                    }
                }

                // Allocated for full 20-byte frames, but flip() limits the copy to bytes actually
                // put, so the short single frame is not zero-padded.
                int composeRemaining = 20 * compose.length;
                ByteBuffer buffer = ByteBuffer.allocate(composeRemaining);
                for (byte[] aCompose : compose) {
                    buffer.put(aCompose);
                }
                buffer.flip();
                allData = new byte[buffer.limit()];
                buffer.get(allData);
            }
        } catch (Exception e) {
            // Any failure in parsing or framing returns an empty array rather than null.
            allData = new byte[0];
        }
        return allData;
    }

    @Override
    public byte[] pushSceneData(String brandModeNumber, String peopleCredit) {
        String data = "";
        data = TranslateUtil.getIntToHex(brandModeNumber);
        // Keeps only the first two hex characters of the mode number, then frames them followed by
        // peopleCredit.
        data = data.substring(0, 2);
        return composeCodeKeyData(data, peopleCredit);
    }

    @Override
    public byte[] pullRunTimerData(String index, String address1, String address2, boolean active) {
        // Single-digit indexes are zero-padded before the hex conversion. The two bytes sent are
        // the index byte and then 01 or 00 for active.
        if (Integer.parseInt(index) < 10) {
            index = "0" + index;
        }
        if (active) {
            byte[] compose = new byte[2];
            byte[] data = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(index).substring(0, 2) + "01");
            compose[0] = data[0];
            compose[1] = data[1];
            return compose;
        } else {
            byte[] compose = new byte[2];
            byte[] data = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(index).substring(0, 2) + "00");
            compose[0] = data[0];
            compose[1] = data[1];
            return compose;
        }
    }

    @Override
    public byte[] pullPushTimerData(String index, String peopleCredit, String redCode, String mode, String hours) {
        if (Integer.parseInt(index) < 10) {
            index = "0" + index;
        }

        String mo = TranslateUtil.getIntToHex(mode);
        // redCode is split on ":" into two fields, each reduced to two hex characters and followed
        // by peopleCredit through getHexFormTwo. The final order is index, hours as given, mode
        // hex, then these fields.
        String hour = TranslateUtil.getIntToHex(redCode.split(":")[0]).substring(0, 2)
                + TranslateUtil.getIntToHex(redCode.split(":")[1]).substring(0, 2) + TranslateUtil.getHexFormTwo(peopleCredit);
        String data = TranslateUtil.getIntToHex(index).substring(0, 2) + hours + mo + hour;
        byte[] da = TranslateUtil.getStringToByte(data);
        return da;
    }
}
