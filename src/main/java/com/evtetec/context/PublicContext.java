/*
 * Serializable base with two write operations: a message and a header key-value pair.
 */
package com.evtetec.context;

import java.io.Serializable;

/**
 * Context 与 ContextSetter 共有的方法
 */
public interface PublicContext extends Serializable {

    public void setMessage(String msg);

    public void addHeader(String key, String value);
}
