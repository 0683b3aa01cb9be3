/*
 * Encrypts text with Triple-DES under the fixed DES3_KEY and returns the cipher bytes as
 * single-line Base64.
 */
package com.zalrano.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES for the passwords the login sends and the account list stores: DESede/ECB/PKCS5Padding
 * with a 24-byte key, the cipher text given as Base64.
 */
public class DESUtil {

	/** The server's 24-byte key; a placeholder in this build. */
	public static final String DES3_KEY = "ZALRANO_DES3_PLACEHOLDER";

	/**
	 * @throws Exception when the cipher is not available; callers then keep the plain text
	 */
	public static String des3EncodeECB(String text) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the key's UTF-8 bytes and throws if there are
		// fewer.
		DESedeKeySpec spec = new DESedeKeySpec(DES3_KEY.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
		// NO_WRAP leaves out line breaks; PKCS5 padding makes the cipher text a whole number of
		// 8-byte blocks.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
