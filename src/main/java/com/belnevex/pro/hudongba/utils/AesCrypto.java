/*
 * Encrypts a string with AES under a text key and carries the ciphertext as an uppercase hex
 * string, and decrypts that hex string back to text. encrypt pads the key, encrypts the UTF-8
 * bytes and hex-encodes the result, and decrypt undoes each of these steps in reverse order. A
 * round trip works only with the same key and the same padding rule. The hex helpers are public
 * and can also be used on their own.
 */
package com.belnevex.pro.hudongba.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	public static String encrypt(String key, String cleartext) throws Exception {
		// Keys shorter than 16 characters are right-padded with "0", so "abc" becomes
		// "abc0000000000000". Longer keys pass through unchanged, and their bytes must then be 16,
		// 24 or 32 long or cipher init throws.
		key = padKey(key, 16, "0");
		byte[] result = aesEncrypt(key.getBytes(), cleartext.getBytes("utf-8"));
		return bytesToHex(result); // 转为十六进制字符串返回
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		key = padKey(key, 16, "0");

		// Hex must have an even length, because hexToBytes silently drops an odd trailing
		// character.
		byte[] enc = hexToBytes(encrypted);
		// 解密
		byte[] result = aesDecrypt(key.getBytes(), enc);

		String s = new String(result, "utf-8");
		return s;
	}

	private static String padKey(String key, int length, String padValue) {
		int n = key.length();
		if (n < length) {
			// Each pass appends one padValue, so the loop adds exactly length - n copies.
			for (int i = n; i < length; i++) {
				StringBuffer sb = new StringBuffer(key);
				sb.append(padValue);
				key = sb.toString();
			}
		}
		return key;
	}

	private static byte[] aesEncrypt(byte[] key, byte[] cleartext)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		// Plain "AES" leaves the mode and padding to the provider's defaults, so aesDecrypt must
		// request the same transformation string to read this output.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(cleartext);
		return encrypted;
	}

	private static byte[] aesDecrypt(byte[] key, byte[] ciphertext)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		byte[] enc = cipher.doFinal(ciphertext);
		return enc;
	}

	public static byte[] hexToBytes(String hexStr) {
		// convert hex String to byte[]
		int l = hexStr.length() / 2;
		byte[] data = new byte[l];
		int j = 0;
		for (int i = 0; i < l; i++) {
			data[i] = Integer.valueOf(hexStr.substring(j, j + 2), 16)
					.byteValue();
			j = j + 2;
		}
		return data;
	}

	public static String bytesToHex(byte[] data) {
		// convert byte[] to hex String
		if (data == null) {
			// A null array gives an empty string, not null.
			return "";
		}
		StringBuffer buffer = new StringBuffer(2 * data.length);
		for (int i = 0; i < data.length; i++) {
			appendHex(buffer, data[i]);
		}
		return buffer.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String HEX = "0123456789ABCDEF";
		// The 0x0f mask keeps the high nibble right for negative bytes: -1 shifted right by 4 is
		// still -1, masked it is 15, which gives 'F'. Output is always two uppercase characters
		// per byte.
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
