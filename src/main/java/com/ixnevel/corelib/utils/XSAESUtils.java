/*
 * Encrypts a string with AES in CBC mode, using the first 16 characters of privateKey as the key
 * and a fixed IV, and returns the ciphertext as Base64. The two methods differ only in how the
 * plaintext is padded to the block size.
 */
package com.ixnevel.corelib.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */
public class XSAESUtils {

	public static String encrypt_AES(String privateKey, String value) {
		try {
			// A key shorter than 16 characters makes substring throw, and the catch below then
			// returns null.
			String encryptAESKey = privateKey.substring(0, 16);
			SecretKeySpec key = new SecretKeySpec(encryptAESKey.getBytes(), "AES");
			IvParameterSpec vector = new IvParameterSpec("kjhgbnu876tys675".getBytes());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, vector);
			byte[] encryptedValue = cipher.doFinal(value.getBytes());
			return Base64.encodeToString(encryptedValue, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encryptAES(String privateKey, String value) {
		try {
			String encryptAESKey = privateKey.substring(0, 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			int blockSize = cipher.getBlockSize();
			byte[] dataBytes = value.getBytes();
			int plaintextLength = dataBytes.length;
			if (plaintextLength % blockSize != 0) {
				// Rounds up to the next multiple of the block size; for example, 20 bytes with a
				// 16-byte block gives 20 + (16 - 4) = 32, and the array's extra bytes stay zero.
				plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
			}
			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
			SecretKeySpec keyspec = new SecretKeySpec(encryptAESKey.getBytes(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec("kjhgbnu876tys675".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
			byte[] encrypted = cipher.doFinal(plaintext);
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
