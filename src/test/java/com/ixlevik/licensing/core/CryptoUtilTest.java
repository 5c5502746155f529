/*
 * Checks the password-based encryption helper: hex encoding in both directions, that encrypt
 * output decrypts back, and that each ciphertext starts with a fresh random salt.
 */
package com.ixlevik.licensing.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	@Test
	public void encryptedHexDecryptsBack() throws Exception {
		String hex = CryptoUtil.toHex(CryptoUtil.encrypt("a|b|c".getBytes(), "pass", false));
		assertEquals("a|b|c", new String(CryptoUtil.decrypt(CryptoUtil.fromHex(hex), "pass")));
	}

	@Test
	public void saltIsRandomAndPrefixed() throws Exception {
		byte[] one = CryptoUtil.encrypt("hello".getBytes(), "pass", false);
		byte[] two = CryptoUtil.encrypt("hello".getBytes(), "pass", false);
		// Eight salt bytes prefix the ciphertext, and the remaining 16 bytes hold the encrypted
		// five bytes of "hello", giving 24.
		assertEquals(8 + 16, one.length);
		assertFalse(Arrays.equals(Arrays.copyOf(one, 8), Arrays.copyOf(two, 8)));
		assertEquals("hello", new String(CryptoUtil.decrypt(two, "pass")));

		// With the third argument true, a zero byte is appended to the plaintext before
		// encryption, so "hi" comes back as three bytes.
		assertArrayEquals("hi\0".getBytes(), CryptoUtil.decrypt(CryptoUtil.encrypt("hi".getBytes(), "pass", true), "pass"));
	}

	@Test
	public void hexBothWays() {
		byte[] bytes = { 0, 0x0f, 0x7f, (byte) 0x80, (byte) 0xab, (byte) 0xff };
		assertEquals("000F7F80ABFF", CryptoUtil.toHex(bytes));
		assertArrayEquals(bytes, CryptoUtil.fromHex("000F7F80ABFF"));
		assertArrayEquals(bytes, CryptoUtil.fromHex("000f7f80abff"));
		// A null array gives an empty string rather than an exception.
		assertEquals("", CryptoUtil.toHex(null));
	}
}
