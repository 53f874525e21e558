/*
 * Pass-through protector: encrypt and decrypt both return the given object unchanged, null
 * included, so data moves through the exchange exactly as it arrived.
 */
package com.evtetec.components.dataexchange.protector;

import com.evtetec.components.dataexchange.AbstractDataExchangeConfigParams;

public class DefaultDataProtector extends AbstractDataExchangeConfigParams implements DataProtector
{
	public DefaultDataProtector()
	{
	}

	public Object decrypt(Object dataObject)
	{
		// 不对数据进行任何加密和解密处理
		
		return dataObject;
	}

	public Object encrypt(Object dataObject)
	{
		// 不对数据进行任何加密和解密处理
		
		return dataObject;
	}

}
