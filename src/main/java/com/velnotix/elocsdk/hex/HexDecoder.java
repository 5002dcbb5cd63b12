/*
 * Turns a hex string into bytes, two characters per byte with the high nibble first; any non-hex
 * character leaves bytes null.
 */
package com.velnotix.elocsdk.hex;

/**
 * 十六进制字符串转二进制
 */
public final class HexDecoder {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public byte[] bytes;

	public HexDecoder(String data) {
		bytes = decode(data);
	}

	/**
	 * Digits map to 0-9 and the letters a-f to 10-15, in either case. Any other character throws.
	 */
	private static byte decodePair(char hi, char lo) {
		byte h, l;
		if ('0' <= hi && hi <= '9') {
			h = (byte) (hi - '0');
		} else if ('a' <= hi && hi <= 'f') {
			h = (byte) (hi - 'a' + 10);
		} else if ('A' <= hi && hi <= 'F') {
			h = (byte) (hi - 'A' + 10);
		} else {
			throw new IllegalArgumentException("The param high is not supported.");
		}
		h <<= 4;
		if ('0' <= lo && lo <= '9') {
			l = (byte) (lo - '0');
		} else if ('a' <= lo && lo <= 'f') {
			l = (byte) (lo - 'a' + 10);
		} else if ('A' <= lo && lo <= 'F') {
			l = (byte) (lo - 'A' + 10);
		} else {
			throw new IllegalArgumentException("The param low is not supported.");
		}
		return (byte) (h | l);
	}

	private static byte[] decode(String data) {
		// An odd length rounds up, and the last character is paired with '0' as its low nibble:
		// "abc" gives 0xab, 0xc0. An empty string gives an empty array.
		int length = (data.length() + 1) / 2;
		byte[] result = null;
		try {
			result = new byte[length];
			for (int i = 0; i < length; i++) {
				int index = i << 1;
				if (index + 1 < data.length()) {
					result[i] = decodePair(data.charAt(index), data.charAt(index + 1));
				} else {
					result[i] = decodePair(data.charAt(index), '0');
				}
			}
		} catch (IllegalArgumentException ex) {
			// An invalid character discards the whole result rather than returning a partial
			// array.
			return null;
		}
		return result;
	}
}
