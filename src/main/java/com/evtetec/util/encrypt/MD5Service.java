/*
 * Computes an MD5 digest of the salt, the content and the key, joined in that order, and returns
 * it as 32 lowercase hex characters. The salt is fixed for each instance.
 */
package com.evtetec.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要服务：对 盐值+内容+密钥 计算MD5，返回32位小写十六进制字符串（可用作文件名）。
 */
public class MD5Service {

	private final String salt;

	/**
	 * @param salt 盐值，可为空字符串
	 */
	public MD5Service(String salt) {
		// A null salt becomes empty, so the concatenation never inserts the text null for it.
		this.salt = salt == null ? "" : salt;
	}

	/**
	 * 计算摘要。
	 * @param str 内容
	 * @param key 密钥
	 * @return 32位小写十六进制MD5值
	 */
	public String getEncrypt(String str, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str or key is concatenated as the text "null".
			byte[] digest = md.digest((salt + str + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xff maps negative bytes into 0 to 255, so %02x gives exactly two
				// digits; byte -1 becomes ff.
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 algorithm not available", e);
		}
	}
}
