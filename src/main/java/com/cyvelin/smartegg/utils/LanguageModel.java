/*
 * Wraps one JSON object describing a country, with the keys code, country_code, country and
 * country_cn. The static lookups search the list from AppLanguage.getLanguageInfo(). Each getter
 * returns null when its key is missing or the object is absent. The static lookups fall back to
 * fixed defaults when the list is null or no entry matches.
 */
package com.cyvelin.smartegg.utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class LanguageModel implements Serializable {
	
	private static final long serialVersionUID = -2354164050713073141L;
	private JSONObject languageInfo;
	
	public LanguageModel() {
	}
	
	public LanguageModel(JSONObject languageInfo) {
		this.languageInfo = languageInfo;
	}
	
	public String getcountry_code() {
		try {
			return languageInfo.getString("country_code");
		} catch (Exception e) {

		}
		return null;
	}
	
	public String getcode() {
		try {
			return languageInfo.getString("code");
		} catch (Exception e) {

		}
		return null;
	}
	
	
	public String getcountry() {
		try {
			return languageInfo.getString("country");
		} catch (Exception e) {

		}
		return null;
	}
	
	// nameType 1 returns the Chinese country name, anything else the default one
	public static String getNameByCode(String code, int nameType) {
		// Both a null list and a miss return the string "86" rather than a country name.
		List<LanguageModel> languageInfo = AppLanguage.getLanguageInfo();
		if(languageInfo == null){
			return "86";
		}
		for (int i = 0; i < languageInfo.size(); i++) {
			if (languageInfo.get(i).getcode().equals(code)) {
				if(nameType == 1){
					return languageInfo.get(i).getcountry_cn();
				}else{
					return languageInfo.get(i).getcountry();
				}
				
			}
		}
		return "86";
	}
	
	public String getcountry_cn() {
		try {
			return languageInfo.getString("country_cn");
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Builds the same flag name pattern as getImageNameByCode, or null when country_code is
	 * missing.
	 */
	public String getImageName() {
		try {
			return "national_flag_"+languageInfo.getString("country_code")+  ".png";
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Matches on country_code and returns that entry's code, defaulting to "1".
	 */
	public static String getCodeByShortname(String shortname) {
		List<LanguageModel> languageInfo = AppLanguage.getLanguageInfo();
		if(languageInfo == null){
			return "1";
		}
		for (int i = 0; i < languageInfo.size(); i++) {
			if (languageInfo.get(i).getcountry_code().equals(shortname)) {
				return languageInfo.get(i).getcode();
			}
		}
		return "1";
	}
	
	/**
	 * For example, an entry with code "1" and country_code "xx" gives national_flag_xx.png; with
	 * no match the result is national_flag_86.png.
	 */
	public static String getImageNameByCode(String code) {
		List<LanguageModel> languageInfo = AppLanguage.getLanguageInfo();
		if(languageInfo == null){
			return "national_flag_86.png";
		}
		for (int i = 0; i < languageInfo.size(); i++) {
			if (languageInfo.get(i).getcode().equals(code)) {
				return "national_flag_"+languageInfo.get(i).getcountry_code()+".png";
			}
		}
		return "national_flag_86.png";
	}

}
