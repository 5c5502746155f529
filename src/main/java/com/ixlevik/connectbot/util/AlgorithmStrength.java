/*
 * Scores SSH algorithm names with a fixed lookup table and maps a score onto one of three bands.
 * Each band has its own label, colour and icon resource. getStrength is the table lookup, and
 * getEffectiveStrength combines a cipher with its MAC. The three band methods share the thresholds
 * 5 and 10, so they must be changed together.
 */
package com.ixlevik.connectbot.util;

import com.ixlevik.connectbot.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates SSH algorithm names from 0 to 14, higher is stronger. Unknown and broken names rate 0.
 * Levels 0-4 are weak, 5-9 acceptable, 10-14 strong.
 */
public class AlgorithmStrength {
	/**
	 * Filled once in the static block and only read afterwards. Names not listed score 0 through
	 * getStrength.
	 */
	private static final Map<String, Integer> STRENGTHS = new HashMap<>();

	static {
		// host and public keys
		STRENGTHS.put("ssh-dss", 2);
		STRENGTHS.put("ssh-rsa", 6);
		STRENGTHS.put("rsa-sha2-256", 10);
		STRENGTHS.put("rsa-sha2-512", 11);
		STRENGTHS.put("ecdsa-sha2-nistp256", 10);
		STRENGTHS.put("ecdsa-sha2-nistp384", 11);
		STRENGTHS.put("ecdsa-sha2-nistp521", 12);
		STRENGTHS.put("ssh-ed25519", 13);
		// key exchange
		STRENGTHS.put("diffie-hellman-group1-sha1", 2);
		STRENGTHS.put("diffie-hellman-group-exchange-sha1", 4);
		STRENGTHS.put("diffie-hellman-group14-sha1", 5);
		STRENGTHS.put("diffie-hellman-group14-sha256", 9);
		STRENGTHS.put("diffie-hellman-group-exchange-sha256", 9);
		STRENGTHS.put("diffie-hellman-group16-sha512", 11);
		STRENGTHS.put("ecdh-sha2-nistp256", 10);
		STRENGTHS.put("ecdh-sha2-nistp384", 11);
		STRENGTHS.put("ecdh-sha2-nistp521", 12);
		STRENGTHS.put("curve25519-sha256", 13);
		STRENGTHS.put("curve25519-sha256@libssh.org", 13);
		// ciphers
		STRENGTHS.put("arcfour", 1);
		STRENGTHS.put("arcfour128", 2);
		STRENGTHS.put("arcfour256", 2);
		STRENGTHS.put("3des-cbc", 3);
		STRENGTHS.put("blowfish-cbc", 3);
		STRENGTHS.put("aes128-cbc", 5);
		STRENGTHS.put("aes192-cbc", 6);
		STRENGTHS.put("aes256-cbc", 6);
		STRENGTHS.put("aes128-ctr", 9);
		STRENGTHS.put("aes192-ctr", 10);
		STRENGTHS.put("aes256-ctr", 11);
		STRENGTHS.put("aes128-gcm@openssh.com", 12);
		STRENGTHS.put("aes256-gcm@openssh.com", 13);
		STRENGTHS.put("chacha20-poly1305@openssh.com", 14);
		// MACs
		STRENGTHS.put("hmac-md5-96", 1);
		STRENGTHS.put("hmac-md5", 2);
		STRENGTHS.put("hmac-sha1-96", 4);
		STRENGTHS.put("hmac-sha1", 5);
		STRENGTHS.put("hmac-sha1-etm@openssh.com", 6);
		STRENGTHS.put("hmac-sha2-256", 10);
		STRENGTHS.put("hmac-sha2-512", 11);
		STRENGTHS.put("hmac-sha2-256-etm@openssh.com", 12);
		STRENGTHS.put("hmac-sha2-512-etm@openssh.com", 13);
	}

	public int getStrength(String name) {
		// HashMap.get(null) returns null, so a null name also scores 0.
		Integer strength = STRENGTHS.get(name);
		return strength == null ? 0 : strength;
	}

	/**
	 * An AEAD cipher carries its own integrity, so it is rated alone; any other cipher is only as
	 * strong as the MAC beside it.
	 */
	public int getEffectiveStrength(String cipher, String mac) {
		if (cipher != null && (cipher.contains("gcm") || cipher.startsWith("chacha20-poly1305"))) {
			return getStrength(cipher);
		}
		// Otherwise the weaker of the two wins. aes256-ctr (11) with hmac-sha1 (5) gives 5, and a
		// null or unknown MAC gives 0.
		return Math.min(getStrength(cipher), getStrength(mac));
	}

	/**
	 * Levels 0-4 are weak, 5-9 acceptable, and 10 or more strong. Negative levels count as weak.
	 */
	public String describeStrength(int level) {
		if (level < 5) {
			return "weak";
		}
		return level < 10 ? "acceptable" : "strong";
	}

	public int getColorRes(int level) {
		if (level < 5) {
			return R.color.strength_weak;
		}
		return level < 10 ? R.color.strength_acceptable : R.color.strength_strong;
	}

	public int getIconRes(int level) {
		if (level < 5) {
			return R.drawable.ic_strength_weak;
		}
		return level < 10 ? R.drawable.ic_strength_acceptable : R.drawable.ic_strength_strong;
	}
}
