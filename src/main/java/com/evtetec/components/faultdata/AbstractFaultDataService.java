/*
 * Gives the fault data services shared data and resultCode fields and routes both encryption and
 * decryption through the static DESEDE helpers, so each subclass uses the same scheme.
 */
package com.evtetec.components.faultdata;

import com.evtetec.util.encrypt.DESEDE;

/**
 * 故障数据服务（保存、查询、删除）的共同部分：处理结果及数据的加密解密（DESEDE，确定且可逆）。
 */
abstract class AbstractFaultDataService implements FaultDataService
{
	private static final long serialVersionUID = 1L;

	private String data;

	private String resultCode;

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(String resultCode)
	{
		this.resultCode = resultCode;
	}

	protected String encryptData(String data)
	{
		return DESEDE.encryptIt(data);
	}

	protected String decryptData(String data)
	{
		return DESEDE.decryptIt(data);
	}
}
