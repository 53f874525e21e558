/*
 * Holds the server-side configuration entries keyed by identifier, plus an optional default
 * receiver item, in one shared instance. The entry map is replaced through update when an
 * Observable notifies it, while the default item is set separately through its setter.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Class Name: 存放数据交换服务器端配置项的容器（单件类）<br>
 * 详细说明：<br>
 * 属于配置文件数据的存放容器，不属于工厂模式。<br>
 */
public class DataExchangeConfigItemsServerFactory implements Observer {

    /**
     * Filled only by update, which copies mappings in, so later changes to the notifier's map do
     * not show here.
     */
    private Map mapDataExchangeConfigItemsServer = new HashMap();
    /**
     * Kept apart from the entry map, so a reload through update leaves it untouched; null until
     * the setter is called.
     */
    private com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem defaultDataReceiverConfigItem;

    private static volatile DataExchangeConfigItemsServerFactory instance;

    /**
     * 构造方法<br>
     * 隐藏
     */
    private DataExchangeConfigItemsServerFactory() {

    }

    /**
     * 返回一个DataExchangeConfigItemsServerFactory对象实例
     */
    public static DataExchangeConfigItemsServerFactory getInstance() {
        if (instance != null) {	// Single Checked
            return instance;
        }

        if (instance == null) {
            synchronized (DataExchangeConfigItemsServerFactory.class) {
                if (instance == null) {	// Double Checked
                    instance = new DataExchangeConfigItemsServerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 获得指定数据传输标识符（identifier）对应的DataExchangeConfigItems对象。
     * @param identifier
     * 		数据传输标识符（identifier）。
     */
    public DataExchangeConfigItemsServer getDataExchangeConfigItems(String identifier) {
        Object v;
        // Null for an identifier that is absent or mapped to null.
        v = this.mapDataExchangeConfigItemsServer.get(identifier);
        if (v != null) {
            return (DataExchangeConfigItemsServer) v;
        }
        return null;
    }

    /**
     * 获取默认的数据接收处理程序的配置项。<br>
     * 可不设置此项目。<br>
     * @return
     * 		默认的数据接收处理程序的配置项
     */
    public com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem getDefaultDataReceiverConfigItem() {
        // May be null, since nothing in this class sets it except the setter.
        return this.defaultDataReceiverConfigItem;
    }

    /**
     * 设置默认的数据接收处理程序的配置项。<br>
     * 可不设置此项目。<br>
     * @param defaultDataReceiverConfigItem
     * 		默认的数据接收处理程序的配置项
     */
    public void setDefaultDataReceiverConfigItem(
            com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem defaultDataReceiverConfigItem) {
        this.defaultDataReceiverConfigItem = defaultDataReceiverConfigItem;
    }

    /**
     * 更新容器内容。
     */
    public void update(Observable observable, Object arg) {
        if (arg instanceof Map) {
            // Only a Map argument triggers the reload; clearing first drops identifiers the new
            // map lacks, and any other argument keeps the current entries.
            this.mapDataExchangeConfigItemsServer.clear();
            if (arg != null) {
                this.mapDataExchangeConfigItemsServer.putAll((Map) arg);
            }
        }
    }
}
