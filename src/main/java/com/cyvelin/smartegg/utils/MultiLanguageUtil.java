/*
 * Small string helpers: swap the literal key name "Smart Egg" for its localized string, test for
 * the "ak_mute" key, and turn arbitrary text into an identifier.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aicotech.aicoupdate.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiLanguageUtil {

	public static String getSmartEgg(Context context, String key_name){
		if ("Smart Egg".equals(key_name)) {
			return  context.getResources().getString(R.string.KeySmartEgg);
		}else {
			return key_name;
		}
	}
	
	public static boolean isMute(String key_name){
		boolean isMute = false; 
		if (!TextUtils.isEmpty(key_name) && key_name.equals("ak_mute")) {
			isMute = true;
		}
		return isMute;
	}
	
	
	/**
	 * Replaces each character outside A–Z, a–z, 0–9 and _ with "_" plus its char code, then
	 * prepends preStr; for example, validName("a-b", "k_") gives "k_a_45b". replace swaps every
	 * occurrence at once, so a repeated character is fully handled on its first match.
	 */
	public static String validName(String str, String preStr) {
		String ret_str = str;
		String regex = "[^A-Za-z0-9_]";
		Matcher matcher = Pattern.compile(regex).matcher(str);
		while (matcher.find()) {
			String result = matcher.group();
			try {
				ret_str = ret_str.replace(result, "_" + stringToAscii(result));
		        } catch (Exception e) {
		        	ret_str = ret_str.replace(result, "_" + stringToAscii(result)); 
		        }
		}
		return preStr + ret_str;
	}
	
	/**
	 * Joins the char codes with commas; a single matched character gives one number, so " "
	 * becomes "32".
	 */
	private static String stringToAscii(String value) {
		StringBuffer sbu = new StringBuffer();
		char[] chars = value.toCharArray(); // 把字符中转换为字符数组
		for (int i = 0; i < chars.length; i++) { // 输出整型数组
			if (i != chars.length - 1) {
				sbu.append((int) chars[i]).append(",");
			} else {
				sbu.append((int) chars[i]);
			}
		}
		return sbu.toString();
	}

}
