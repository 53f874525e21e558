/*
 * Registers the data exchange web service when CXF loads the bus for this servlet, so the endpoint
 * exists before requests are served.
 */
package com.evtetec.components.dataexchange.ws;

import javax.servlet.ServletConfig;

import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * 发布数据交换Web服务（DataExchangeServiceImpl）的CXF Servlet，地址为 映射路径 + /DataExchangeService。
 */
public class DataExchangeServicePublisher extends CXFNonSpringServlet
{
	private static final long serialVersionUID = 1L;

	protected void loadBus(ServletConfig servletConfig)
	{
		// Must run first so that getBus() returns the bus created for this servlet.
		super.loadBus(servletConfig);
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(getBus());
		factory.setServiceClass(DataExchangeService.class);
		factory.setServiceBean(new DataExchangeServiceImpl());
		factory.setAddress("/DataExchangeService");
		factory.create();
	}
}
