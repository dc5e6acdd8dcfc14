/*
 * Decrypts a Base64 value read from one context element and stores the UTF-8 text under another.
 * The key is derived by seeding a SHA1PRNG generator with the Base64-decoded keyStr and passing it
 * to a KeyGenerator for the configured algorithm. The Cipher is built from the algorithm,
 * encroptMode and paddingMode fields, which default to DES/ECB/PKCS5Padding. The encrypting side
 * must derive its key from the same keyStr in the same way.
 */
package com.aldarex.gene.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;

import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 数据解密Action
 *
 * 可进行多种加密算法的解密处理
 *
 */
public class DecryptDataAction extends GENEAction {
	String encroptMode = "ECB";
    String paddingMode = "PKCS5Padding";
    String algorithm = "DES";
    String keyStr = "";
    String encryptDataName = "";
    String oriDataName = "";
    /**
     * Only the exact value "dynamic" triggers provider registration in execute; any other value
     * leaves the installed providers as they are.
     */
    String secLibRegMode = "dynamic"; //dynamic-动态注册，static-静态注册

	/**
	 * 对信息进行数据解密
	 * @return 0－解密成功，1－解密失败
	 */
	public String execute(Context context) throws GENEException {
		try {
            // SunJCE is moved to first preference on every call. If a provider with that name is
            // already installed, insertProviderAt leaves the list unchanged.
            if("dynamic".equals(this.secLibRegMode))
                Security.insertProviderAt(Security.getProvider("SunJCE"), 1);

			//从context取被加密数据的值
			String encryptDataValue = (String)context.getDataValue(this.encryptDataName);

			//利用种子生成密钥－注意要用BASE64对keyStr进行解码
			Base64.Decoder base64decoder = Base64.getMimeDecoder();
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet, so wrapped Base64 text decodes too.
			byte[] keyBytes = base64decoder.decode(this.keyStr);
			KeyGenerator generator = KeyGenerator.getInstance(this.algorithm);
	        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
	        random.setSeed(keyBytes);
	        // The key is not keyStr itself. It is whatever the seeded generator yields, so the key
	        // length follows the algorithm rather than the length of keyStr.
	        generator.init(random);
	        Key key = generator.generateKey();

	        Cipher cipher = Cipher.getInstance(this.algorithm+"/"+this.encroptMode+"/"+this.paddingMode);

		    cipher.init(Cipher.DECRYPT_MODE, key);
		    // The stored value is decoded from Base64 with the same lenient decoder before
		    // decryption.
		    byte[] oriBytes = cipher.doFinal(base64decoder.decode(encryptDataValue));

            // Any failure, such as a bad key, bad padding or an unknown algorithm, skips this
            // store and returns "1".
            context.setDataValue(oriDataName, new String(oriBytes, "UTF-8"));

			return "0";
		} catch (Exception e) {
			return "1";
		}
	}

	public void setEncroptMode(String mode) {
		this.encroptMode = mode;
	}

	public void setPaddingMode(String mode) {
		this.paddingMode = mode;
	}

	public void setAlgorithm(String alg) {
		this.algorithm = alg;
	}

	public void setKeyStr(String key) {
		this.keyStr = key;
	}

	public void setEncryptDataName(String name) {
		this.encryptDataName = name;
	}

	public void setOriDataName(String ori) {
		this.oriDataName = ori;
	}

    public void setSecLibRegMode(String mode) {
        this.secLibRegMode = mode;
    }
}
