/*
 * Checks how AlgorithmStrength scores SSH algorithm names, how a cipher's score is combined with
 * its MAC's, and how a score maps to a word, a colour and an icon.
 */
package com.ixlevik.connectbot.util;

import static org.junit.Assert.assertEquals;

import com.ixlevik.connectbot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmStrengthTest {

	@Test
	public void ratesCiphersWithTheirMacAndUnknownNamesLowest() {
		AlgorithmStrength s = new AlgorithmStrength();
		// AEAD ciphers carry their own integrity: the MAC beside them (weak or absent) is ignored
		assertEquals(s.getStrength("aes128-gcm@openssh.com"), s.getEffectiveStrength("aes128-gcm@openssh.com", "hmac-md5"));
		assertEquals(s.getStrength("chacha20-poly1305@openssh.com"), s.getEffectiveStrength("chacha20-poly1305@openssh.com", null));
		// any other cipher is as strong as the weaker of it and its MAC
		assertEquals(s.getStrength("hmac-sha1-96"), s.getEffectiveStrength("aes256-ctr", "hmac-sha1-96"));
		assertEquals(s.getStrength("3des-cbc"), s.getEffectiveStrength("3des-cbc", "hmac-sha2-512"));
		// unknown names rate lowest
		assertEquals(0, s.getStrength("rot13-cbc"));
		// A non-AEAD cipher with a null MAC takes the MAC side's unknown score of 0.
		assertEquals(0, s.getEffectiveStrength("aes256-ctr", null));

		// Boundaries shown here: a score of 4 is weak, 5 through 9 are acceptable, and 10 is
		// strong.
		assertEquals("weak", s.describeStrength(4));
		assertEquals("acceptable", s.describeStrength(5));
		assertEquals("acceptable", s.describeStrength(9));
		assertEquals("strong", s.describeStrength(10));
		assertEquals(R.color.strength_acceptable, s.getColorRes(9));
		// A score of 10 gets the strong icon and a score of 4 the weak icon, matching the word
		// boundaries.
		assertEquals(R.drawable.ic_strength_strong, s.getIconRes(10));
		assertEquals(R.drawable.ic_strength_weak, s.getIconRes(4));
	}
}
