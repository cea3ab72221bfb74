package com.cyvelin.smartegg.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 for the encrypted data the server sends (IR codes, rule data, the IR script): Base64
 * text of AES/CBC/PKCS5Padding ciphertext under the fixed KEY and IV below. The server encrypts
 * with the same constants (aes_encrypt_256).
 */
public class AES256 {

	public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/** 32 bytes (AES-256). */
	public static final String KEY = "project-ir-data-aes256-key-00001";
	/** 16 bytes. */
	public static final String IV = "project-ir-iv-01";

	/**
	 * Returns the UTF-8 plaintext, or null when the text is null or does not decrypt under KEY
	 * (e.g. data encrypted with another key); callers then treat the value as absent.
	 */
	public static String aes_decrypt_256(String text) {
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
			return new String(plain, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Base64 (no line breaks) of the ciphertext of the UTF-8 text. */
	public static String aes_encrypt_256(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("utf-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("utf-8"), "AES"),
				new IvParameterSpec(IV.getBytes("utf-8")));
		return cipher;
	}
}
