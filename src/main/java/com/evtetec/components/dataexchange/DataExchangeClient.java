/*
 * Runs the client side of a data exchange: for one identifier it builds the configured pieces,
 * pushes the provider's data through format, protect and compress steps, wraps the result as XML
 * and hands it to the exchanger. The public send overloads form a chain, each filling in one
 * missing part from the configuration held by DataExchangeConfigItemsClientFactory and calling the
 * next, until the private six-argument send runs the pipeline. Configuration must already be
 * loaded into that factory, and an unknown identifier ends the call with false. Failures are
 * logged and reported as false rather than thrown.
 */
package com.evtetec.components.dataexchange;

import com.evtetec.components.dataexchange.compressor.DataCompressor;
import com.evtetec.components.dataexchange.compressor.DefaultDataCompressor;
import com.evtetec.components.dataexchange.exchanger.DataExchanger;
import com.evtetec.components.dataexchange.formatter.DataFormatter;
import com.evtetec.components.dataexchange.formatter.DefaultDataFormatter;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsClient;
import com.evtetec.components.dataexchange.protector.DataProtector;
import com.evtetec.components.dataexchange.protector.DefaultDataProtector;
import com.evtetec.components.dataexchange.provider.DataProvider;
import com.evtetec.util.encrypt.DESEDE;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class Name: 数据交换客户端程序接口类（单件类）<br>
 */
public class DataExchangeClient extends DataExchangeCommon {

    // logging.
    private static final Logger logger = Logger.getLogger(DataExchangeClient.class);

    /**
     * Shared instance created lazily by getInstance; the class has no per-call fields, so one
     * object serves all send calls.
     */
    private static DataExchangeClient instance; 		// 保存单件类对象

    /**
     * 构造方法<br>
     * 隐藏
     */
    private DataExchangeClient() {

    }

    /**
     * 获取单件类对象
     * @return
     * 		单件类对象
     */
    public static DataExchangeClient getInstance() {
        // Once the instance exists this returns without taking the lock; the repeated check inside
        // the synchronized block keeps two racing first callers from creating two objects.
        if (instance != null) {	// Single Checked
            return instance;
        }

        if (instance == null) {
            synchronized (DataExchangeClient.class) {
                if (instance == null) {	// Double Checked
                    instance = new DataExchangeClient();
                }
            }
        }
        return instance;
    }

    /**
     * 数据发送程序。
     * 需要在配置文件中进行配置。
     * @param identifier
     * 		数据传输标识符（identifier）。
     * 		必须在配置文件中添加此数据交换资源单位的标识符。
     * 		本方法将根据identifier中的内容获得具体的数据发送程序。
     */
    public boolean send(String identifier) {
        // Blank identifiers are rejected before any lookup; for example "   " trims to length zero
        // and returns false.
        if (identifier == null || identifier.trim().length() == 0) {
            logger.error("数据交换标识符为null或空");
            return false;
        }
        identifier = identifier.trim(); // 去掉两端的空格。

        // Configuration is keyed by the trimmed identifier, so " orders " and "orders" find the
        // same entry.
        DataExchangeConfigItemsClientFactory f = DataExchangeConfigItemsClientFactory.getInstance();
        DataExchangeConfigItemsClient decic = f.getDataExchangeConfigItems(identifier);
        if (decic == null) {
            logger.error("不存在的数据交换标识符：" + identifier);
            return false;
        }

        // 数据提供者程序初始化
        DataExchangeConfigItem deciDataProvider = decic.getDataProviderConfigItem();
        // A missing provider item and a failed instantiation both end as a null provider here,
        // since newDataProvider returns null when the class cannot be created or does not
        // implement DataProvider.
        DataProvider dataProvider = deciDataProvider == null ? null : this.newDataProvider(deciDataProvider);
        if (dataProvider == null) {
            logger.error("数据提供者对象为null");
            return false;
        }

        // 调用具有dataProvider参数的send()重载方法。
        return this.send(identifier, dataProvider);
    }

    /**
     * 数据发送程序。
     * 需要在配置文件中进行配置。
     * @param identifier
     * 		数据传输标识符（identifier）。
     * 		用于相关配置信息的索引值。
     * 		必须在配置文件中添加此数据交换资源单位的标识符。
     * 		本方法将根据identifier中的内容获得具体的数据发送程序。
     * @param dataProvider
     * 		数据提供者程序。
     */
    public boolean send(String identifier, DataProvider dataProvider) {
        // The checks are repeated because this overload is public and may be called directly with
        // a caller-built provider, bypassing the configuration-driven one above.
        if (identifier == null || identifier.trim().length() == 0) {
            logger.error("数据交换标识符为null或空");
            return false;
        }

        if (dataProvider == null) {
            logger.error("数据提供者对象为null");
            return false;
        }

        identifier = identifier.trim(); // 去掉两端的空格。

        // The identifier must still be configured even with a supplied provider, because the
        // exchanger comes from the same entry.
        DataExchangeConfigItemsClientFactory f = DataExchangeConfigItemsClientFactory.getInstance();
        DataExchangeConfigItemsClient decic = f.getDataExchangeConfigItems(identifier);
        if (decic == null) {
            logger.error("不存在的数据交换标识符：" + identifier);
            return false;
        }

        DataExchangeConfigItem deciDataExchanger = decic.getDataExchangerConfigItem();

        // newDataExchanger returns null when the configured class cannot be instantiated or is not
        // a DataExchanger, which stops the send here.
        DataExchanger de = this.newDataExchanger(deciDataExchanger);
        if (de == null) {
            logger.error("数据传输对象为null。identifier: " + identifier);
            return false;
        }

        // 调用具有dataExchanger参数的send()重载方法。
        return this.send(identifier, dataProvider, de);
    }

    /**
     * 数据发送程序。
     * 需要在配置文件中进行配置。
     * @param identifier
     * 		数据传输标识符（identifier）。
     * 		必须在配置文件中添加此数据交换资源单位的标识符。
     * 		本方法将根据identifier中的内容获得具体的数据发送程序。
     * @param dataProvider
     * 		数据提供者程序。
     * @param dataExchanger
     * 		数据传输方式。
     * 		进行数据传输所采用的具体方式。其实现应将数据传输到服务器端，如：web service、http连接等。
     */
    public boolean send(String identifier, DataProvider dataProvider, DataExchanger dataExchanger) {
        // Fixed to true, so this public path always takes formatter, protector and compressor from
        // the configuration; the false branch of the private overload can only be reached by a
        // call from within this class.
        boolean isConfig = true; // 使用配置文件来改变默认行为。
        return this.send(identifier, dataProvider, dataExchanger, isConfig);
    }

    /**
     * 数据发送程序。
     * 通常用于需要运行时动态控制的情况。调用方法前应进行相应的处理，如：如果加密发送信息，应首先确认客户端是否具备加密功能。
     * @param identifier
     * 		数据传输标识符（identifier）。
     * 		必须在配置文件中添加此数据交换资源单位的标识符。
     * 		本方法将根据identifier中的内容获得具体的数据发送程序。
     * @param dataProvider
     * 		数据提供者程序。
     * @param dataExchanger
     * 		数据传输方式。
     * 		进行数据传输所采用的具体方式。其实现应将数据传输到服务器端，如：web service、http连接等。
     * @param isConfig
     * 		指示是否由配置文件指示运行时的行为。
     * 		true：依据配置文件中的配置进行运行时数据处理；
     * 		false：使用默认的格式化、加密、压缩程序。
     */
    private boolean send(String identifier, DataProvider dataProvider, DataExchanger dataExchanger, boolean isConfig) {
        // 对参数进行检查
        if (identifier == null || identifier.trim().length() == 0) {
            logger.error("数据交换标识符为null或空");
            return false;
        }

        // The same checks guard every caller of this overload, since the pipeline below calls
        // methods on both the provider and the exchanger.
        if (dataProvider == null) {
            logger.error("数据提供者对象为null");
            return false;
        }

        if (dataExchanger == null) {
            logger.error("数据传输对象为null。identifier: " + identifier);
            return false;
        }

        identifier = identifier.trim(); // 去掉两端的空格。

        // These stay null unless configuration supplies them; a null is replaced by the default
        // implementation in the final send overload.
        DataFormatter df = null;
        DataProtector dp = null;
        DataCompressor dc = null;

        // With isConfig false the lookup is skipped and all three steps use their defaults.
        if (isConfig) {
            DataExchangeConfigItemsClientFactory f = DataExchangeConfigItemsClientFactory.getInstance();
            DataExchangeConfigItemsClient decic = f.getDataExchangeConfigItems(identifier);
            if (decic == null) {
                logger.error("不存在的数据交换标识符：" + identifier);
                return false;
            }

            DataExchangeConfigItem deciDataFormatter = decic.getDataFormatterConfigItem();
            DataExchangeConfigItem deciDataProtector = decic.getDataProtectorConfigItem();
            DataExchangeConfigItem deciDataCompressor = decic.getDataCompressorConfigItem();

            // Each step is optional in the configuration: an absent item, or one whose class fails
            // to load or implements the wrong interface, leaves the variable null and so falls
            // back to the default.
            if (deciDataFormatter != null) {
                df = this.newDataFormatter(deciDataFormatter);
            }

            if (deciDataProtector != null) {
                dp = this.newDataProtector(deciDataProtector);
            }

            if (deciDataCompressor != null) {
                dc = this.newDataCompressor(deciDataCompressor);
            }
        }

        // 实际调用的方法。
        return this.send(identifier, dataProvider, df, dp, dc, dataExchanger);
    }

    /**
     * 数据发送程序。
     * 完成对数据的格式化、加密、压缩以及传输等操作。
     * @param identifier
     * 		数据传输标识符（identifier）。
     * @param dataProvider
     * 		数据提供者程序。
     * @param dataFormatter
     * 		数据格式化程序。为null时使用默认程序。
     * @param dataProtector
     * 		数据保护（加密）程序。为null时使用默认程序。
     * @param dataCompressor
     * 		数据压缩程序。为null时使用默认程序。
     * @param dataExchanger
     * 		数据传输方式。
     * 		进行数据传输所采用的具体方式。其实现应将数据传输到服务器端，如：web service、http连接等。
     * 		用户可自定义此对象实现并在配置文件中配置。
     */
    private boolean send(String identifier, DataProvider dataProvider, DataFormatter dataFormatter,
            DataProtector dataProtector, DataCompressor dataCompressor, DataExchanger dataExchanger) {
        // Defaults are created fresh on every call, so no state is shared between sends.
        if (dataFormatter == null) {
            dataFormatter = new DefaultDataFormatter();
            if (logger.isDebugEnabled()) {
                logger.debug("使用默认的数据格式化程序。");
            }
        }

        if (dataProtector == null) {
            dataProtector = new DefaultDataProtector();
            if (logger.isDebugEnabled()) {
                logger.debug("使用默认的数据保护程序。");
            }
        }

        if (dataCompressor == null) {
            dataCompressor = new DefaultDataCompressor();
            if (logger.isDebugEnabled()) {
                logger.debug("使用默认的数据压缩程序。");
            }
        }

        // The order format, encrypt, compress is fixed and each step receives the previous step's
        // output, so each implementation must accept whatever type the one before it returns.
        String dataObject;			// 临时数据对象
        Object formatedDataObject;	// 临时数据对象
        Object encryptedDataObject;	// 临时数据对象
        Object sData;

        // 从数据提供者中获取数据。
        dataObject = dataProvider.getData();
        // The chain stops at the first step that returns null and logs the class that returned it,
        // so nothing is handed to the exchanger.
        if (dataObject == null) {
            logger.error("从数据提供者程序（" + dataProvider.getClass().getName() + "）中获得的数据为null");
            return false;
        }

        // 调用DataFormatter对数据进行格式化处理。
        formatedDataObject = dataFormatter.format(dataObject);
        if (formatedDataObject == null) {
            logger.error("从数据格式化程序（" + dataFormatter.getClass().getName() + "）中返回的数据为null");
            return false;
        }

        // 调用DataProtector对数据进行加密处理。
        encryptedDataObject = dataProtector.encrypt(formatedDataObject);
        if (encryptedDataObject == null) {
            logger.error("从数据保护程序（" + dataProtector.getClass().getName() + "）中返回的数据为null");
            return false;
        }

        // 调用DataCompressor对数据进行压缩处理。
        sData = dataCompressor.compress(encryptedDataObject);
        if (sData == null) {
            logger.error("从数据压缩程序（" + dataCompressor.getClass().getName() + "）中返回的数据为null");
            return false;
        }

        // 包含在xml节点中的strData需要由字符串类型的数据构成，
        // 数据统一经DESEDE加密转换为字符串。
        String strData = this.convertData(sData);

        // Only the final string form of the data goes into the XML, and the boolean from exchange
        // is returned as the outcome of the whole send.
        String xml = DataExchangeXmlTool.toXml(identifier, strData);

        // 使用数据传输程序发送数据。
        return dataExchanger.exchange(xml);
    }

    /**
     * 将从数据提供者（程序）或数据转换（格式化、加密或压缩）后的对象转换为可以使用的字符串类型
     * @param data
     * 		可能是从数据提供者（程序）或数据转换（格式化、加密或压缩）后的对象
     * @return
     * 		字符串类型
     */
    private String convertData(Object data) {
        String strData;
        // A String is passed to DESEDE.encryptIt directly; any other object goes through toString
        // first, so a compressor returning an object needs a toString that carries its content.
        // data is never null here because the final send checks it first.
        if (data instanceof String) {
            strData = DESEDE.encryptIt((String) data);
        }
        else {
            /*
             * 非String类型的数据调用toString()，再进行DESEDE加密。
             */
            strData = DESEDE.encryptIt(data.toString());

            if (logger.isDebugEnabled()) {
                logger.debug("调用对象的toString()方法转换数据为字符串。对象：" + data.getClass().getName());
            }
        }
        return strData;
    }

    /**
     * 根据DataExchangeConfigItem对象，初始化具体的数据提供者程序。
     * @param deciDataProvider
     * 		DataExchangeConfigItem对象
     */
    private DataProvider newDataProvider(DataExchangeConfigItem deciDataProvider) {
        // Builds the provider by reflection from the configured class name and hands it the item's
        // parameter map; null covers both an instantiation failure, already printed by
        // newInstance, and a class that is not a DataProvider.
        String className;
        className = deciDataProvider.getClassName();

        Object obj;
        obj = this.newInstance(className);
        if (obj != null) {
            if (obj instanceof DataProvider) {
                Map mapParams;
                mapParams = deciDataProvider.getMapParams();

                DataProvider dataProvider;
                dataProvider = (DataProvider) obj;
                dataProvider.setParams(mapParams);

                return dataProvider;
            }
            else {
                logger.error("data-provider标签中<class>配置了错误的实现类：未实现" + DataProvider.class.getName() + "接口");
            }
        }
        return null;
    }

    /**
     * 根据DataExchangeConfigItem对象，初始化具体的数据传输程序。
     * @param deciDataExchanger
     * 		DataExchangeConfigItem对象
     */
    private DataExchanger newDataExchanger(DataExchangeConfigItem deciDataExchanger) {
        // Same pattern as newDataProvider for the exchanger; callers treat a null result as the
        // end of the send.
        String className;
        className = deciDataExchanger.getClassName();

        Object obj;
        obj = this.newInstance(className);
        if (obj != null) {
            if (obj instanceof DataExchanger) {
                Map mapParams;
                mapParams = deciDataExchanger.getMapParams();

                DataExchanger dataExchanger;
                dataExchanger = (DataExchanger) obj;
                // The parameter map is set before the object is returned, so the exchanger can
                // read its settings as soon as exchange is called.
                dataExchanger.setParams(mapParams);

                return dataExchanger;
            }
            else {
                logger.error("data-exchanger标签中<class>配置了错误的实现类：未实现" + DataExchanger.class.getName() + "接口");
            }
        }

        return null;
    }

}
