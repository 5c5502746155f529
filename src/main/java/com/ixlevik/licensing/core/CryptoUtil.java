/*
 * Converts between bytes and uppercase hex text, and encrypts or decrypts byte arrays with AES-CBC
 * under a key and IV derived from a passphrase. encrypt draws a random 8-byte salt inside
 * encryptBlock and prepends it to the ciphertext. decrypt splits those 8 bytes off again and hands
 * them to decryptBlock. Both blocks derive their material the same way, by hashing the passphrase
 * followed by the salt with SHA-256 1000 times, and that derivation must stay identical for data
 * to round-trip. Callers pair these with toHex and fromHex to keep the blocks as text.
 */
package com.ixlevik.licensing.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
  /**
   * Null input yields an empty string. Otherwise each byte becomes two uppercase digits, so a byte
   * of -1 gives "FF" and the output is always twice the input length.
   */
  public static String toHex(byte[] bytes)
  {
    if (bytes == null)
    {
      return "";
    }
    StringBuffer hex = new StringBuffer(2 * bytes.length);
    for (byte b : bytes)
    {
      appendHexByte(hex, b);
    }
    return hex.toString();
  }

  /**
   * Masking with 0xF after the shift strips sign extension, so negative bytes still index 0..15 in
   * the digit table.
   */
  private static void appendHexByte(StringBuffer sb, byte b)
  {
    sb.append("0123456789ABCDEF".charAt((b >> 4) & 0xF));
    sb.append("0123456789ABCDEF".charAt(b & 0xF));
  }

  /**
   * Reads pairs of hex digits, and an odd trailing character is ignored. A null string throws, and
   * a non-hex pair throws NumberFormatException. Parsing "FF" gives 255, which byteValue narrows
   * to -1, so this inverts toHex.
   */
  public static byte[] fromHex(String hex)
  {
    int len = hex.length() / 2;
    byte[] bytes = new byte[len];
    for (int i = 0; i < len; i++)
    {
      bytes[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
    }
    return bytes;
  }

  // Fills the salt with random bytes, derives key and IV from the passphrase and salt, then encrypts.
  private static byte[] encryptBlock(byte[] salt, int iterations, String passphrase, byte[] plaintext)
      throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    // The caller's salt array is filled in place, so encrypt can read the same salt back after
    // this returns.
    SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
    secureRandom.nextBytes(salt);

    MessageDigest md = MessageDigest.getInstance("SHA-256");
    byte[] passBytes = passphrase.getBytes("UTF-8");
    // Each round hashes the previous result followed by the salt. After the first round passBytes
    // is always a 32-byte SHA-256 digest, which the 16-byte key and 16-byte IV copies below need.
    // Intermediate buffers are zeroed as soon as they are consumed.
    for (int i = 0; i < iterations; i++)
    {
      byte[] tmp = new byte[passBytes.length + salt.length];
      System.arraycopy(passBytes, 0, tmp, 0, passBytes.length);
      System.arraycopy(salt, 0, tmp, passBytes.length, salt.length);
      Arrays.fill(passBytes, (byte) 0);
      md.reset();

      passBytes = md.digest(tmp);
      Arrays.fill(tmp, (byte) 0);
    }

    // Bytes 0..15 of the final digest form the AES-128 key and bytes 16..31 form the IV.
    byte[] key = new byte[16];
    byte[] iv = new byte[16];
    System.arraycopy(passBytes, 0, key, 0, key.length);
    System.arraycopy(passBytes, key.length, iv, 0, iv.length);
    Arrays.fill(passBytes, (byte) 0);

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    Arrays.fill(key, (byte) 0);
    Arrays.fill(iv, (byte) 0);

    return cipher.doFinal(plaintext);
  }

  /**
   * Expects the layout produced by encrypt: 8 salt bytes, then ciphertext. A block shorter than 8
   * bytes makes the ciphertext length negative and throws. A wrong passphrase or altered data
   * usually surfaces as BadPaddingException.
   */
  public static byte[] decrypt(byte[] block, String passphrase)
          throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] salt = new byte[8];
    byte[] cipherText = new byte[block.length - salt.length];
    System.arraycopy(block, 0, salt, 0, salt.length);
    System.arraycopy(block, salt.length, cipherText, 0, cipherText.length);
    return decryptBlock(salt, 1000, passphrase, cipherText);
  }

  /**
   * With zeroTerminated set, a copy one byte longer that ends in 0 is encrypted, and the caller's
   * array is left untouched. PKCS5 padding rounds the ciphertext up to the next multiple of 16, so
   * 20 input bytes give 32 bytes of ciphertext and a 40-byte result once the salt is added.
   */
  public static byte[] encrypt(byte[] input, String passphrase, boolean zeroTerminated)
          throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    if (zeroTerminated) {
      input = Arrays.copyOf(input, input.length + 1);
      input[input.length - 1] = 0;
    }

    byte[] salt = new byte[8];
    byte[] cipherText = encryptBlock(salt, 1000, passphrase, input);

    byte[] retVal = new byte[salt.length + cipherText.length];
    System.arraycopy(salt, 0, retVal, 0, salt.length);
    System.arraycopy(cipherText, 0, retVal, salt.length, cipherText.length);

    // The salt and ciphertext were already copied into retVal, so wiping them here does not affect
    // the returned block.
    Arrays.fill(salt, (byte) 0);
    Arrays.fill(cipherText, (byte) 0);
    return retVal;
  }

  /**
   * Must mirror the derivation in encryptBlock step for step. Any change there to the iteration
   * count, the hash order or the key and IV split has to be made here too, or existing blocks stop
   * decrypting.
   */
  private static byte[] decryptBlock(byte[] salt, int iterations, String passphrase, byte[] ciphertext)
      throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    byte[] passBytes = passphrase.getBytes("UTF-8");
    for (int i = 0; i < iterations; i++)
    {
      byte[] tmp = new byte[passBytes.length + salt.length];
      System.arraycopy(passBytes, 0, tmp, 0, passBytes.length);
      System.arraycopy(salt, 0, tmp, passBytes.length, salt.length);
      Arrays.fill(passBytes, (byte) 0);
      md.reset();

      passBytes = md.digest(tmp);
      Arrays.fill(tmp, (byte) 0);
    }

    byte[] key = new byte[16];
    byte[] iv = new byte[16];
    System.arraycopy(passBytes, 0, key, 0, key.length);
    System.arraycopy(passBytes, key.length, iv, 0, iv.length);
    Arrays.fill(passBytes, (byte) 0);

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    Arrays.fill(key, (byte) 0);
    Arrays.fill(iv, (byte) 0);

    return cipher.doFinal(ciphertext);
  }
}
