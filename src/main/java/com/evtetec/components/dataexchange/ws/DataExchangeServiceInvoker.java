/*
 * Client-side helper that builds a CXF JAX-WS proxy for DataExchangeService at the given address
 * and calls its three-argument operation. It reports bad arguments on standard output and returns
 * false for them.
 */
package com.evtetec.components.dataexchange.ws;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

public class DataExchangeServiceInvoker
{
	public DataExchangeServiceInvoker()
	{
	}

	public boolean invokeWebService(String identifier, String dataContent, boolean isOriginalDataContent, String address)
	{
		// The checks run in the order identifier, content, address, and the first failure returns
		// false before any proxy is built.
		if (null == identifier || identifier.trim().length() == 0)
		{
			System.out.println("非法的参数：数据交换标识符（identifier）为null或空值。");
			return false;
		}
		if (dataContent == null)
		{
			System.out.println("非法的参数：数据内容（dataContent）为null。");
			return false;
		}
		if (null == address || address.trim().length() == 0)
		{
			System.out.println("非法的参数：Web服务地址（address）为null或空值。");
			return false;
		}

		// A new proxy is built on every call, and nothing is cached between invocations.
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(DataExchangeService.class);
		factory.setAddress(address);
		DataExchangeService deService = (DataExchangeService) factory.create();

		if (deService == null)
		{
			System.out.println("错误：数据交换服务对象（deService）为null");
			return false;
		}

		System.out.println("Invoke method: service(identifier, originalDataContent)");
		return deService.service(identifier, dataContent, isOriginalDataContent);
	}
}
