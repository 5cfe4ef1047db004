package com.zaltatro.game.sdk.utils;

public class Base64Util {

	/**
	 * Encode a small amount of binary data as a line of BASE64 data.
	 * 
	 * @param binaryData
	 *            the binary data to encode
	 * @return String a line of BASE64 encoded data.
	 */
	public static String encode(byte[] binaryData) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < binaryData.length; i += 3) {
			encoded.append(encodeBlock(binaryData, i));
		}
		return encoded.toString();
	}

	/**
	 * Encode up to three bytes starting at offset as four BASE64 characters.
	 * 
	 * @param binaryData
	 *            the binary data to encode
	 * @param offset
	 *            the index of the first byte of the block
	 * @return the base64 data block.
	 */
	protected static char[] encodeBlock(byte[] binaryData, int offset) {

		// Only the last block can be short; missing bytes stay zero in intValue.
		int blockSize = Math.min(binaryData.length - offset, 3);

		// convert the bytes to an int.
		int intValue = 0;
		for (int i = 0; i <= blockSize - 1; i++) {
			int byteValue = binaryData[offset + i];
			// Bytes are signed in Java, so negatives get 256 added before shifting; byte i lands
			// at bit 16, 8 or 0, e.g. 0xFF at i=0 adds 255 << 16.
			intValue += (byteValue < 0 ? byteValue + 256 : byteValue) << 8 * (2 - i);
		}

		// convert the int to the four characters. 11111122
		// 22223333 33444444
		char[] block = new char[4];
		for (int i = 0; i < 4; i++) {
			// Takes the 24-bit value six bits at a time from the top: shifts of 18, 12, 6 and 0,
			// each masked to 0..63.
			int charVal = (intValue >>> (3 - i) * 6) & 63;
			block[i] = sixBitToChar(charVal);
		}

		// set the trailing == if needed
		if (blockSize <= 1) {
			block[2] = '=';
		}
		if (blockSize <= 2) {
			block[3] = '=';
		}

		return block;
	}

	/**
	 * Decode a string with base64 data.
	 * 
	 * @param s
	 *            the data to decode.
	 * @return a byte array with the binary data.
	 */
	public static byte[] decode(String s) {
		// count the trailing '=' padding characters
		int padded = 0;
		for (int i = s.length() - 1; s.charAt(i) == '='; i--) {
			padded++;
		}
		// Length is chars*6/8 minus padding, e.g. "QUI=" gives 4*6/8 - 1 = 2 bytes. An empty
		// string throws at charAt(-1) in the padding loop above.
		byte[] decoded = new byte[((s.length() * 6) / 8) - padded];
		int decodeIndex = 0;
		// Reads four characters per step, so input length must be a multiple of four or charAt
		// throws.
		for (int i = 0; i < s.length(); i += 4) {
			int intValue = (Base64Util.charToSixBit(s.charAt(i)) << 18)
					+ (Base64Util.charToSixBit(s.charAt(i + 1)) << 12)
					+ (Base64Util.charToSixBit(s.charAt(i + 2)) << 6)
					+ Base64Util.charToSixBit(s.charAt(i + 3));
			// Stops at decoded.length so the zero bits decoded from '=' never get written.
			for (int j = 0; (j < 3) && ((decodeIndex + j) < decoded.length); j++) {
				decoded[decodeIndex + j] = (byte) ((intValue >> (2 - j) * 8) & 255);
			}
			decodeIndex += 3;
		}
		return decoded;
	}

	/**
	 * Convert a 6 bit value to a BASE64 character.
	 * 
	 * @param val
	 *            the 6 bit value to convert.
	 * @return the matching character, or '?' if the value is out of range.
	 */
	protected static char sixBitToChar(int val) {
		// Values outside 0..63 give '?'; encodeBlock masks to 63, so it never passes one.
		char intermed = '?';
		if (val >= 0 && val <= 25) {
			intermed = (char) (val + 65);
		} else if (val >= 26 && val <= 51) {
			intermed = (char) (val - 26 + 97);
		} else if (val >= 52 && val <= 61) {
			intermed = (char) (val - 52 + 48);
		} else if (val == 62) {
			intermed = '+';
		} else if (val == 63) {
			intermed = '/';
		}
		return intermed;
	}

	/**
	 * Convert a character to a 6 bit value.
	 * 
	 * @param val
	 *            the character to convert. Must be in A-Za-z0-9+/
	 * @return an int with the 6 bit value.
	 */
	protected static int charToSixBit(char val) {
		int intermed = -1;
		if (val >= 'A' && val <= 'Z') {
			intermed = val - 65;
		} else if (val >= 'a' && val <= 'z') {
			intermed = val - 97 + 26;
		} else if (val >= '0' && val <= '9') {
			intermed = val - 48 + 52;
		} else if (val == '+') {
			intermed = 62;
		} else if (val == '/') {
			intermed = 63;
		} else if (val == '=') {
			// '=' maps to 0 so padded groups can go through the same shift sum; other characters
			// give -1, which corrupts the sum without any error.
			intermed = 0;
		}
		return intermed;
	}

}
