/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex digest.
 */
package com.cytano.youhuoclient.util;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class MD5Util {

	// 返回小写十六进制
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from printing as sign-extended values.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
