/*
 * Mutable bean behind ActionInfo: a name, the class and method to run as text, and flags for
 * validation, singleton use and logging, each false until set.
 */
package com.evtetec.config.action.impl;

import com.evtetec.config.action.ActionInfo;

public class ActionInfoImpl implements ActionInfo {
    private String name;
    /**
     * Named clazz because class is a reserved word in Java.
     */
    private String clazz;
    /**
     * Held only as a name; nothing here checks that such a method exists on clazz.
     */
    private String method;
    private boolean validate;
    private boolean singleton;
    private boolean writeLog;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    public boolean isWriteLog() {
        return writeLog;
    }

    public void setWriteLog(boolean writeLog) {
        this.writeLog = writeLog;
    }

}
