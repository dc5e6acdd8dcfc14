/*
 * Exercises Des, SHA1 and Base64 from one main method. It encrypts sample bytes and prints them as
 * hex, round-trips a string through encrypt and decrypt with a string key, digests a password,
 * Base64-encodes the digest and checks it against a fresh digest, then decrypts a Base64 constant.
 */
package com.aldarex.util.crypt;

import com.aldarex.util.convertor.StringConvertor;

public class CryptSample {
    public CryptSample() {
    }

    public static void main(String[] args) {
        Des des = new Des();
        byte[] encrypted = des.encrypt("222222".getBytes(), "12344678".getBytes());
        System.out.println( "Encrype[12345678] with [111111]:");
        // print rather than println, since each hex row already ends with a newline.
        System.out.print( StringConvertor.ByteToHexString(encrypted));

        String key = "111111";
        String src = "Test Src for DES encrypt 李四";
        System.out.println( "Now encrypt the src:\n" + src);
        byte[] encryptBuf = des.encrypt(key, src.getBytes());
        byte[] decryptBuf = des.decrypt(key, encryptBuf);
        System.out.println("Decrypt String:\n" + new String(decryptBuf));

        SHA1 sha = new SHA1();
        String password = "666666";
        // The length 6 matches the six bytes of the password.
        sha.update(password.getBytes(),6);
        byte[] digest = sha.end();
        Base64 base64 = new Base64();
        byte[]base64Digest = base64.encode(digest);
        System.out.println("Base64 Digest:\n"+new String(base64Digest));

        // Resets the SHA1 instance before digesting the same password again for a byte-by-byte
        // comparison with the decoded stored digest.
        sha.init();
        sha.update(password.getBytes(),6);
        byte[] newDigest = sha.end();
        byte[] oldDigest = base64.decode(base64Digest);
        if(newDigest.length != oldDigest.length){
            System.out.println("Compare the digest failed!");
        }
        for(int i=0;i<newDigest.length;i++){
            if(newDigest[i] != oldDigest[i]){
                System.out.println("Compare the digest failed!");
            }
        }

        String src1 = "YioRQZ9mGgA=";
        byte[] encValue = base64.decode(src1.getBytes());
        byte[] decValue = des.decrypt("wsbcc",encValue);
        System.out.println("Dec Value: "+new String(decValue));

        // Prints whole minutes since the epoch.
        System.out.println("Cur minutes:"+System.currentTimeMillis()/60000);
    }
}
