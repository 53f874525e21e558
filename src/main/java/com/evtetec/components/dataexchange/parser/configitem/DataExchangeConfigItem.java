/*
 * Plain serializable bean for one parsed configuration element; the setter stores the Map
 * reference and the getter returns that same reference, so later changes to the caller's map show
 * through.
 */
package com.evtetec.components.dataexchange.parser.configitem;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据交换配置项：一个配置元素（如data-exchanger、data-receiver）的实现类名、描述及其参数。
 */
public class DataExchangeConfigItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String className;
	private String description;
	private Map mapParams;

	public DataExchangeConfigItem()
	{
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Map getMapParams()
	{
		return mapParams;
	}

	public void setMapParams(Map mapParams)
	{
		this.mapParams = mapParams;
	}
}
