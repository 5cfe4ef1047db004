package com.zaltatro.game.sdk.utils;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * The password forms the requests send.
 */
public class PasswordUtils {

	/**
	 * The hashed password of login, Kubi and password-change requests: lower-case hex MD5 of the
	 * UTF-8 bytes.
	 */
	public static String encryptPassword(String password) {
		return SignUtil.md5(password).toLowerCase(Locale.US);
	}

	/** The same hashed password, as the register requests name it. */
	public static String encode(String password) {
		return encryptPassword(password);
	}

	/** The same hashed password, as the reset, user-info and message requests name it. */
	public static String encrypt(String password) {
		return encryptPassword(password);
	}

	/**
	 * RSA (PKCS#1 v1.5 padding) with a Base64 X.509 public key; the result is Base64, or null when
	 * the key or the data can't be used.
	 */
	public static String encrypt(String blocks, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64Util.decode(publicKey)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64Util.encode(cipher.doFinal(blocks.getBytes(Charset.forName("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
