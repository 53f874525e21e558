/*
 * Bean for one configured interface implementation: a lookup name, the implementing class name and
 * whether it should be a singleton. It is filled through setters and read through the
 * InterfaceImpls getters, and unset strings stay null.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.InterfaceImpls;

public class InterfaceImplsImpl implements InterfaceImpls {
    private static final long serialVersionUID = 1L;
    private String className;
    private String name;
    private boolean isSingleton;

    /* (non-Javadoc)
     * @see com.evtetec.config.info.InterfaceImpls#getClassName()
     */
    public String getClassName() {
        return className;
    }

    /* (non-Javadoc)
     * @see com.evtetec.config.info.InterfaceImpls#getName()
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see com.evtetec.config.info.InterfaceImpls#isSingleton()
     */
    public boolean isSingleton() {
        return isSingleton;
    }

    /**
     * Exposes the serialization version constant through a static accessor.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSingleton(boolean isSingleton) {
        this.isSingleton = isSingleton;
    }

    public void setName(String name) {
        this.name = name;
    }

}
