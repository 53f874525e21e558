/*
 * Builds objects by name from configured implementation class names, and caches the ones marked
 * singleton. getInstance returns one lazily created, shared factory. getInterfaceImplObject checks
 * the cache, then looks up the name's configuration, creates the class reflectively and wraps
 * every failure in a HorizonException. update, the Observer callback, empties the cache so later
 * calls build new objects from the new configuration. Both instance methods synchronize on the
 * factory, so a lookup and a clear never interleave.
 */
package com.evtetec.config;

import com.evtetec.config.info.InterfaceImpls;
import com.evtetec.exception.HorizonException;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 对象工厂类。
 */
public class InterfaceImplFactory implements Observer {

    private static InterfaceImplFactory INSTANCE;

    private Map mapInterfaceImplObjectContainer = new HashMap(10);  //用于存放单件接口实现类对象的容器

    private InterfaceImplFactory() {
    }

    public static InterfaceImplFactory getInstance() {
        // Returns the existing factory without taking the class lock.
        if (INSTANCE != null) {
            return INSTANCE;
        }

        // Re-checked under the class lock so that two first callers create only one factory.
        synchronized (InterfaceImplFactory.class) {
            if (INSTANCE == null) {
                INSTANCE = new InterfaceImplFactory();
            }
        }

        return INSTANCE;
    }

    /**
     * 根据"接口名称"在相应的配置信息中查找该接口的实现类，从而产生相应的接口实现类对象。
     * 注意：1、参数name不可为空，并且name值必须存在于系统配置中;2、若相应的接口实现类没必要单件，
     * 则每次返回的对象不一样；若相应的接口实现类需要单件，则每次返回的对象完全一样。
     * @param name 接口名称（不可为空，并且name值必须存在于系统配置中）
     * @return 产生（或取回）的接口实现类对象
     * @throws com.evtetec.exception.HorizonException 产生的异常，异常中包含经本地化处理的错误信息
     */
    public synchronized Object getInterfaceImplObject(String name) throws HorizonException {
        // Blank names such as "  " are rejected before any lookup.
        if ((name == null) || (name.trim().length() == 0)) {
            String msg = "非法的参数值。name: " + name;
            throw new HorizonException(msg);
        }

        // 若已产生了相应的接口实现类对象
        Object obj = mapInterfaceImplObjectContainer.get(name);
        // Only singleton objects are stored, so a hit returns the same instance each time.
        if (obj != null) {
            return obj;
        }

        // 接口实现类的配置信息
        InterfaceImpls ii = ConfigurationInfoFactory.getConfigurationInfo().getInterfaceImpls(name);
        if (ii == null) {
            String msg = "没有名称对应的接口实现配置信息。name: " + name;
            throw new HorizonException(msg);
        }

        // 产生相应的接口实现类对象
        String className = ii.getClassName();
        try {
            obj = Class.forName(className).newInstance();
        } catch (ClassNotFoundException ex) {
            String msg = "找不到相应的接口实现类。className: " + className;
            throw new HorizonException(msg, ex);
        } catch (IllegalAccessException ex) {
            String msg = "产生接口实现类对象时发生错误访问异常。className: " + className;
            throw new HorizonException(msg, ex);
        } catch (InstantiationException ex) {
            String msg = "产生接口实现类对象时发生实例化异常。className: " + className;
            throw new HorizonException(msg, ex);
        } catch (Exception ex) {
            String msg = "产生接口实现类对象时发生未知异常。className: " + className;
            throw new HorizonException(msg, ex);
        }

        // 若接口实现类需为单件
        if (ii.isSingleton()) {
            // Non-singleton objects are not stored, so each call builds a new one.
            mapInterfaceImplObjectContainer.put(name, obj);
        }

        return obj;
    }

    /**
     * 实现Observer接口的方法。当系统配置信息更新时要清空相关的单件。
     * @param o 更新的被观察者
     * @param arg 该更新的说明，在这里是不起作用的
     */
    public synchronized void update(Observable o, Object arg) {
        mapInterfaceImplObjectContainer.clear();
    }
}
