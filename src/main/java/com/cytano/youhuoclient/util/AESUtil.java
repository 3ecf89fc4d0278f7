/*
 * Encrypts bytes with AES using a fixed key built into the class and returns the ciphertext as
 * single-line Base64 text.
 */
package com.cytano.youhuoclient.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（二维码内容），结果为 Base64
 */
public class AESUtil {
	// 16字节密钥
	private static final String KEY = "qmdgYouhuo201506";

	public String encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
