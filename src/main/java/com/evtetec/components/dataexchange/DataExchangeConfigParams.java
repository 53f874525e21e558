package com.evtetec.components.dataexchange;

import java.util.Map;

/**
 * Interface Name: 数据交换配置参数。<br>
 * 详细说明：<br>
 * 客户端和服务器端的部分组件（如：数据接收程序、数据格式化程序等）<br>
 * 按要求应该实现这个接口，以提供配置访问功能。<br>
 */
public interface DataExchangeConfigParams {

    /**
     * 存放配置参数。
     * @param mapParams
     * 		用于存放配置参数的容器。
     */
    void setParams(Map mapParams);

    /**
     * 获取指定参数的值
     * @param name
     * 		参数名称。如果不存在此名称的参数，则返回null。
     * @return
     * 		指定参数的值。
     */
    String getParam(String name);

}
