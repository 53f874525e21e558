/*
 * Holds the client configuration entries keyed by identifier in one shared instance. The parsed
 * map arrives through update when an Observable notifies it, and DataExchangeClient reads entries
 * with getDataExchangeConfigItems.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Class Name: 存放数据交换客户端配置项的容器（单件类）<br>
 * 详细说明：<br>
 * 属于配置文件数据的存放容器，不属于工厂模式。<br>
 */
public class DataExchangeConfigItemsClientFactory implements Observer {

    /**
     * update copies mappings into this map, so later changes to the notifier's map do not show
     * here.
     */
    private Map mapDataExchangeConfigItemsClient = new HashMap();

    private static volatile DataExchangeConfigItemsClientFactory instance;

    /**
     * 构造方法<br>
     * 隐藏
     */
    private DataExchangeConfigItemsClientFactory() {

    }

    /**
     * 返回一个DataExchangeConfigItemsClientFactory对象实例
     */
    public static DataExchangeConfigItemsClientFactory getInstance() {
        if (instance != null) {	// Single Checked
            return instance;
        }

        if (instance == null) {
            synchronized (DataExchangeConfigItemsClientFactory.class) {
                if (instance == null) {	// Double Checked
                    instance = new DataExchangeConfigItemsClientFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 获得指定数据传输标识符（identifier）对应的DataExchangeConfigItems对象。
     * @param name
     * 		数据传输标识符（identifier）。
     */
    public DataExchangeConfigItemsClient getDataExchangeConfigItems(String name) {
        Object v;
        v = this.mapDataExchangeConfigItemsClient.get(name);
        // An unknown identifier, or one mapped to null, gives null, which send treats as not
        // configured.
        if (v != null) {
            return (DataExchangeConfigItemsClient) v;
        }
        return null;
    }

    /**
     * 更新容器内容。
     */
    public void update(Observable observable, Object arg) {
        if (arg instanceof Map) {
            // Only a Map argument replaces the contents; clearing first makes identifiers missing
            // from the new map disappear, and any other argument leaves the entries as they were.
            this.mapDataExchangeConfigItemsClient.clear();
            if (arg != null) {
                this.mapDataExchangeConfigItemsClient.putAll((Map) arg);
            }
        }
    }
}
