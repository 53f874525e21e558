/*
 * Holds the client-side configuration entries: the provider and exchanger items declared here,
 * plus the formatter, protector and compressor items inherited from DataExchangeConfigItemsCommon,
 * each set and read through plain accessors.
 */
package com.evtetec.components.dataexchange.parser.configitem;

import java.io.Serializable;

public class DataExchangeConfigItemsClient extends DataExchangeConfigItemsCommon implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until setDataProviderConfigItem is called; nothing here supplies a default.
	 */
	private DataExchangeConfigItem dataProviderConfigItem;
	private DataExchangeConfigItem dataExchangerConfigItem;

	public DataExchangeConfigItemsClient()
	{
	}

	public DataExchangeConfigItem getDataProviderConfigItem()
	{
		return dataProviderConfigItem;
	}

	public void setDataProviderConfigItem(DataExchangeConfigItem dataProviderConfigItem)
	{
		this.dataProviderConfigItem = dataProviderConfigItem;
	}

	public DataExchangeConfigItem getDataExchangerConfigItem()
	{
		return dataExchangerConfigItem;
	}

	public void setDataExchangerConfigItem(DataExchangeConfigItem dataExchangerConfigItem)
	{
		this.dataExchangerConfigItem = dataExchangerConfigItem;
	}

}
