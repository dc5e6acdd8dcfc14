package com.aldarex.util.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest: init, update with data, then end for the 20-byte digest.
 */
public class SHA1 {

	private MessageDigest digest;

	public SHA1() {
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts a new digest.
	 */
	public void init() {
		digest.reset();
	}

	/**
	 * Adds the first len bytes of buf.
	 */
	public void update(byte[] buf, int len) {
		digest.update(buf, 0, len);
	}

	/**
	 * @return the digest of the data added since the last init or end
	 */
	public byte[] end() {
		return digest.digest();
	}
}
