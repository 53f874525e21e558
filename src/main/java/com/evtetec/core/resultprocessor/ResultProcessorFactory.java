/*
 * Lazily creates and caches one ResultProcessor per result type. The implementing class name is
 * looked up in the system configuration and the class is instantiated by reflection through its
 * no-argument constructor. Because the factory is a single shared instance, each cached processor
 * serves every request of its type. As an Observer, update empties the cache, so the next lookup
 * reads the configuration again.
 */
package com.evtetec.core.resultprocessor;

import com.evtetec.config.SystemConfigInfoFactory;
import com.evtetec.config.info.SystemConfigInfo;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例模式的结果处理服务的工厂类
 * 
 */
public class ResultProcessorFactory implements Observer {
    private static ResultProcessorFactory INSTANCE = new ResultProcessorFactory();

    /**
     * 按结果类型缓存的结果处理服务对象。
     */
    private Map mapResultProcessors = new ConcurrentHashMap();

    private ResultProcessorFactory() {
    }

    /**
     * @return 工厂实例
     */
    public static ResultProcessorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * 获得resultType对应结果处理服务类的实现。
     * @param resultType
     * @return 结果处理服务类的实现
     * @throws Exception
     */
    public ResultProcessor getResultProcessor(String resultType) throws Exception {

        // Null or blank types are rejected before the cache is consulted.
        if(resultType == null || resultType.trim().length()==0){
            throw new Exception("结果类型为null或空。");
        }
        
        Object obj = this.mapResultProcessors.get(resultType);
        if( obj != null){
            return (ResultProcessor)obj;
        }
        
        SystemConfigInfo sci = SystemConfigInfoFactory.getSystemConfigInfo();
        Map map = sci.getResultTypes();
        String className = (String)map.get(resultType);

        // A type missing from the configured map, or mapped to a blank name, raises an Exception.
        // Errors from Class.forName or newInstance propagate to the caller, as does a
        // ClassCastException when the class is not a ResultProcessor.
        if( className == null || className.trim().length() == 0){
            throw new Exception("没有结果类型对应的结果处理类。resultType: " + resultType);
        }
        
        obj = Class.forName(className).newInstance();
        ResultProcessor rp = (ResultProcessor)obj;

        this.mapResultProcessors.put(resultType, rp);
        return rp;
    }

    /**
     * 清除缓存的结果处理服务对象，下次使用的时候重新从配置中读取
     */
    public void update(Observable o, Object arg) {
        this.mapResultProcessors.clear();
    }

}
