package com.cyvelin.smartegg.apicustom;

import java.security.MessageDigest;

/**
 * Hashes for the request sign: BaseParamsModel.getSigin and SynAllRemoterParamsModel take
 * encryptToSHA of the joined parameters, then getMD5 of that. Both return lower-case hex.
 */
public class HttpApiCustom {

	public static String encryptToSHA(String info) {
		return digest("SHA-1", info);
	}

	public static String getMD5(String info) {
		return digest("MD5", info);
	}

	private static String digest(String algorithm, String info) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(info.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
