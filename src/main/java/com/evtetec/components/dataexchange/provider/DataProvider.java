/*
 * Declares the source of raw string data, alongside the inherited configuration parameters.
 */
package com.evtetec.components.dataexchange.provider;

import com.evtetec.components.dataexchange.DataExchangeConfigParams;

public interface DataProvider extends DataExchangeConfigParams
{
	/** 取得原始数据。
	 * @return String
	 */
	public String getData();
}
