/*
 * Turns a configuration item into a ready component. Each factory method loads the item's class by
 * name through newInstance, checks that it implements the expected interface, and passes it the
 * item's parameter map before returning it. Any failure yields null and a log line, which
 * DataExchangeClient treats as "use the default" for the formatter, protector and compressor.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.compressor.DataCompressor;
import com.evtetec.components.dataexchange.formatter.DataFormatter;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.components.dataexchange.protector.DataProtector;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 用于数据交换的共同部分。客户端和服务器端均可以通用。<br>
 */
class DataExchangeCommon {
    // logging.
    private static final Logger logger = Logger.getLogger(DataExchangeCommon.class);

    /**
     * 根据DataExchangeConfigItem对象，初始化具体的数据格式化程序。<br>
     * @param deciDataFormatter
     * 		DataExchangeConfigItem对象
     */
    protected DataFormatter newDataFormatter(DataExchangeConfigItem deciDataFormatter) {
        String className;
        // getClassName is called on the item unconditionally, so callers in DataExchangeClient
        // check the item for null first.
        className = deciDataFormatter.getClassName();

        Object obj;
        obj = this.newInstance(className);
        if (obj != null) {
            if (obj instanceof DataFormatter) {
                Map mapParams;
                mapParams = deciDataFormatter.getMapParams();

                DataFormatter dataFormatter;
                dataFormatter = (DataFormatter) obj;
                // Parameters are attached before the object leaves this method, so the formatter
                // can read them on its first use.
                dataFormatter.setParams(mapParams);

                return dataFormatter;
            }
            else {
                // A class that loads but has the wrong type is logged and discarded, giving the
                // same null as a load failure.
                logger.error("<data-formatter>标签中<class>子标签配置了错误的实现类：未实现" + DataFormatter.class.getName() + "接口");
            }
        }
        return null;
    }

    /**
     * 根据DataExchangeConfigItem对象，初始化具体的数据保护（加密）程序。<br>
     * @param deciDataProtector
     * 		DataExchangeConfigItem对象
     */
    protected DataProtector newDataProtector(DataExchangeConfigItem deciDataProtector) {
        String className;
        // Same steps as newDataFormatter; a null result makes the client fall back to
        // DefaultDataProtector.
        className = deciDataProtector.getClassName();

        Object obj;
        obj = this.newInstance(className);
        if (obj != null) {
            if (obj instanceof DataProtector) {
                Map mapParams;
                mapParams = deciDataProtector.getMapParams();

                DataProtector dataProtector;
                dataProtector = (DataProtector) obj;
                dataProtector.setParams(mapParams);

                return dataProtector;
            }
            else {
                logger.error("<data-protector>标签中<class>子标签配置了错误的实现类：未实现" + DataProtector.class.getName() + "接口");
            }
        }
        return null;
    }

    /**
     * 根据DataExchangeConfigItem对象，初始化具体的数据压缩程序。<br>
     * @param deciDataCompressor
     * 		DataExchangeConfigItem对象
     */
    protected DataCompressor newDataCompressor(DataExchangeConfigItem deciDataCompressor) {
        String className;
        // Same steps again; a null result makes the client use DefaultDataCompressor.
        className = deciDataCompressor.getClassName();

        Object obj;
        obj = this.newInstance(className);
        if (obj != null) {
            if (obj instanceof DataCompressor) {
                Map mapParams;
                mapParams = deciDataCompressor.getMapParams();

                DataCompressor dataCompressor;
                dataCompressor = (DataCompressor) obj;
                dataCompressor.setParams(mapParams);

                return dataCompressor;
            }
            else {
                logger.error("<data-compressor>标签中<class>子标签配置了错误的实现类：未实现" + DataCompressor.class.getName() + "接口");
            }
        }
        return null;
    }

    /**
     * 根据类名初始化对象并返回
     * @param className
     * 		类的完整名称（包含包名称）
     * @return
     * 		初始化好的对象；初始化失败时，返回null
     */
    protected Object newInstance(String className) {
        try {
            Object obj;
            // Needs a class that Class.forName can find, with an accessible no-argument
            // constructor; the class is initialized on first load.
            obj = Class.forName(className).newInstance();
            return obj;
        } catch (InstantiationException e) {
            // The three checked failures are printed to standard error rather than the log, and
            // all end in null; a null class name or an exception thrown by the constructor itself
            // is not caught here.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

}
