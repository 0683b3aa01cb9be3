/*
 * Turns Base64 text back into UTF-8 plain text with AES: the key text is hashed with MD5 to a
 * 16-byte AES key, then the Base64 is decoded and decrypted, and any failure is logged and turned
 * into null.
 */
package com.zalrano.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes AES-encoded text sent as data (effect shaders): Base64 of AES/ECB/PKCS5Padding, the 128-bit key
 * being the MD5 of the key text.
 */
public class AESCodec {

	private static final String TAG = AESCodec.class.getSimpleName();

	public static final String DEFAULT_KEY = "SHADER_KEY_PLACEHOLDER";

	public static String decode(String text) {
		return decode(DEFAULT_KEY, text);
	}

	/**
	 * @return the plain text, or null when the text cannot be decoded
	 */
	public static String decode(String key, String text) {
		try {
			// MD5 always gives 16 bytes, so key text of any length yields a valid AES-128 key.
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			Logger.error(TAG, "decode failed : " + e);
			return null;
		}
	}
}
