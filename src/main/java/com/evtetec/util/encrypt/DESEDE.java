/*
 * Encrypts and decrypts strings with Triple DES using one built-in key. Text is converted as UTF-8
 * and ciphertext as Base64, so both sides must share that key. A new Cipher is created for each
 * call, so no cipher state is shared between threads. Any failure is logged and returned as null
 * rather than thrown.
 */
package com.evtetec.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * 3DES（DESede）加密解密工具，使用内置的固定密钥。
 * 加密结果为不换行的Base64字符串，可直接放入XML文本而无需转义。
 */
public class DESEDE {

	private static final Logger logger = Logger.getLogger(DESEDE.class);

	private static final String ALGORITHM = "DESede";

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/**
	 * 内置密钥（24字节）。客户端与服务器端必须相同。
	 */
	private static final byte[] KEY = "Horizon#DataExchange#Key".getBytes(StandardCharsets.US_ASCII);

	private DESEDE() {
	}

	/**
	 * 加密字符串。
	 * @param str 原文
	 * @return Base64格式的密文；失败时返回null
	 */
	public static String encryptIt(String str) {
		try {
			// A null str throws inside the try, so it also returns null.
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (Exception e) {
			logger.error("加密失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 解密字符串。
	 * @param str Base64格式的密文
	 * @return 原文；失败时返回null
	 */
	public static String decryptIt(String str) {
		try {
			// Input that is not valid Base64, or whose padding does not check out after
			// decryption, ends in the same null result.
			byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(str));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("解密失败：" + e.getMessage());
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// ECB mode needs no initialization vector, so init takes only the mode and the key.
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return cipher;
	}
}
