/*
 * Gives data-exchange components a shared holder for their configuration map, so getParam reads
 * from whatever map setParams last supplied.
 */
package com.evtetec.components.dataexchange;

import java.util.Map;

/**
 * <p>
 * 数据交换的配置参数工作相关的程序均应该继承此类，以保证能够正常使用配置参数的获取功能。
 * 
 */
public abstract class AbstractDataExchangeConfigParams implements DataExchangeConfigParams {
    private Map mapParams;
    
    /**
     * 获取指定参数的值
     * @param name 参数名称。如果不存在此名称的参数，则返回null。
     * @return
     * 		指定参数的值。
     */
    public String getParam(String name) {
        // Before setParams is called there is no map, so every lookup yields null rather than
        // failing.
        if (mapParams == null) {
            return null;
        }
        return (String) mapParams.get(name);
    }
    
    /**
     * 存放配置参数。这里不采用浅复制，而是直接将目标容器指向源容器，
     * 这样可以达到实时更新效果。
     * @param mapParams
     * 		用于存放配置参数的容器。
     */
    public void setParams(Map mapParams) {
        this.mapParams = mapParams;
    }
}
