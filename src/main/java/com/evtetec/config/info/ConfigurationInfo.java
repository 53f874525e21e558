/*
 * Read-only view of loaded configuration: product, log and upload settings, run-mode flags,
 * database connections and languages looked up by identifier with a default of each, and named
 * project, tenant, interface-implementation and master-server entries. The identifier iterators
 * are raw, untyped iterators over String keys.
 */
package com.evtetec.config.info;

import java.util.Iterator;
import java.util.Map;

public interface ConfigurationInfo {
    ProductInfo getProductInfo();

    DatabaseConnectionInfo getDefaultDatabaseConnectionInfo();

    DatabaseConnectionInfo getDatabaseConnectionInfo(String identifier);

    Iterator getDatabaseConnectionInfoIdentifiers();

    UploadFileInfo getUploadFileInfo();

    LogInfo getLogInfo();

    boolean isDevelopRunMode();

    String getProductDirectoryName();

    boolean isShowConfigInfo();

    LanguageInfo getDefaultLanguageInfo();

    LanguageInfo getLanguageInfo(String identifier);

    boolean isForcedToUseDefaultLanguage();

    Iterator getLanguageInfoIdentifiers();

    Map getProjectConfigItems(String name);

    String getTenantInfo(String name);

    InterfaceImpls getInterfaceImpls(String name);

    String getMasterServerInfo(String name);

}
