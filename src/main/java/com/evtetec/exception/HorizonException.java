/*
 * Defines the unchecked exception type used across the framework, carrying a message and
 * optionally the underlying cause.
 */
package com.evtetec.exception;

/**
 * 框架统一的运行时异常
 */
public class HorizonException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HorizonException(String message) {
        super(message);
    }

    public HorizonException(String message, Throwable cause) {
        super(message, cause);
    }
}
