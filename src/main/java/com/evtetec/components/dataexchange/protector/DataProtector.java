package com.evtetec.components.dataexchange.protector;

import com.evtetec.components.dataexchange.DataExchangeConfigParams;

/**
 * Protection step of the exchange. Both methods take and return Object, so the payload type is
 * left to the implementation.
 */
public interface DataProtector extends DataExchangeConfigParams
{
	/** 加密数据。
	 * @param dataObject
	 * @return Object
	 */
	public Object encrypt(Object dataObject);
	
	/** 解密数据。
	 * @param dataObject
	 * @return Object
	 */
	public Object decrypt(Object dataObject);
}
