/*
 * Package-private base that the client and server item holders both extend, so the formatter,
 * protector and compressor entries are declared once and inherited by each side.
 */
package com.evtetec.components.dataexchange.parser.configitem;

import java.io.Serializable;

class DataExchangeConfigItemsCommon implements Serializable
{
	/**
	 * Each Serializable class in the hierarchy carries its own version number, which is why the
	 * subclasses declare one too.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All three fields start null and change only through their setters, which accept null without
	 * any check.
	 */
	private DataExchangeConfigItem dataFormatterConfigItem;
	private DataExchangeConfigItem dataProtectorConfigItem;
	private DataExchangeConfigItem dataCompressorConfigItem;

	public DataExchangeConfigItem getDataFormatterConfigItem()
	{
		return dataFormatterConfigItem;
	}

	public void setDataFormatterConfigItem(DataExchangeConfigItem dataFormatterConfigItem)
	{
		this.dataFormatterConfigItem = dataFormatterConfigItem;
	}

	public DataExchangeConfigItem getDataProtectorConfigItem()
	{
		return dataProtectorConfigItem;
	}

	public void setDataProtectorConfigItem(DataExchangeConfigItem dataProtectorConfigItem)
	{
		this.dataProtectorConfigItem = dataProtectorConfigItem;
	}

	public DataExchangeConfigItem getDataCompressorConfigItem()
	{
		return dataCompressorConfigItem;
	}

	public void setDataCompressorConfigItem(DataExchangeConfigItem dataCompressorConfigItem)
	{
		this.dataCompressorConfigItem = dataCompressorConfigItem;
	}

}
