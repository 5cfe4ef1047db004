package com.zaltatro.game.sdk.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS#5 padding) with an 8-character key; the cipher text is Base64. Both methods
 * give null when the key or the text can't be used.
 */
public class CipherUtil {

	public static String encrypt(String plainText, String key) {
		try {
			byte[] data = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(
					plainText.getBytes(Charset.forName("UTF-8")));
			return Base64Util.encode(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String cipherText, String key) {
		try {
			byte[] data = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64Util.decode(cipherText));
			return new String(data, Charset.forName("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher createCipher(int mode, String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
