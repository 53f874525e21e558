/*
 * Web service endpoint that validates the identifier and the content, encodes raw content with
 * DESEDE.encryptIt when told to, and hands the content to the singleton DataExchangeServer under
 * that identifier, returning the server's result.
 */
package com.evtetec.components.dataexchange.ws;

import com.evtetec.components.dataexchange.DataExchangeServer;
import com.evtetec.util.encrypt.DESEDE;

import org.apache.log4j.Logger;

public class DataExchangeServiceImpl implements DataExchangeService
{
	private static final Logger logger = Logger.getLogger(DataExchangeServiceImpl.class);
	
	public DataExchangeServiceImpl()
	{
	}
	
	public boolean service(String identifier, String originalDataContent)
	{
		// The two-argument operation always treats the content as raw, so the encoding step in the
		// three-argument form runs.
		boolean isOriginalDataContent = true;
		return this.service(identifier, originalDataContent, isOriginalDataContent);
	}
	
	public boolean service(String identifier, String dataContent, boolean isOriginalDataContent)
	{
		// An identifier made only of spaces is rejected like null, while empty content is allowed
		// and passed on.
		if (identifier == null || identifier.trim().length() == 0)
		{
			logger.error("非法的参数：数据交换标识符为null");
			return false;
		}
		if (dataContent == null)
		{
			logger.error("非法的参数：数据内容为null");
			return false;
		}
		
		DataExchangeServer der = DataExchangeServer.getInstance();
		
		boolean isOk;
		if (isOriginalDataContent == true)
		{
			String encryptDataContent = DESEDE.encryptIt(dataContent);
			
			isOk = der.receive(identifier, encryptDataContent);
		}
		else
		{
			isOk = der.receive(identifier, dataContent);
		}
		
		if (isOk == true)
		{
			if (logger.isDebugEnabled() == true)
			{
				logger.debug("数据交换服务执行成功。");
			}
		}
		else
		{
			logger.error("数据交换服务执行失败。identifier：" + identifier);
		}
		
		return isOk;
	}

}
