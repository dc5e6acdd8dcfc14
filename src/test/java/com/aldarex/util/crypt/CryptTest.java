/*
 * Checks CryptMachine against direct Des and SHA1 calls: keys stored encrypted under primary keys,
 * MACs, terminal keys handed out under the bank primary key, and PIN re-encryption from a terminal
 * key to the host working key.
 */
package com.aldarex.util.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptTest {

	private final Des des = new Des();

	/**
	 * SHA1 takes the length as a separate argument, and end returns the digest.
	 */
	private byte[] sha1(byte[] data) {
		SHA1 sha = new SHA1();
		sha.update(data, data.length);
		return sha.end();
	}

	@Test
	public void cryptMachineHandsOutKeysComputesMacsAndReEncrypts() throws Exception {
		byte[] bankPrimary = "11111111".getBytes(), hostPrimary = "22222222".getBytes();
		byte[] hostWorking = "33333333".getBytes(), hostMac = "44444444".getBytes();
		CryptMachine machine = new CryptMachine();
		machine.setPrimaryKey("bank", bankPrimary);
		machine.setPrimaryKey("host", hostPrimary);
		// Working and MAC keys are given to the machine encrypted under that name's primary key,
		// with the key first in Des.encrypt.
		machine.setWorkingKey("host", des.encrypt(hostPrimary, hostWorking));
		machine.setMACKey("host", des.encrypt(hostPrimary, hostMac));
		byte[] data = "pay 100".getBytes();
		// The expected MAC is the SHA-1 digest encrypted under the clear MAC key.
		assertArrayEquals(des.encrypt(hostMac, sha1(data)), machine.getMAC("host", data));

		// Keys made for terminal T1 come back encrypted under the bank primary key, so decrypting
		// them gives the clear keys.
		byte[] terminalWorking = des.decrypt(bankPrimary, machine.getWorkingKey("bank", "T1"));
		byte[] terminalMac = des.decrypt(bankPrimary, machine.getMACKey("bank", "T1"));
		assertEquals(16, terminalWorking.length);
		assertEquals(false, new String(terminalWorking, "ISO-8859-1").matches("\\d{16}"));
		byte[] mac = machine.getMAC("bank", "T1", data);
		assertArrayEquals(des.encrypt(terminalMac, sha1(data)), mac);
		// Validation returns 0 for a matching MAC and -1 when the data differs.
		assertEquals(0, machine.validateMAC("bank", "T1", data, mac));
		assertEquals(-1, machine.validateMAC("bank", "T1", "pay 900".getBytes(), mac));

		byte[] pin = des.encrypt(terminalWorking, "123456".getBytes());
		assertArrayEquals(pin, machine.encrypt("bank", "T1", "123456".getBytes()));
		// The result must decrypt under the clear host working key back to the PIN.
		byte[] forHost = machine.reEncrypt("bank", "T1", "host", pin);
		assertArrayEquals("123456".getBytes(), des.decrypt(hostWorking, forHost));
		assertArrayEquals(forHost, machine.encrypt("host", "123456".getBytes()));
	}
}
