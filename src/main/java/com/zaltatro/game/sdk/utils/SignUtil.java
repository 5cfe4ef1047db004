package com.zaltatro.game.sdk.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Digests for request signatures and download keys. The shared secrets come from SecurityUtil;
 * without the native key library they are empty.
 */
public class SignUtil {
	/**
	 * Upper-case hex MD5 of the UTF-8 bytes; the gift calls lower-case it themselves.
	 */
	public static String md5(String s) {
		return md5OfBytes(s.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * Upper-case hex MD5 of the bytes.
	 */
	public static String md5OfBytes(byte[] bytes) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The sign of the statistics calls: lower-case hex MD5, 32 characters.
	 */
	public static String sign(String s) {
		return md5(s).toLowerCase(Locale.US);
	}

	/**
	 * The key a download of this URL is stored under.
	 */
	public static String hash(String url) {
		return sign(url);
	}

	/**
	 * Appended to merchantId + appId + appKey before the Sign parameter is digested.
	 */
	public static String getSignSuffix() {
		return new String(toKeyBytes(SecurityUtil.getC()));
	}

	/**
	 * Appended to the statistics data before their sign is digested.
	 */
	public static String getSignKey() {
		return new String(toKeyBytes(SecurityUtil.getD()));
	}

	/**
	 * The bytes of a key string; no key gives no bytes.
	 */
	public static byte[] toKeyBytes(String key) {
		return key == null ? new byte[0] : key.getBytes(Charset.forName("UTF-8"));
	}
}
