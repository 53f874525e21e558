/*
 * Pairs any stored value with a caller-supplied millisecond timestamp; both are set once in the
 * constructor and can only be read afterwards.
 */
package com.evtetec.module;

import java.io.Serializable;

/**
 * 
 * 保存的值及其时间戳  <p>
 * 
 */
public class SessionValueItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private Object value;
	private long timeMillis;
	
	public SessionValueItem(Object value, long timeMillis) {
		this.value = value;
		this.timeMillis = timeMillis;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	public long getTimeMillis() {
		return this.timeMillis;
	}
}
