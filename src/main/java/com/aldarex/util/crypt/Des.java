package com.aldarex.util.crypt;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) over data of any length. A key of any length is zero-padded or cut to
 * 8 bytes.
 */
public class Des {

	public byte[] encrypt(byte[] key, byte[] src) {
		return crypt(Cipher.ENCRYPT_MODE, key, src);
	}

	public byte[] decrypt(byte[] key, byte[] src) {
		return crypt(Cipher.DECRYPT_MODE, key, src);
	}

	public byte[] encrypt(String key, byte[] src) {
		return encrypt(key.getBytes(), src);
	}

	public byte[] decrypt(String key, byte[] src) {
		return decrypt(key.getBytes(), src);
	}

	private byte[] crypt(int mode, byte[] key, byte[] src) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
			return cipher.doFinal(src);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES failed", e);
		}
	}
}
