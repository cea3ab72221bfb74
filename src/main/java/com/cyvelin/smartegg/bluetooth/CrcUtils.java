/*
 * Turns hex text into bytes and computes an 8-bit additive checksum over them. Each public entry
 * point strips whitespace with replaceBlank, parses hex pairs with everyTwoCharacters, then sums
 * the bytes modulo 256. The red-code path also pads odd-length text with fillPlace and adds the
 * last byte a second time. Both entry points return 0 when any step throws.
 */
package com.cyvelin.smartegg.bluetooth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrcUtils {
	public static int getCRCForRedCode(String src){
		try{
			String dataStr = replaceBlank(src);
			dataStr = fillPlace(dataStr);
			byte[] datas = everyTwoCharacters(dataStr);
			// Example: "0102FF" gives bytes 1, 2, 255. The sum wraps 258 to 2, then adding 255
			// again gives 257, which wraps to 1. Empty input reads datas[-1], throws, and yields
			// 0.
			int convert = Crc8CheckSumForRedCode(datas, dataStr.length() / 2);
			return convert;
		}catch (Exception e) {
			return 0;
		}
	}

	public static int getCRCForCode(String src){
		try{
			String dataStr = replaceBlank(src);
			// With no padding, odd-length text makes everyTwoCharacters return null, so the
			// checksum throws and 0 is returned.
			byte[] datas = everyTwoCharacters(dataStr);
			int convert = Crc8CheckSum(datas, dataStr.length() / 2);
			return convert;
		}catch (Exception e) {
			return 0;
		}
	}

	// 8-bit additive checksum over the first leng bytes
	public static int Crc8CheckSum(byte datas[], int leng)
	{
		int sum = 0;

		for(int i=0; i<leng ; ++i)
		{
			sum += datas[i] & 0xff;
			// One subtraction is enough because sum is at most 255 before each byte of at most 255
			// is added.
			if( sum > 255 )
				sum -= 256;
		}
		return sum;
	}

	// Same checksum, with the last byte added once more
	public static int Crc8CheckSumForRedCode(byte datas[], int leng)
	{
		int sum = 0;

		for(int i=0; i<leng ; ++i)
		{
			sum += datas[i] & 0xff;
			if( sum > 255 )
				sum -= 256;
		}
		sum += datas[leng-1] & 0xff;
		if(sum > 255){
			sum -= 256;
		}
		return sum;
	}

	public static byte[] everyTwoCharacters(String str){
		try{
		    byte[] array = new byte[str.length() / 2];
		    int j = 0;
		    for(int i = 0; i < str.length(); i = i + 2){
			String temp = str.substring(i, i + 2);
			int res = temp.charAt(0);
			int saver = 0;
			int highbit = 0;
			int lowbit = 0;
			// A character outside 0-9, A-F and a-f counts as nibble 0 rather than failing.
			if(res >= 48 && res <= 57){
				saver = (res - 48) << 4;
			}else if(res >= 65 && res <= 70){
				saver = ((res - 65) + 10) << 4;
			}else if(res >= 97 && res <= 102){
				saver = ((res - 97) + 10) << 4;
			}
			highbit = saver;
			res = temp.charAt(1);
			saver = 0;
			if(res >= 48 && res <= 57){
				saver = ((res - 48));
			}else if(res >= 65 && res <= 70){
				saver = ((res - 65) + 10);
			}else if(res >= 97 && res <= 102){
				saver = ((res - 97) + 10);
			}
			lowbit = saver;
			array[j++] = (byte) (highbit + lowbit);
		    }
		    return array;
		} catch(Exception e){
			return null;
	    }
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static String fillPlace(String str) {
		if(str.length() % 2 == 1){
			str += "0";
		}
		return str;
	}

}
