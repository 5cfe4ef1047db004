package com.zaltatro.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes request parameters; null encodes to "".
 */
public class UrlEncodeUtil {

	public static String encode(String s) {
		return encode(s, "utf-8");
	}

	/**
	 * An unknown charset leaves the text unencoded.
	 */
	public static String encode(String s, String charset) {
		if (s == null) {
			return "";
		}
		try {
			// Form encoding: a space becomes "+", so "a b" gives "a+b".
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
