package com.evtetec.components.dataexchange.receiver;

import com.evtetec.components.dataexchange.DataExchangeConfigParams;

/**
 * Takes the processed data. A false return means the data was not accepted.
 */
public interface DataReceiver extends DataExchangeConfigParams
{
	/** 接收处理后的数据。
	 * @param data
	 * @return boolean 返回true表示接收成功，返回false表示接收失败。
	 */
	public boolean receive(Object data);
}
