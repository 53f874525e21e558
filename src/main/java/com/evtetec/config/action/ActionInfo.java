package com.evtetec.config.action;

/**
 * This interface provides information about Action
 */
public interface ActionInfo {

    /**
     * Get the Action name
     */
    String getName();

    /**
     * Get the implementation Class
     */
    String getClazz();

    /**
     * Get the implementation method
     */
    String getMethod();

    /**
     * Should this ActionInfo be cached
     */
    boolean isSingleton();

    /**
     * Should this ActionInfo be validated
     */
    boolean isValidate();

    /**
     * Plain flag without the stage detail that the separate log entries carry.
     */
    boolean isWriteLog();
}
