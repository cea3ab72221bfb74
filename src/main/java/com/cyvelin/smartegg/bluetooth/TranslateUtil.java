/*
 * Turns hex command strings into lists of byte frames of at most 20 bytes, and converts between
 * decimal, hex, bytes and ASCII. It also builds small payload pieces: clock time, weekday masks
 * and scene timing. The three frame builders share one pattern: parse the hex to bytes, then split
 * them. The first frame is tagged 1, middle frames are numbered from 2, and the last frame is
 * tagged 0xFF with the remainder count. A short payload becomes a single 0xFF frame. getIntToHex
 * supplies the low-byte-first two-byte hex used for the length and id fields. Every method is
 * static and no state is shared, and exceptions inside the frame builders are caught.
 */
package com.cyvelin.smartegg.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateUtil {

    /**
     * Builds frames with a one-byte total length. The first frame is 1, 18, the length, then 17
     * data bytes. Middle frames carry an index from 2 and 18 bytes. The last frame is 0xFF, the
     * remainder count and the remainder, zero-padded to 20 bytes. Payloads of 17 bytes or fewer go
     * into one short frame instead. The length byte is the byte count cast to byte, so 256 bytes
     * or more wrap.
     */
    public static List<byte[]> translate(String hex) {
        // Strips every space, tab and line break, so "0A 1B" and "0A1B" give the same bytes.
        if (hex != null)
            hex = Pattern.compile("\\s*|\t|\r|\n").matcher(hex).replaceAll("");
        else
            hex = "";
        List<byte[]> frameList = new ArrayList<byte[]>();
        try {
            // With an odd count of hex chars, the last substring throws. This is caught below, and
            // the list comes back empty because frames are added to it only at the end.
            byte[] data = new byte[hex.length() / 2];
            int i = 0;
            int j = 0;
            while (i < hex.length()) {
                String str = hex.substring(i, i + 2);
                // Each char is mapped by its code: 48-57 are 0-9, 65-70 are A-F and 97-102 are
                // a-f. Anything else counts as zero, so "G1" becomes 0x01.
                int k = str.charAt(0);
                int m = str.charAt(1);
                if ((k >= 48) && (k <= 57))
                    k = (k - 48) * 16;
                else if ((k >= 65) && (k <= 70))
                    k = (k - 65 + 10) * 16;
                else if ((k >= 97) && (k <= 102))
                    k = (k - 97 + 10) * 16;
                else
                    k = 0;
                if ((m >= 48) && (m <= 57))
                    m -= 48;
                else if ((m >= 65) && (m <= 70))
                    m = m - 65 + 10;
                else if ((m >= 97) && (m <= 102))
                    m = m - 97 + 10;
                else
                    m = 0;
                // The high nibble times 16 plus the low nibble is 0-255. The cast stores values
                // above 127 as negative bytes, so "FF" gives -1.
                data[j] = (byte) (k + m);
                j++;
                i += 2;
            }
            byte[][] frames = null;
            int n = 0;
            int tt = 0;
            if (data.length > 17) {
                // Example: 40 bytes leave 23 after the first 17, so n = 1 full middle frame and tt
                // = 5. That gives three 20-byte frames holding bytes 0-16, 17-34 and 35-39.
                n = (data.length - 17) / 18;
                tt = (data.length - 17) % 18;
                frames = new byte[n + 2][20];
            } else {
                // Here data has 17 bytes or fewer, so n is 0 and tt is the whole length. The one
                // frame is tt + 3 bytes long, with no zero padding.
                n = data.length / 18;
                tt = data.length % 18;
                frames = new byte[n + 1][tt + 3];
            }
            if (data.length > 17) {
                frames[0][0] = 1;
                frames[0][1] = 18;
                frames[0][2] = (byte) data.length;
                for (int nn = 0; nn < 17; nn++) {
                    frames[0][(nn + 3)] = data[nn];
                }
                if (n > 0) {
                    int jj = 0;
                    for (int ii = 0; ii < n; ii++) {
                        frames[(ii + 1)][0] = (byte) (ii + 2);
                        frames[(ii + 1)][1] = 18;
                        for (int kk = 0; kk < 18; kk++) {
                            frames[(ii + 1)][(kk + 2)] = data[(17 + jj)];
                            jj++;
                        }
                    }
                    // When the tail is empty (tt = 0, e.g. 35 bytes), a last frame holding only
                    // 0xFF and 0 is still built, so multi-frame output always ends with an 0xFF
                    // frame.
                    frames[(n + 1)][0] = -1;
                    frames[(n + 1)][1] = (byte) tt;
                    for (int k = 0; k < tt; k++) {
                        frames[(n + 1)][(k + 2)] = data[(data.length - tt + k)];
                    }
                } else {
                    // With 18 to 34 bytes there are no middle frames, and data from index 17 goes
                    // straight into the second frame.
                    frames[1][0] = -1;
                    frames[1][1] = (byte) tt;
                    for (int k = 0; k < tt; k++) {
                        frames[1][(k + 2)] = data[(17 + k)];
                    }
                }
            } else {
                frames[0][0] = -1;
                // In the single frame, the second byte is tt + 1 and the third is tt itself. Empty
                // input gives the 3-byte frame FF 01 00.
                frames[0][1] = (byte) (tt + 1);
                frames[0][2] = (byte) tt;
                for (int k = 0; k < tt; k++) {
                    frames[0][(k + 3)] = data[k];
                }
            }
            for (byte[] frame : frames) {
                frameList.add(frame);
            }
        } catch (Exception e) {
            Log.e("ble_error", e.getMessage());
        }
        return frameList;
    }

    /**
     * Builds frames for a code sent with a two-byte command. The first frame is 1, 18, the
     * little-endian total length, the two bytes of idHex, the CRC and then 13 data bytes.
     * Middle frames are an index from 2 up, 18, then 18 data bytes. The last frame is -1 (0xFF),
     * the remainder count and the remainder. Any exception returns an empty list, because rows are
     * added only at the end.
     */
    public static List<byte[]> translate_cc2640_coustom(
            String idHex, String code) {
        List<byte[]> frameList = new ArrayList<byte[]>();
        if (code != null) {
            code = Pattern.compile("\\s*|\t|\r|\n")
                    .matcher(code)
                    .replaceAll("");
        } else {
            code = "";
        }
        try {
            // Padding with "0" lets the string split into whole bytes: "ABC" becomes "ABC0".
            if (code.length() % 2 == 1) {
                code = code + "0";
            }
            // The CRC is taken over the padded code string, while the frames carry the bytes of
            // the string id_deStringChange returns. Only the low 8 bits of cc are stored.
            int cc = CrcUtils.getCRCForCode(code);
            String id = SDunZipAlgorithmData.id_deStringChange(code);
            // If id has an odd length, everyTwoCharacters returns a single zero byte, and that one
            // byte is what gets framed.
            byte[] data = everyTwoCharacters(id);
            byte[][] frames = null;
            int n = 0;
            int tu = 0;
            if (data.length > 13) {
                // Example: 40 data bytes leave 27 after the first 13, so n = 1 middle frame and tu
                // = 9. The frames hold bytes 0-12, 13-30 and 31-39.
                n = (data.length - 13) / 18;
                tu = (data.length - 13) % 18;
                frames = new byte[n + 2][20];
            } else {
                n = data.length / 14;
                tu = data.length % 14;
                frames = new byte[n + 1][tu + 7];
            }
            if (data.length > 13) {
                frames[0][0] = 1;
                frames[0][1] = 18;
                // The length is the id bytes plus three (two idHex bytes and the CRC), written low
                // byte first by getIntToHex. For example, 30 bytes give 33, then "2100", then the
                // bytes 0x21, 0x00.
                String lenth = String.valueOf((id.length() / 2) + 2 + 1);
                lenth = getIntToHex(lenth);
                byte[] ss = getStringToByte(lenth);
                frames[0][2] = ss[0];
                frames[0][3] = ss[1];
                // idHex must hold at least four hex chars. getIntToHex returns "0" for
                // empty input, which makes ss[1] throw, so the result is an empty list.
                ss = getStringToByte(idHex);
                frames[0][4] = ss[0];
                frames[0][5] = ss[1];
                frames[0][6] = (byte) cc;
                for (int nn = 0; nn < 13; nn++) {
                    frames[0][(nn + 7)] = data[nn];
                }
                if (n > 0) {
                    int jj = 0;
                    for (int ii = 0; ii < n; ii++) {
                        frames[(ii + 1)][0] = (byte) (ii + 2);
                        frames[(ii + 1)][1] = 18;
                        for (int kk = 0; kk < 18; kk++) {
                            frames[(ii + 1)][(kk + 2)] = data[(13 + jj)];
                            jj++;
                        }
                    }
                    frames[(n + 1)][0] = -1;
                    frames[(n + 1)][1] = (byte) tu;
                    for (int k = 0; k < tu; k++) {
                        frames[(n + 1)][(k + 2)] = data[(data.length - tu + k)];
                    }
                } else {
                    frames[1][0] = -1;
                    frames[1][1] = (byte) tu;
                    for (int k = 0; k < tu; k++) {
                        frames[1][(k + 2)] = data[(13 + k)];
                    }
                }
            } else {
                // This allocation replaces the tu + 7 rows made above, so the single frame is
                // exactly six header bytes plus tu data bytes. n is still 0 here because data has
                // at most 13 bytes.
                frames = new byte[n + 1][tu + 6];
                frames[0][0] = -1;
                // The second byte counts what follows it: two length bytes, one idHex byte, the
                // CRC and tu data bytes.
                frames[0][1] = (byte) (tu + 4);
                // A single frame carries only one byte of idHex, so the length is the data
                // bytes plus that byte and the CRC.
                String lenth = String.valueOf((id.length() / 2) + 2);
                lenth = getIntToHex(lenth);
                byte[] ss = getStringToByte(lenth);
                frames[0][2] = ss[0];
                frames[0][3] = ss[1];
                ss = getStringToByte(idHex);
                frames[0][4] = ss[0];
                frames[0][5] = (byte) cc;
                for (int k = 0; k < tu; k++) {
                    frames[0][(k + 6)] = data[k];
                }
            }
            for (byte[] frame : frames) {
                frameList.add(frame);
            }
        } catch (Exception e) {
        }

        return frameList;
    }

    /**
     * This frames code as given, without id_deStringChange. The first frame holds 14 data
     * bytes after a 6-byte header with a one-byte code. A code of 13 bytes or fewer goes in one
     * frame, so n is always 0 in the else branch.
     */
    public static List<byte[]> translate_cc2640_coustomForsceneortimer(
            String numHex, String code) {
        List<byte[]> frameList = new ArrayList<byte[]>();
        // the code as it was passed in
        String originalCode = code;
        if (code != null) {
            code = Pattern.compile("\\s*|\t|\r|\n")
                    .matcher(code)
                    .replaceAll("");
        } else {
            code = "";
        }
        try {
            // Odd hex is padded as in translate_cc2640_coustom, so everyTwoCharacters below never
            // takes its odd-length path.
            if (code.length() % 2 == 1)
                code = code + "0";
            int cc = CrcUtils.getCRCForCode(code);
            byte[] data = everyTwoCharacters(code);
            byte[][] frames = null;
            int n = 0;
            int tu = 0;
            if (data.length > 13) {
                // The split uses 14, the number of data bytes the first frame carries. For
                // example, 40 bytes give n = (40 - 14) / 18 = 1 and tu = 8, so the frames hold
                // bytes 0-13, 14-31 and 32-39.
                n = (data.length - 14) / 18;
                tu = (data.length - 14) % 18;
                frames = new byte[n + 2][20];
            } else {
                n = data.length / 14;
                tu = data.length % 14;
                frames = new byte[n + 1][tu + 7];
            }
            if (data.length > 13) {
                frames[0][0] = 1;
                frames[0][1] = 18;
                // The length counts the code bytes after whitespace removal and padding.
                String lenth = String.valueOf((code.length() / 2) + 2);
                lenth = getIntToHex(lenth);
                byte[] ss = getStringToByte(lenth);
                frames[0][2] = ss[0];
                frames[0][3] = ss[1];
                // Only ss[0] is read, so a single byte of numHex goes into the header.
                ss = getStringToByte(numHex);
                frames[0][4] = ss[0];
                frames[0][5] = (byte) cc;
                for (int nn = 0; nn < 14; nn++) {
                    frames[0][(nn + 6)] = data[nn];
                }
                if (n > 0) {
                    int jj = 0;
                    for (int ii = 0; ii < n; ii++) {
                        frames[(ii + 1)][0] = (byte) (ii + 2);
                        frames[(ii + 1)][1] = 18;
                        for (int kk = 0; kk < 18; kk++) {
                            frames[(ii + 1)][(kk + 2)] = data[(14 + jj)];
                            jj++;
                        }
                    }
                    frames[(n + 1)][0] = -1;
                    frames[(n + 1)][1] = (byte) tu;
                    for (int k = 0; k < tu; k++) {
                        frames[(n + 1)][(k + 2)] = data[(data.length - tu + k)];
                    }
                } else {
                    // With 14 to 31 bytes there is no middle frame, and data from index 14 goes
                    // into the second frame. Exactly 14 bytes give a last frame of only FF 00.
                    frames[1][0] = -1;
                    frames[1][1] = (byte) tu;
                    for (int k = 0; k < tu; k++) {
                        frames[1][(k + 2)] = data[(14 + k)];
                    }
                }
            } else {
                // This allocation replaces the tu + 7 rows made above, leaving the six header
                // bytes plus tu data bytes.
                frames = new byte[n + 1][tu + 6];
                frames[0][0] = -1;
                // tu + 4 counts the two length bytes, the numHex byte, the CRC and the data.
                frames[0][1] = (byte) (tu + 4);
                String lenth = String.valueOf((code.length() / 2) + 2);
                lenth = getIntToHex(lenth);
                byte[] ss = getStringToByte(lenth);
                frames[0][2] = ss[0];
                frames[0][3] = ss[1];
                ss = getStringToByte(numHex);
                frames[0][4] = ss[0];
                frames[0][5] = (byte) cc;
                for (int k = 0; k < tu; k++) {
                    frames[0][(k + 6)] = data[k];
                }
            }
            for (byte[] frame : frames) {
                frameList.add(frame);
            }
        } catch (Exception e) {
        }

        return frameList;
    }

    /**
     * Reads hex as consecutive pairs through uniteBytes. A trailing odd char is dropped, since the
     * array has length / 2 entries. A non-hex char makes Byte.decode throw NumberFormatException.
     * Example: "2100" gives {0x21, 0x00}.
     */
    public static byte[] getStringToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = uniteBytes(
                    hex.substring(i * 2, i * 2 + 1),
                    hex.substring(i * 2 + 1, i * 2 + 2));
        return bytes;
    }

    /**
     * Writes each byte as two upper-case hex digits with no separator. Masking with 0xFF keeps
     * negative bytes positive, so -1 prints as "FF". An empty array gives "".
     */
    public static String printHexString(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() == 1)
                str = "0" + str;
            hex.append("" + str.toUpperCase());
        }
        return hex.toString();
    }

    /**
     * Byte.decode parses each single hex digit as 0-15. The high digit is shifted four bits and
     * ORed with the low one, so "F", "A" gives 0xF0 | 0x0A, stored as -6.
     */
    private static byte uniteBytes(String high, String low) {
        byte b0 = Byte.decode("0x" + high).byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + low).byteValue();
        return (byte) (b0 | b1);
    }

    /**
     * localId is a decimal string, and getIntToHex turns it into two low-byte-first hex bytes for
     * idHex; for example, "258" gives "0201".
     */
    public static List<byte[]> translate_cc2640(String localId,
                                                String code) {
        String intToHex = getIntToHex(localId);
        return translate_cc2640_coustom(intToHex, code);
    }

    public static List<byte[]> translate_scene_cc2640(String number,
                                                      String code) {
        String numHex;
        numHex = getIntToHex(number);
        // Keeps only the low byte, so "3" becomes "0300" and then "03". This throws when
        // number is null, empty or not a number, because getIntToHex then returns fewer than
        // two chars.
        numHex = numHex.substring(0, 2);
        return translate_cc2640_coustomForsceneortimer(numHex, code);
    }

    /**
     * 传入数字获得其16进制转换
     */
    public static String getIntToHex(String decimal) {
        String tempStr = "0";
        try {
            // Null or empty input returns "0" through the else branch. A string Integer.parseInt
            // rejects returns "" from the catch.
            if ((decimal != null) && (!"".equals(decimal))) {
                int number = Integer.parseInt(decimal);
                Log.d("ble_ti", "init num:" + number);
                tempStr = Integer.toHexString(number);
                // Pads the hex to four digits: 300 gives "12c" and then "012c". Four digits stay
                // as they are. Longer results (above 0xFFFF, or negative numbers, which print as
                // eight digits) are left unpadded.
                if (tempStr.length() == 3) {
                    tempStr = "0" + tempStr;
                } else if (tempStr.length() == 2) {
                    tempStr = "00" + tempStr;
                } else if (tempStr.length() == 4) {
                } else if (tempStr.length() == 1) {
                    tempStr = "000" + tempStr;
                }
                // Swaps the two halves so the low byte comes first: "012c" becomes "2c01". Longer
                // strings are only rotated by two chars, so "10000" becomes "00010".
                tempStr = tempStr.substring(2) + tempStr.substring(0, 2);
            } else {
                return "0";
            }
        } catch (Exception e) {
            tempStr = "";
        }
        return tempStr;
    }

    /**
     * 字符串每两个进行分割操作
     */
    public static byte[] everyTwoCharacters(String hex) {
        // An odd-length string returns a one-element array holding 0, without reading any hex.
        if (hex.length() % 2 == 1)
            return new byte[1];
        byte[] bytes = new byte[hex.length() / 2];
        int i = 0;
        int j = 0;
        try {
            while (i < hex.length()) {
                String str = hex.substring(i, i + 2);
                // Uses the same digit mapping as translate, with any char outside 0-9, A-F and a-f
                // read as zero. Because the length is even here, each substring stays in range.
                int k = str.charAt(0);
                int m = str.charAt(1);
                if ((k >= 48) && (k <= 57))
                    k = (k - 48) * 16;
                else if ((k >= 65) && (k <= 70))
                    k = (k - 65 + 10) * 16;
                else if ((k >= 97) && (k <= 102))
                    k = (k - 97 + 10) * 16;
                else
                    k = 0;
                if ((m >= 48) && (m <= 57))
                    m -= 48;
                else if ((m >= 65) && (m <= 70))
                    m = m - 65 + 10;
                else if ((m >= 97) && (m <= 102))
                    m = m - 97 + 10;
                else
                    m = 0;
                bytes[j] = (byte) (k + m);
                j++;
                i += 2;
            }
        } catch (Exception e) {
        }
        return bytes;
    }

    /**
     * 将16进制的STring转为acsii
     */
    public static String HexToIntString(String content) {
        StringBuffer buff = new StringBuffer();
        // Decodes each pair of hex digits. A value under 48 (below the char '0') is appended as
        // its decimal number; any other value is appended as the char with that code. So "0131"
        // gives "1" then "1", i.e. "11". An odd length throws when the last pair is read, and a
        // non-hex pair throws NumberFormatException.
        for (int i = 0; i < content.length(); i = i + 2) {
            String s = content.subSequence(i, i + 2).toString();
            int hex = Integer.parseInt(s, 16);
            if (hex < 48) {
                buff.append(hex + "");
            } else {
                buff.append((char) hex + "");
            }
        }
        return buff.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        String hex = null;
        // Null or empty input returns null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return hex;
        }
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i] & 0xFF;
            hex = Integer.toHexString(j);
            // Output uses lower-case digits, zero-padded to two, so {0x0A, (byte) 0xFF} gives
            // "0aff".
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String transform_callBackData_forUserID(byte[] frame) {
        String str = "0";
        byte[] digits = new byte[8];
        // Only frames starting with 3, 1 are decoded; any other frame gives "0". The frame needs
        // 11 bytes when frame[2] is 7 and 10 otherwise, or the copy below throws
        // ArrayIndexOutOfBoundsException.
        if (frame[0] != 3 || frame[1] != 1) {
            return str;
        }
        String tempStr = "";
        // When the third byte is 7, it is skipped and the eight ASCII digits start at index 3;
        // otherwise they start at index 2.
        if (frame[2] == 7) {
            for (int i = 0; i < 8; i++)
                digits[i] = frame[(i + 3)];
            tempStr = EncodingUtils.getAsciiString(digits);
        } else {
            for (int i = 0; i < 8; i++)
                digits[i] = frame[(i + 2)];
            tempStr = EncodingUtils.getAsciiString(digits);
        }
        // Parsing and printing drops leading zeros, so "00001234" becomes "1234". Non-digit bytes
        // make Integer.valueOf throw NumberFormatException, which is not caught here.
        return String.valueOf(Integer.valueOf(tempStr).intValue());
    }

    public static String getUtcTimeFromPhone() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance() uses the default time zone.
        String day_of_week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        String hour_of_day = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));
        // Calendar numbers days from Sunday = 1, so this remaps them to Monday = 01 through Sunday
        // = 07.
        if ("1".equals(day_of_week))
            day_of_week = "07";
        else if ("2".equals(day_of_week))
            day_of_week = "01";
        else if ("3".equals(day_of_week))
            day_of_week = "02";
        else if ("4".equals(day_of_week))
            day_of_week = "03";
        else if ("5".equals(day_of_week))
            day_of_week = "04";
        else if ("6".equals(day_of_week))
            day_of_week = "05";
        else if ("7".equals(day_of_week))
            day_of_week = "06";
        // getIntToHex puts the low byte first, so its first two chars are the value as one hex
        // byte; 13 gives "0d".
        String str = getIntToHex(hour_of_day);
        hour_of_day = str.substring(0, 2);
        str = getIntToHex(minute);
        minute = str.substring(0, 2);
        str = getIntToHex(second);
        second = str.substring(0, 2);
        // Example: Wednesday 13:05:09 gives "0d" + "05" + "09" + "03", i.e. "0d050903", in
        // lower-case hex.
        return hour_of_day + minute + second + day_of_week;
    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // decodeStream returns null when the resource cannot be decoded. The stream is closed
            // in finally either way, and a failure to close is ignored.
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * For each entry of timerDataJsonArray, appends the id at the same index in codeList and then
     * a delay in low-byte-first hex. The first id gets getIntToHex("5"), i.e. "0500". Each later
     * id gets the gap_time of the previous JSON entry times 5.
     */
    public static String createSceneDataContentWithCodeListInfo(Context context, JSONArray timerDataJsonArray, List<String> codeList, int actionDataLeanth) {
        StringBuffer sceneData = new StringBuffer();
        try {
            for (int i = 0; i < timerDataJsonArray.length(); i++) {
                String id = codeList.get(i);
                // stops at the first id that is not numeric
                Long.parseLong(id);
                sceneData.append(id);
                if (i == 0) {
                    sceneData.append(TranslateUtil.getIntToHex("5"));
                } else {
                    // Reading entry i - 1 means the gap_time of the last entry is never used.
                    JSONObject jsonObject = timerDataJsonArray.getJSONObject(i - 1);
                    String gapTime = jsonObject.getString("gap_time");
                    // Example: gap_time "2" gives 10, then "000a", then "0a00".
                    String hexGaptime = "" + Integer.valueOf(gapTime).intValue() * 5;
                    sceneData.append(TranslateUtil.getIntToHex(hexGaptime));
                }
            }
        } catch (Exception e) {
        }

        // On any exception, the partial string built so far is returned. Causes include a
        // non-numeric id, a codeList shorter than the array, and a missing or non-numeric
        // gap_time.
        return sceneData.toString();
    }

    public static String getHexFormTwo(String weekDays) {
        String str = "";
        int tempNum = 0;
        if ((weekDays != null) && (!"".equals(weekDays))) {
            String[] days = weekDays.split(",");
            for (int i = 0; i < days.length; i++) {
                // Day d in 1-7 sets bit d - 1, so "1,3,5" gives 1 + 4 + 16 = 21, "15". Tokens
                // other than 1-7, including ones with spaces, are ignored. A repeated day is added
                // again.
                if ("1".equals(days[i]))
                    tempNum += 1;
                else if ("2".equals(days[i]))
                    tempNum += 2;
                else if ("3".equals(days[i]))
                    tempNum += 4;
                else if ("4".equals(days[i]))
                    tempNum += 8;
                else if ("5".equals(days[i]))
                    tempNum += 16;
                else if ("6".equals(days[i]))
                    tempNum += 32;
                else if ("7".equals(days[i]))
                    tempNum += 64;
            }
            str = Integer.toHexString(tempNum);
        } else {
            str = Integer.toHexString(0);
        }
        // With each day listed once the value is at most 0x7f, so one leading zero turns a single
        // digit into a two-char byte. Null or empty input gives "00".
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    public static boolean checkNetworkStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        // Returns true when there is an active network and it reports isAvailable(); roaming does
        // not change that. No active network gives false.
        if ((networkInfo != null) && (networkInfo.isAvailable())) {
            if (networkInfo.isRoaming()) {
                return true;
            }
            return true;
        }
        return false;
    }
}
