/*
 * Holds framework-wide settings in one eagerly created singleton: class names for the action
 * processor and the default context, and maps for database processors, validation processors and
 * result types. Setters store the given references as they are and getters return them, so values
 * are null until set and each map stays shared with the caller that passed it in.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.SystemConfigInfo;

import java.util.Map;

public class SystemConfigInfoImpl implements SystemConfigInfo {
    private static SystemConfigInfoImpl instance = new SystemConfigInfoImpl();
    private String actionProcessorClass;
    private String contextClass;
    private Map mapDatabaseProcessor;
    private Map mapValidationProcessor;
    private Map mapResultType;

    private SystemConfigInfoImpl() {

    }

    /**
     * Returns the implementation type rather than the interface, so callers can use the setters
     * without a cast.
     */
    public static SystemConfigInfoImpl getInstance() {
        return instance;
    }

    public void setValidationProcessor(Map mapValidationProcessor) {
        this.mapValidationProcessor = mapValidationProcessor;
    }

    /**
     * Stores a class name; getActionProcessor returns that same string.
     */
    public void setActionProcessor(String actionProcessorClass) {
        this.actionProcessorClass = actionProcessorClass;
    }

    /**
     * Fills contextClass, which getDefaultContext returns.
     */
    public void setDefaultContext(String strContextClass) {
        this.contextClass = strContextClass;
    }

    public void setResultTypes(Map resultType) {
        this.mapResultType = resultType;
    }

    public void setDatabaseProcessor(Map mapDatabaseProcessor) {
        this.mapDatabaseProcessor = mapDatabaseProcessor;
    }

    public String getActionProcessor() {
        return actionProcessorClass;
    }

    public String getDefaultContext() {
        return contextClass;
    }

    public Map getDatabaseProcessor() {
        return mapDatabaseProcessor;
    }

    public Map getValidationProcessor() {
        return mapValidationProcessor;
    }

    public Map getResultTypes() {
        return mapResultType;
    }
}
