/*
 * Public pass-through to ContextFactory's static getters, so other packages can reach the shared
 * factory and context setter.
 */
package com.evtetec.context;

/**
 * 供框架其他包取得上下文工厂与上下文设置器
 */
public class ContextFactoryProxy {

    public static ContextSetter getAbstractContext() {
        return ContextFactory.getContextSetter();
    }

    public static ContextFactory getContextFactory() {
        return ContextFactory.getInstance();
    }
}
