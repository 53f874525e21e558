/*
 * Server-side holder of configuration entries: it adds the receiver item to the formatter,
 * protector and compressor items inherited from DataExchangeConfigItemsCommon.
 */
package com.evtetec.components.dataexchange.parser.configitem;

import java.io.Serializable;

public class DataExchangeConfigItemsServer extends DataExchangeConfigItemsCommon implements Serializable
{
	private static final long serialVersionUID = 1L;
	private DataExchangeConfigItem dataReceiverConfigItem;

	public DataExchangeConfigItemsServer()
	{
	}

	public DataExchangeConfigItem getDataReceiverConfigItem()
	{
		return dataReceiverConfigItem;
	}

	public void setDataReceiverConfigItem(DataExchangeConfigItem dataReceiverConfigItem)
	{
		this.dataReceiverConfigItem = dataReceiverConfigItem;
	}

}
