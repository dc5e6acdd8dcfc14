package com.aldarex.util.crypt;

/**
 * Base64 with the standard alphabet and '=' padding.
 */
public class Base64 {

	public byte[] encode(byte[] src) {
		return java.util.Base64.getEncoder().encode(src);
	}

	public byte[] decode(byte[] src) {
		return java.util.Base64.getDecoder().decode(src);
	}
}
