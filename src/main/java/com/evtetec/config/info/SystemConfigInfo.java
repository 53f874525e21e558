/*
 * System-wide settings: action processor and default context names, plus maps of result types,
 * validation processors and database processors.
 */
package com.evtetec.config.info;

import java.util.Map;

public interface SystemConfigInfo {

    String getActionProcessor();

    String getDefaultContext();

    Map getResultTypes();

    Map getValidationProcessor();

    Map getDatabaseProcessor();

}
