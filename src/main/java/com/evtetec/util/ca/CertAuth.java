package com.evtetec.util.ca;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * CA(数字证书认证)接口：数据和附件的签名、验证、加密与解密。
 */
public interface CertAuth extends Serializable {

	/**
	 * 签名数据
	 * @param contentlhm 待签名的内容
	 * @param mapSql 保存签名的SQL信息
	 */
	void signData(Map contentlhm, Map mapSql);

	/**
	 * 验证签名数据
	 * @return boolean 验证是否通过
	 */
	boolean verifyData(String objectId, String filedName, String filedValue);

	/**
	 * 加密普通数据
	 */
	String encryptData(String data);

	/**
	 * 解密普通数据
	 */
	String decryptData(String data);

	/**
	 * 签名正文
	 */
	void signFile(String id);

	/**
	 * 签名附件
	 */
	void signFile(String attachmentId, Map sqllhm);

	/**
	 * 验证签名附件
	 * @return boolean 验证是否通过
	 */
	boolean verifyFile(String attachmentId);

	/**
	 * 附件加密
	 */
	void encryptFile(String attachmentId);

	/**
	 * 附件解密
	 * @return InputStream 解密后的附件流
	 */
	InputStream decryptFile(InputStream inputStream);
}
