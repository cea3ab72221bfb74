package com.cyvelin.smartegg.bluetooth.v2;

import com.cyvelin.smartegg.bluetooth.CrcUtils;
import com.cyvelin.smartegg.bluetooth.SDunZipAlgorithmData;
import com.cyvelin.smartegg.bluetooth.TranslateUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AIBLEClientCommandDataProcessor {

    /**
     * Pull temperature
     */
    public byte[] pullTemperatureData(){
        return new byte[]{(byte) 0x01};
    }

    /**
     * Process pulled temperature
     * @param data data return
     * @return temperature
     */
    public Integer processTemperatureData(byte[] data){
        Integer status = AIBLETools.getUIntValue(data, 0, 1);
        Integer dataLen = AIBLETools.getUIntValue(data, 1, 1);
        Integer realStatus = AIBLETools.getUIntValue(data, 2, 1);
        // A valid reply is status 0x03 with length 1, echoing command 0x01. Anything else gives
        // null.
        if(status != 0x03 || dataLen != 1 || realStatus != 0x01) {
            return null;
        }
        int temperature = AIBLETools.getUIntValue(data, 3, 1);
        // Readings from 101 to 254 are mapped to negatives by subtracting 255. For example, 246
        // (0xF6) becomes -9. Values 0 to 100 and 255 pass through unchanged.
        if(temperature < 0xff && temperature > 100) {
            temperature = temperature - 0xff;
        }
        return temperature;
    }

    /**
     * Push User ID
     * @param userId User ID
     * @return Push data
     */
    public byte[] pushUserIdData(String userId){
        // The id field is fixed at 8 ASCII bytes, left-padded with '0' (0x30). "42" is sent as
        // "00000042". Ids longer than 8 keep only their first 8 characters.
        int len = 8;
        byte[] datas = new byte[2 + len];
        datas[0] = (byte) 0x06;
        datas[1] = (byte) len;
        int start = len - userId.length();
        if(start < 0) {
            start = 0;
        }
        for(int i = 0; i < len; i ++) {
            if(i < start) {
                datas[2 + i] = 0x30;
            } else {
                // Each char is narrowed to its low 8 bits.
                datas[2 + i] = (byte) userId.charAt(i-start);
            }
        }
        return datas;
    }

    /**
     * Push User ID
     * @param data Pull data
     * @return User ID set status
     */
    public boolean processPushedUserIdData(byte[] data){
        Integer status = AIBLETools.getUIntValue(data, 0, 1);
        Integer dataLen = AIBLETools.getUIntValue(data, 1, 1);
        Integer realStatus = AIBLETools.getUIntValue(data, 2, 1);
        // The acknowledgement must echo the push command 0x06.
        return status == 0x03 && dataLen == 1 && realStatus == 0x06;
    }

    /**
     * Push indicator light status
     * @param on indicator light status
     * @return Push data
     */
    public byte[] pushIndicatorLightStatus(boolean on){
        byte[] data = new byte[2];
        if(on) {
            data[0] = 0x05;
        } else {
            data[0] = 0x04;
        }
        return data;
    }

    /**
     * Process pulled indicator light status data
     * @param data pulled data
     * @return indicator light status
     */
    public int processPulledIndicatorLightStatusData(byte[] data){
        // Reads byte 3 without checking the header; data needs at least 4 bytes.
        return AIBLETools.unsignedByteToInt(data[3]);
    }

    public byte[] pushIndicatorLightOn(boolean on){
        byte[] data = new byte[2];
        if(on) {
            data[0] = 0x05;
        } else {
            data[0] = 0x04;
        }
        return data;
    }

    /**
     * Process pulled user id data
     * @param data pulled data
     * @return user id result
     */
    public String processPulledUserIdData(byte[] data){
        String userId = null;
        Integer status = AIBLETools.getUIntValue(data, 0, 1);
        Integer realStatus = AIBLETools.getUIntValue(data, 2, 1);

        // The echo must be 0x07, the pullUserIdData command. The length byte is not checked here.
        if(status == 0x03 && realStatus == 0x07) {
            Integer uidStatus = AIBLETools.getUIntValue(data, 3, 1);
            // A first id byte of 0xFF means no id is set, reported as "0".
            if(uidStatus != 0xFF) {
                String datastr = AIBLETools.bytesToString(AIBLETools.copyBytes(data, 3, 8));
                if(null == datastr) {
                    datastr = 0+"";
                }
                try{
                    // Parsing as an integer drops the zero padding, so "00000042" becomes "42".
                    // Non-numeric ids leave the result null.
                    userId = Integer.valueOf(datastr)+"";
                }catch (NumberFormatException nfe){
                }
            } else {
                userId = 0+"";
            }
        }
        return userId;
    }

    /**
     * Get user id
     * @return Pull data
     */
    public byte[] pullUserIdData(){
        return new byte[]{0x07};
    }

    /**
     * Pull serial number
     * @return Pull data
     */
    public byte[] pullSerialNumberData(){
        return new byte[]{0x08};
    }

    /**
     * process pulled serial number data
     * @param data pulled data
     * @return Serial number
     */
    public String processPulledSerialNumberData(byte[] data){
        String result = null;
        Integer status = AIBLETools.getUIntValue(data, 0, 1);
        Integer dataLen = AIBLETools.getUIntValue(data, 1, 1);
        Integer realStatus = AIBLETools.getUIntValue(data, 2, 1);
        if(status == 0x03
                && dataLen == 1
                && realStatus == 0x08) {
            String datastr = AIBLETools.bytesToHexString(data);
            // The hex string has two characters per byte, so characters 6 to 34 are bytes 3 to 16,
            // a 14-byte serial. The reply must be at least 17 bytes long.
            result = AIBLETools.hexStringToString(datastr.substring(6, 34));
        }
        return result;
    }

    /**
     * pull public flag
     * @return Pull data
     */
    public byte[] pullPublicFlagData(){
        return new byte[]{(byte) 0x2B};
    }

    /**
     * Get status of indicator light
     * @return Pull data
     */
    public byte[] pullIndicatorLightStatus(){
        return new byte[]{(byte) 0x1B};
    }

    /**
     * Process pulled public flag data
     * @param data pulled data
     * @return public flag
     */
    public int processPulledPublicFlagData(byte[] data){
        return AIBLETools.getUIntValue(data, 3, 1);
    }

    /**
     * Pull platform version
     * @return Pull data
     */
    public byte[] pullPlatformVersionData(){
        return new byte[]{(byte) 0x26};
    }

    /**
     * Process platform version data
     * @param data pulled data
     * @return version data
     */
    public String processPulledPlatformVersionData(byte[]data){
        // The version text runs from offset 3 up to the first 0xFF byte, or to the end of the data
        // if there is none.
        int end = data.length;
        for(int z = 0; z < data.length; z ++) {
            if(AIBLETools.unsignedByteToInt(data[z]) == 0xff) {
                end = z;
                break;
            }
        }
        String result = AIBLETools.bytesToString(data, 3, end-3);
        if(null == result) {
            result = "";
        }
        return result;
    }

    /**
     * Pull firmware version
     * @return Pull data
     */
    public byte[] pullFirmwareVersionData(){
        return new byte[]{(byte) 0x24};
    }

    /**
     * Process firmware version data
     * @param data pulled data
     * @return version
     */
    public String processPulledFirmwareVersionData(byte[] data){
        // Five bytes starting at offset 4.
        return AIBLETools.bytesToString(data, 4, 5);
    }

    /**
     * Pull connect voice status data
     * @return Pull data
     */
    public byte[] pullConnectVoiceStatusData(){
        return new byte[]{(byte) 0x2D};
    }

    /**
     * Process connect voice status data
     * @param data pulled data
     * @return status
     */
    public int processPulledConnectVoiceStatusData(byte[] data){
        return AIBLETools.unsignedByteToInt(data[3]);
    }

    /**
     * Clear User Info
     * @return Push data
     */
    public byte[] clearUserDataData(){
        // Same single byte 0x01 as pullTemperatureData; the bytes alone do not tell the two
        // commands apart.
        return new byte[]{(byte) 0x01};
    }

    /**
     * Pull optimal temperature
     * @return Pull data
     */
    public byte[] pullOptimalTemperatureData(){
        return new byte[]{(byte) 0x05};
    }

    /**
     * Push optimal temperature
     * @param t optimal temperature
     * @return Push data
     */
    public byte[] pushOptimalTemperatureData(int t){
       // Only the low 8 bits of t are sent; 256 becomes 0.
       return new byte[]{(byte) 0x04, (byte) t};
    }

    /**
     * Process pulled optimal temperature data
     * @param data pulled data
     * @return optimal temperature
     */
    public int processPulledOptimalTemperatureData(byte[] data){
        return AIBLETools.unsignedByteToInt(data[3]);
    }

    /**
     * Pull temperature record days
     * @return Pull data
     */
    public byte[] pullTemperatureRecordDays(){
        return new byte[]{(byte) 0x10};
    }

    /**
     * Pull Record temperature data
     * @param day day
     * @return Pull data
     */
    public byte[] pullRecordTemperatureData(int day){
        return new byte[]{(byte) 0x11, (byte) day};
    }

    public byte[] pushPeripheralTimeData(){
        return TranslateUtil.getStringToByte(TranslateUtil.getUtcTimeFromPhone());
    }

    /**
     * Pull to run timer data
     * @param date timer index
     * @param min Minute
     * @param time Time，Format 00:00
     * @param isOpen open flag
     * @return to run timer data
     */
    public byte[] pullRunTimerData(String date, String min,String time,boolean isOpen){
        // The index is padded to two digits, so "3" becomes "03". A non-numeric date throws
        // NumberFormatException.
        final Integer value = Integer.parseInt(date);
        String result ;
        if(value<10){
            result= 0 +""+ date;
        }else {
            result =  date;
        }
        // time must contain ':', otherwise split()[1] throws.
        String hourHex = TranslateUtil.getIntToHex(time.split(":")[0]).substring(0,2);
        String minHex = TranslateUtil.getIntToHex(time.split(":")[1]).substring(0,2);
        String durationHex = TranslateUtil.getHexFormTwo(min);
        String key = hourHex+minHex+durationHex;
        // The CRC covers hour, minute and duration hex, and only its low 8 bits are sent.
        int crc = CrcUtils.getCRCForCode(key);
        // The second byte is 01 when the timer is open and 00 when it is closed.
        if(isOpen){
            return new byte[]{
                    TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(result).substring(0,2)+"01")[0],
                    TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(result).substring(0,2)+"01")[1],
                    (byte) crc
            };
        }else {
            return new byte[]{
                    TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(result).substring(0,2)+"00")[0],
                    TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(result).substring(0,2)+"00")[1],
                    (byte) crc
            };
        }
    }

    /**
     * Pull to delete timer data
     * @param index timer order
     * @return to delete timer data
     */
    public byte[] pullDeleteTimerData(String index){
        return TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(index).substring(0,2));
    }

    /**
     *  Pull to save timer data
     * @param index timer order
     * @param min Minute
     * @param time condition，Format 00:00
     * @param cycle cycle
     * @param scene scene ID
     * @return to save timer data
     */
    public byte[] pullPushTimerData(String index,String min,String time,String cycle,String scene){
        final Integer value = Integer.parseInt(index);
        String result;
        if(value<10){
            result= 0 +""+ index;
        }else {
            result =  index;
        }
        String cycleHex = TranslateUtil.getIntToHex(cycle);
        String hourHex = TranslateUtil.getIntToHex(time.split(":")[0]).substring(0,2);
        String minHex = TranslateUtil.getIntToHex(time.split(":")[1]).substring(0,2);
        String minsHex = TranslateUtil.getHexFormTwo(min);
        String keyHex = hourHex+minHex+minsHex;
        String crcHex = TranslateUtil.getIntToHex(CrcUtils.getCRCForCode(keyHex)+"").substring(0,2);
        // scene is inserted as given, so it must already be hex of even length.
        String sceneHex = scene;
        // Frame order: index, CRC, scene, cycle, then hour, minute and duration.
        String resultHex = TranslateUtil.getIntToHex(result).substring(0,2)+crcHex+sceneHex+cycleHex+keyHex;
        return TranslateUtil.getStringToByte(resultHex);
    }

    /**
     * Push public flag to peripheral
     * @param flag flag, implying it is public
     * @return Push data
     */
    public byte[] pushPublicFlagData(boolean flag){
        if(flag){
            return new byte[]{(byte) 0x2A, (byte) 0x01};
        }
        else {
            return new byte[]{(byte) 0x2A, (byte) 0x00};
        }
    }

    /**
     * Save power flag
     * @param savePower save power flag
     * @return Push data
     */
    public byte[] pushSavePowerIntervalData(boolean savePower){
        // 0x06 when not saving power, 0x0C when saving.
        if(!savePower) {
            return new byte[]{(byte) 0x09, (byte) 0x06};
        } else {
            return new byte[]{(byte) 0x09, (byte) 0x0C};
        }
    }

    public byte[] pushSoundStatusData(boolean onOff){
        if(onOff) {
            return new byte[]{(byte) 0x2C, (byte) 0x01};
        } else {
            return new byte[]{(byte) 0x2C, (byte) 0x00};
        }
    }


    /**
     * Pull to run to clean red code, scene and timer data
     * @return to run to clean translator data
     */
    public byte[] pullCleanRedCodeSceneAndTimerData(){
        // Same single byte 0x01 as pullTemperatureData and clearUserDataData.
        return new byte[]{(byte) 0x01};
    }

    /**
     * Get the parameter return data when push red code to peripheral.
     * @param index Red Code，index increase
     * @param keyValue red code
     * @return Push data
     */
    public byte[] pushRedCodeData(String index, String keyValue){
        return composeCodeKeyData_cc2640(index, keyValue);
    }

    /**
     * Get start learn red code parameter
     * @param keyVal key value
     * @return Pull data
     */
    public byte[] pullBeginIrLearnData(int keyVal){
         // Frame is 0x0B, 0x10, then the key value as two bytes.
         byte[] datas = new byte[4];
         datas[0] = 0x0B;
         datas[1] = 0x10;
         byte[] keyValArray = AIBLETools.intTo2Bytes(keyVal);
         datas[2] = keyValArray[0];
         datas[3] = keyValArray[1];
         return datas;
     }

     public byte[] pullCancelIrLearnData(){
         return new byte[]{(byte) 0x0C};
     }

     public byte[] pullRequestLearnedCodeData(int keyVal){
         byte[] datas = new byte[3];
         datas[0] = 0x0D;
         byte[] keyValArray = AIBLETools.intTo2Bytes(keyVal);
         datas[1] = keyValArray[0];
         datas[2] = keyValArray[1];
         return datas;
     }

     /**
      * get the parameter return data when run  red code to peripheral
      * @param index  red code  index increase
      * @param keyValue  red code
      * @return return data
      */
     public byte[] pullRunRedCodeData(String index, String keyValue){
         // Only the first two bytes of the index are used, followed by one CRC byte.
         byte[] indexBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(index));
         byte byte0 = indexBytes[0];
         byte byte1 = indexBytes[1];
         int crc = CrcUtils.getCRCForRedCode(keyValue);
         return new byte[]{
                 byte0,
                 byte1,
                 (byte) crc,
         };
     }

    public byte[] runRedCodeContinuesData(String index, String keyValue, int times){
        // high bit marks continuous sending
        byte[] indexBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex((Integer.parseInt(index) | 0x8000)+""));
        byte byte0 = indexBytes[0];
        byte byte1 = indexBytes[1];
        int crc = CrcUtils.getCRCForRedCode(keyValue);
        return new byte[]{
                byte0,
                byte1,
                (byte) crc,
                (byte) times,
        };
    }

    public byte[] stopRunRedCodeContinuesData(){
        // 0xFFFF in the index position ends continuous sending.
        return new byte[]{(byte) 0xFF, (byte)0xFF};
    }

     /**
      * Push scene to peripheral parameter
      * @param index scene Index
      * @param keyValue  scene Value
      * @return push scene data
      */
    public byte[] pushSceneData(String index, String keyValue){
        return composeSceneOrTimerData_cc2640(index, keyValue);
    }

     /**
      * Get to delete red code parameter
      * @param index Index
      * @return to delete red code parameter
      */
    public byte[] pullDeleteRedCodeData(int index){
        byte[] byte00 = new byte[2];
        byte[] keyValArray = AIBLETools.intTo2Bytes(index);
        byte00[0] = keyValArray[0];
        byte00[1] = keyValArray[1];

        return byte00;
    }

    /**
     * Get to delete scene parameter
     * @param index Index
     * @return to delete scene parameter
     */
    public byte[] pullDeleteSceneData(String index){
        // The callers pass the decimal scene id: its low byte, as for the other scene and timer commands.
        return TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(index).substring(0,2));
    }

    /**
     * Get to run scene parameter
     * @param index scene Index
     * @param keyValue scene value
     * @return to run scene parameter
     */
    public byte[] pullRunSceneData(String index, String keyValue){
        // Parsing normalises the index, so "007" becomes "7" and is then padded to "07".
        Integer indexInteger = Integer.parseInt(index);
        String indexNew = indexInteger+"";
        if(indexNew.length()<2){
            indexNew = 0 + indexNew;
        }
        int crc = CrcUtils.getCRCForCode(keyValue);
        byte[] indexBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(indexNew).substring(0,2));
        // Only the first index byte is kept, followed by the low 8 bits of the CRC.
        return new byte[]{indexBytes[0], (byte) crc};
    }

    /**
     * Builds the framed upload for a scene or timer code. Each packet is
     * [sequence][length][payload] and is at most 20 bytes. The first packet is sequence 1 with
     * length 18 (a 4-byte header plus 14 data bytes). Middle packets are numbered 2, 3, … and
     * carry 18 bytes each. The last packet is sequence 0xFF and carries the remainder. A null code
     * fails at code.length() inside the try, and any failure returns an empty array.
     */
    private static byte[] composeSceneOrTimerData_cc2640(String index, String code) {
        String identy = TranslateUtil.getIntToHex(index).substring(0, 2);
        String redCodeValue = "";
        if (code != null) {
            // The pattern removes all whitespace, so "0A 1B\n2C" becomes "0A1B2C".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(code);
            redCodeValue = m.replaceAll("");
        }
        try {
            ByteBuffer buffer;
            int count;
            int left;
            // Hex is read two characters per byte, so an odd length gets a trailing "0": "ABC"
            // becomes "ABC0".
            if (redCodeValue.length() % 2 == 1) {
                redCodeValue = redCodeValue + "0";
            }

            int crc = CrcUtils.getCRCForCode(redCodeValue);
            byte[] bs = TranslateUtil.everyTwoCharacters(redCodeValue);
            // first packet carries 14 data bytes, following packets 18 each
            if (bs.length > 14) {
                // For example, 40 data bytes give 40 - 14 = 26, so count = 1 and left = 8. That
                // makes packets of 20, 20 and 10 bytes. The buffer is sized for 60 bytes; the flip
                // below cuts it to the 50 bytes actually written.
                count = (bs.length - 14) / 18;
                left = (bs.length - 14) % 18;
                buffer = ByteBuffer.allocate((count + 2) * 20);
            } else {
                count = bs.length / 14;
                left = bs.length;
                // The single-packet form writes 2 + 4 + left bytes. The one spare byte allocated
                // here is removed by the flip.
                buffer = ByteBuffer.allocate(7 + left);
            }

            // The length field is the code's byte count plus 2, sent as two bytes.
            byte[] lengthBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(redCodeValue.length() / 2 + 2 + "")); // count of red code length
            byte[] indexBytes = TranslateUtil.getStringToByte(identy);

            byte byte0 = lengthBytes[0];
            byte byte1 = lengthBytes[1];
            byte byte2 = indexBytes[0];
            byte byte3 = (byte) crc;
            byte[] headerBytes = new byte[]{byte0, byte1, byte2, byte3};
            int str_index;
            int loop;
            int calculateIndex;
            int valCount;

            if (bs.length > 14) {
                buffer.put((byte) 1);
                buffer.put((byte) 18);
                buffer.put(headerBytes);
                for (str_index = 0; str_index < 14; ++str_index) {
                    buffer.put(bs[str_index]);
                }

                if (count > 0) {
                    calculateIndex = 0;
                    for (loop = 0; loop < count; ++loop) {
                        buffer.put((byte) ((byte) loop + 2));
                        buffer.put((byte) 18);

                        for (valCount = 0; valCount < 18; ++valCount) {
                            buffer.put(bs[calculateIndex + 14]);
                            ++calculateIndex;
                        }
                    }

                    // The end packet is always sent, even when left is 0; it is then just [0xFF,
                    // 0].
                    buffer.put((byte) -1);
                    buffer.put((byte) left);
                    int start = bs.length - left;

                    for (loop = 0; loop < left; ++loop) {
                        buffer.put(bs[start + loop]);
                    }
                } else {
                    buffer.put((byte) -1);
                    buffer.put((byte) left);

                    for (str_index = 0; str_index < left; ++str_index) {
                        buffer.put(bs[str_index + 14]);
                    }
                }
            } else {
                buffer.put((byte) -1);
                buffer.put((byte) (left + 4));
                buffer.put(headerBytes);

                for (calculateIndex = 0; calculateIndex < left; ++calculateIndex) {
                    buffer.put(bs[calculateIndex]);
                }
            }

            // Only the bytes written are copied out, not the full allocation.
            buffer.flip();
            byte[] newbyte = new byte[buffer.limit()];
            buffer.get(newbyte);
            return newbyte;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Same packet scheme as composeSceneOrTimerData_cc2640, but the header is 5 bytes: length (2),
     * index (2) and CRC (1). That leaves 13 data bytes in the first packet.
     */
    private static byte[] composeCodeKeyData_cc2640(String index, String irCodeKey) {
        byte[] result = new byte[0];
        String intToHex = TranslateUtil.getIntToHex(index);
        List<byte[]> listall = new ArrayList<>();
        String redCodeValue = "";
        if (irCodeKey != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(irCodeKey);
            redCodeValue = m.replaceAll("");
        }

        try {
            ByteBuffer buffer;
            byte[][] bytes;
            int count;
            int left;
            if (redCodeValue.length() % 2 == 1) {
                redCodeValue = redCodeValue + "0";
            }

            // The CRC covers the learned code as received, before decoding. The packet payload is
            // the decoded form.
            int crc = CrcUtils.getCRCForRedCode(redCodeValue);
            String deCodeString = SDunZipAlgorithmData.decodeIrLearnedCode(redCodeValue);
            byte[] bs = TranslateUtil.everyTwoCharacters(deCodeString);
            // first packet carries 13 data bytes, following packets 18 each
            if (bs.length > 13) {
                count = (bs.length - 13) / 18;
                left = (bs.length - 13) % 18;
                bytes = new byte[count + 2][20];
                buffer = ByteBuffer.allocate((count + 2) * 20);
            } else {
                // Here bs.length is at most 13, so left equals bs.length.
                count = bs.length / 14;
                left = bs.length % 14;
                bytes = new byte[count + 1][left + 7];
                buffer = ByteBuffer.allocate(left + 7);
            }

            // Length field = decoded byte count + 3. For example, 30 decoded bytes give 33.
            byte[] lengthBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(2 + deCodeString.length() / 2 + 1 + ""));
            byte[] indexBytes = TranslateUtil.getStringToByte(intToHex);
            byte byte0 = lengthBytes[0];
            byte byte1 = lengthBytes[1];
            byte byte2 = indexBytes[0];
            byte byte3 = indexBytes[1];
            byte byte4 = (byte) crc;
            byte[] headerBytes = new byte[]{byte0, byte1, byte2, byte3, byte4};
            int loop;
            int val;
            if(bs.length > 13){
                buffer.put((byte) 1);
                buffer.put((byte) 18);
                buffer.put(headerBytes);
                for (loop = 0; loop < 13; ++loop) {
                    bytes[0][loop + 7] = bs[loop];
                    buffer.put(bs[loop]);
                }

                if(count > 0){
                    int calculateIndex = 0;
                    for(loop = 0; loop < count; loop = loop + 1){
                        buffer.put((byte) ((byte) loop + 2));
                        buffer.put((byte) 18);
                        for(val = 0; val < 18; val = val + 1){
                            buffer.put(bs[calculateIndex + 13]);
                            calculateIndex = calculateIndex + 1;
                        }
                    }
                   buffer.put((byte) -1);
                   buffer.put((byte) left);
                   int start = bs.length - left;
                   for(loop= 0;loop< left;loop=loop+1){
                       buffer.put(bs[start + loop]);
                   }
                }else{
                    buffer.put((byte) -1);
                    buffer.put((byte) left);
                    for(loop =  0;loop <  left ; loop=loop+1){
                       buffer.put(bs[loop + 13]);
                    }
                }
            }else{
                buffer.put((byte) -1);
                buffer.put((byte)(left + 5));
                buffer.put(headerBytes);
                for(loop= 0 ; loop< left; loop++){
                    buffer.put(bs[loop]);
                }
            }

            int rowCount = bytes.length;

            for (val = 0; val < rowCount; ++val) {
                byte[] row = bytes[val];
                listall.add(row);
            }

            for (val = 0; val < listall.size(); ++val) {
                StringBuilder buf = new StringBuilder(listall.get(val).length);
                byte[] bytes1 = listall.get(val);
                int rowLength = bytes1.length;

                for (int i = 0; i < rowLength; ++i) {
                    byte b = bytes1[i];
                    buf.append(String.format("%02X", new Object[]{b}));
                }
            }

            buffer.flip();
            byte[] newbyte = new byte[buffer.limit()];
            buffer.get(newbyte);
            result = newbyte;
        } catch (Exception e) {
            result = new byte[0];
        }

        return result;
    }

    /**
     * Get to request hardware update parameter
     * @param major major version
     * @param minor minor version
     * @param main main version
     * @return parameter byte
     */
    public byte[] pullRequestHardwareUpdateData(int major,int minor,int main){
        // Layout: 0x13, then major, minor and main as two bytes each, then 01 00 00 00, for 11
        // bytes in total.
        byte[] datas = new byte[11];
        datas[0] = 0x13;

        byte[] majorBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(major+""));
        datas[1] = majorBytes[0];
        datas[2] = majorBytes[1];

        byte[] minorBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(minor+""));
        datas[3] = minorBytes[0];
        datas[4] = minorBytes[1];

        byte[] mainBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(main+""));
        datas[5] = mainBytes[0];
        datas[6] = mainBytes[1];

        datas[7] = 0x01;
        datas[8] = 0x00;
        datas[9] = 0x00;
        datas[10] = 0x00;

        return datas;
    }

    /**
     * Get byte array for restart hardware
     * @param mode restart mode, in 1-2
     * @return parameter byte
     */
    public byte[] pullRestartHardwareData(int mode){
        byte[] datas = new byte[2];
        datas[0] = 0x14;
        // Any mode other than 1 or 2 leaves the second byte 0.
        if(mode == 1){
            datas[1] = 0x01;
        }
        if(mode == 2){
            datas[1] = 0x02;
        }
        return datas;
    }

    /**
     * Get byte array for pull upgrade firmware info
     * @param mode info mode
     * @return parameter byte
     */
    public byte[] pullUpgradeFirmwareInfoData(int mode){
        byte[] datas = new byte[2];
        datas[0] = 0x15;
        if(mode == 1){
            datas[1] = 0x01;
        }else if (mode == 2){
            datas[1] = 0x02;
        }
        return datas;
    }

    /**
     * Get byte array for push firmware upgrade info
     * @param packageNum package number
     * @param packageBytes package bytes
     * @return parameter byte
     */
    public byte[] pushFirmwareUpgradeInfoData(int packageNum, byte[] packageBytes){
        // A 2-byte package number followed by the package bytes unchanged.
        byte[] data = new byte[2+packageBytes.length];
        byte[] packageNumBytes = TranslateUtil.getStringToByte(TranslateUtil.getIntToHex(packageNum+""));
        data[0] = packageNumBytes[0];
        data[1] = packageNumBytes[1];

        System.arraycopy(packageBytes, 0, data, 2, packageBytes.length);
        return data;
    }

}
