package com.aldarex.util.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CryptTest {

	private final Des des = new Des();

	private byte[] sha1(byte[] data) {
		SHA1 sha = new SHA1();
		sha.update(data, data.length);
		return sha.end();
	}

	@Test
	public void desSha1AndBase64RoundTrip() throws Exception {
		byte[] src = "Test Src for DES encrypt 李四".getBytes("UTF-8");
		byte[] encrypted = des.encrypt("111111", src);
		assertFalse(Arrays.equals(src, encrypted));
		assertArrayEquals(src, des.decrypt("111111", encrypted));

		SHA1 sha = new SHA1();
		sha.update("abcdef".getBytes(), 3);
		byte[] digest = sha.end();
		Base64 base64 = new Base64();
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", new String(base64.encode(digest)));
		sha.init();
		sha.update("abc".getBytes(), 3);
		assertArrayEquals(sha.end(), base64.decode(base64.encode(digest)));
	}

	@Test
	public void cryptMachineHandsOutKeysComputesMacsAndReEncrypts() throws Exception {
		byte[] bankPrimary = "11111111".getBytes(), hostPrimary = "22222222".getBytes();
		byte[] hostWorking = "33333333".getBytes(), hostMac = "44444444".getBytes();
		CryptMachine machine = new CryptMachine();
		machine.setPrimaryKey("bank", bankPrimary);
		machine.setPrimaryKey("host", hostPrimary);
		machine.setWorkingKey("host", des.encrypt(hostPrimary, hostWorking));
		machine.setMACKey("host", des.encrypt(hostPrimary, hostMac));
		byte[] data = "pay 100".getBytes();
		assertArrayEquals(des.encrypt(hostMac, sha1(data)), machine.getMAC("host", data));

		byte[] terminalWorking = des.decrypt(bankPrimary, machine.getWorkingKey("bank", "T1"));
		byte[] terminalMac = des.decrypt(bankPrimary, machine.getMACKey("bank", "T1"));
		assertEquals(true, new String(terminalWorking).matches("\\d{16}"));
		byte[] mac = machine.getMAC("bank", "T1", data);
		assertArrayEquals(des.encrypt(terminalMac, sha1(data)), mac);
		assertEquals(0, machine.validateMAC("bank", "T1", data, mac));
		assertEquals(-1, machine.validateMAC("bank", "T1", "pay 900".getBytes(), mac));

		byte[] pin = des.encrypt(terminalWorking, "123456".getBytes());
		byte[] forHost = machine.reEncrypt("bank", "T1", "host", pin);
		assertArrayEquals("123456".getBytes(), des.decrypt(hostWorking, forHost));
	}
}
