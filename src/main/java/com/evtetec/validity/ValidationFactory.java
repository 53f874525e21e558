/*
 * Singleton factory that maps a validation type name to an AbstractValidation instance. On the
 * first request for a type, it looks up the class name in the system configuration's
 * validation-processor map, instantiates that class reflectively, checks its type and caches the
 * result in a concurrent map. Later requests for the same type are served from the cache. As an
 * Observer, update clears the cache, so the next request rebuilds each validator from the
 * configuration then in force.
 */
package com.evtetec.validity;

import com.evtetec.config.SystemConfigInfoFactory;
import com.evtetec.config.info.SystemConfigInfo;
import com.evtetec.exception.HorizonException;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 场合: 获取指定验证类型的实例，当首次获取时，就实例化并缓存实例对象 (该工厂类已实现单例)<br>
 * 说明: 验证的XML配置文件中，没一种验证都有唯一的类型，
 * 每种类型对应一种验证处理类，：在ValidationFactory中<br>
 * 该工厂类已实现Observer接口，<br>
 * </p>
 */
public class ValidationFactory implements Observer {
    /**
     * Map类型, 验证缓存...
     * <li>key: 验证类型的名称。
     * <li>value: 验证类型的名称对应的验证处理对象。
     */
    private Map mapValidation = new ConcurrentHashMap();

    /**
     * 空的构造器
     */
    private ValidationFactory() {
    }

    /**
     * 获取系统<strong>唯一</strong>的ValidationFactory的实例.
     * 
     * @return  返回唯一的ValidationFactory，不会null...
     */
    private static ValidationFactory INSTANCE ;
    /**
     * The fast path reads INSTANCE without locking; the check repeated inside the lock stops a
     * second instance being created when two threads both see null.
     */
    public static ValidationFactory getInstance() {
        if(INSTANCE != null)
            return INSTANCE ;
        synchronized(ValidationFactory.class){
            if(INSTANCE == null)
                INSTANCE = new ValidationFactory() ;
        }
        return INSTANCE ;
    }

    /**
     * 描述: 根据参数类型名称，返回验证类的实例对象
     * <li>当本地缓存中没有需要的处理对象时，新建，并缓存该处理 对象
     * <li>否则，直接返回已缓存的处理对象。
     * 
     * @param validateType  validateType验证配置类型.
     * @return AbstractValidation类型对象.
     */
    public AbstractValidation getValidation(String validateType) {
        if (validateType != null &&
                validateType.trim().length() != 0) {
            // The key is trimmed, so " email " and "email" share one cache entry, while the lookup
            // stays case-sensitive.
            validateType = validateType.trim() ;
            Object object = mapValidation.get(validateType) ;
            if(object != null)
                return (AbstractValidation) object ;
            // The configuration is consulted only on a cache miss.
            SystemConfigInfo sci = SystemConfigInfoFactory.getSystemConfigInfo();
            Map mapValidationProcessor = sci.getValidationProcessor();
            String validateClassName = (String)mapValidationProcessor.get(validateType);

            if(validateClassName == null)
                throw new HorizonException(
                        new StringBuilder()
                        .append("不存在的验证类型：")
                        .append(validateType)
                        .append("，请检查参数合法性验证配置项的type属性值（请注意区分大小写）")
                        .append("是否与systemConfig.xml文件中某个<validation>标签的type属性值完全相同。").toString()) ;
            try {
                // newInstance needs an accessible no-argument constructor; any failure is rethrown
                // as a HorizonException carrying only the original message.
                object = Class.forName(validateClassName).newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new HorizonException(ex.getMessage()) ;
            }
            if(object != null) {
                if(object instanceof AbstractValidation){
                    AbstractValidation av = (AbstractValidation) object ;
                    // Two threads missing at the same time may each build an instance; the later
                    // put replaces the earlier one in the cache.
                    mapValidation.put(validateType, av) ;
                    return av ;
                } else
                    throw new HorizonException(
                            validateClassName +
                            "：未继承自" + AbstractValidation.class.getName()
                    ) ;
            }
            throw new HorizonException("发生未知情况。") ;

        }
        throw new HorizonException("验证类型为null或空。") ;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable,
     *           java.lang.Object)
     */
    public void update(Observable o, Object arg) {
        // Only the cache is emptied; validators already returned to callers stay in use.
        mapValidation.clear();
    }
}
