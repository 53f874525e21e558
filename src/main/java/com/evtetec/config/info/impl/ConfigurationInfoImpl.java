/*
 * Holds the process-wide configuration in one eagerly created singleton that a loader fills
 * through setters and the two init methods, and then hands out as a read-only ConfigurationInfo.
 * Database connections and languages are each turned from a list into a map keyed by identifier,
 * and the last entry flagged as default is remembered. Named lookups return null when no map was
 * set, except tenant lookups, which return an empty string. No member synchronizes, so reads that
 * run during a reload see fields that are only partly rebuilt.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.DatabaseConnectionInfo;
import com.evtetec.config.info.InterfaceImpls;
import com.evtetec.config.info.LanguageInfo;
import com.evtetec.config.info.LogInfo;
import com.evtetec.config.info.ProductInfo;
import com.evtetec.config.info.UploadFileInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigurationInfoImpl implements ConfigurationInfo {
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static ConfigurationInfoImpl instance = new ConfigurationInfoImpl();
    private DatabaseConnectionInfo defaultDatabaseConnectionInfo;
    private ProductInfo productInfo;
    /**
     * Stays null until initDatabaseConnectionsInfo runs; the lookup and identifier methods
     * dereference it directly, so that init must come first.
     */
    private Map mapDbConnInfos;
    private UploadFileInfo uploadFileInfo;
    private LogInfo logInfo;
    private boolean isDevelopRunMode;
    private boolean isShowConfigInfo;
    private boolean isForcedToUseDefaultLanguage;
    private Map mapTenantConfigItems;
    /**
     * Null until initLanguagesInfo runs, with the same ordering rule as the connection map.
     */
    private Map mapLanguageInfos;
    private LanguageInfo defaultLanguageInfo;
    private Map mapProjectConfigItems;
    private Map mapInterfaceImpls;
    private Map mapMasterServerItems;
    private String productDirectoryName;

    private ConfigurationInfoImpl() {

    }

    /**
     * Returns the interface type, so callers holding this result must cast to
     * ConfigurationInfoImpl to reach the setters and init methods.
     */
    public static ConfigurationInfo getInstance() {
        return instance;
    }

    /**
     * Rebuilds the connection map from the list, so it can be called again to reload. A later
     * entry with a duplicate identifier replaces the earlier one. If several entries are flagged
     * default, the last one wins: for [A default, B default] the default is B. If none is flagged,
     * the default stays null. Each element must be a DatabaseConnectionInfo or the cast throws
     * ClassCastException, and a null list throws NullPointerException.
     */
    public void initDatabaseConnectionsInfo(List lstDbConnInfos) {
        if (mapDbConnInfos == null) {
            mapDbConnInfos = new HashMap(lstDbConnInfos.size());
        } else {
            mapDbConnInfos.clear();
        }
        // Clearing the old default means a reload whose list has no default entry leaves null
        // rather than a stale connection.
        if (defaultDatabaseConnectionInfo != null) {
            defaultDatabaseConnectionInfo = null;
        }
        DatabaseConnectionInfo dbConnInfo;
        for (Iterator it = lstDbConnInfos.iterator(); it.hasNext(); ) {
            dbConnInfo = (DatabaseConnectionInfo) it.next();
            mapDbConnInfos.put(dbConnInfo.getIdentifier(), dbConnInfo);
            if (dbConnInfo.isDefault()) {
                defaultDatabaseConnectionInfo = dbConnInfo;
            }
        }
    }

    public LogInfo getLogInfo() {
        return logInfo;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public UploadFileInfo getUploadFileInfo() {
        return uploadFileInfo;
    }

    public DatabaseConnectionInfo getDatabaseConnectionInfo(String identifier) {
        // A missing identifier gives null. A stored entry that is not a DatabaseConnectionInfoImpl
        // raises ClassCastException here, even though the init method accepts any
        // DatabaseConnectionInfo.
        return (DatabaseConnectionInfoImpl) mapDbConnInfos.get(identifier);
    }

    public DatabaseConnectionInfo getDefaultDatabaseConnectionInfo() {
        return defaultDatabaseConnectionInfo;
    }

    public Iterator getDatabaseConnectionInfoIdentifiers() {
        // Iterates the live key set, so a reload during iteration can raise
        // ConcurrentModificationException.
        return mapDbConnInfos.keySet().iterator();
    }

    public void setLogInfo(LogInfo logInfo) {
        this.logInfo = logInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setUploadFileInfo(UploadFileInfo uploadFileInfo) {
        this.uploadFileInfo = uploadFileInfo;
    }

    public boolean isDevelopRunMode() {
        return isDevelopRunMode;
    }

    public void setDevelopRunMode(boolean isDevelopRunMode) {
        this.isDevelopRunMode = isDevelopRunMode;
    }

    public String getProductDirectoryName() {
        return productDirectoryName;
    }

    public void setProductDirectoryName(String productDirectoryName) {
        this.productDirectoryName = productDirectoryName;
    }

    public boolean isShowConfigInfo() {
        return isShowConfigInfo;
    }

    public void setShowConfigInfo(boolean isShowConfigInfo) {
        this.isShowConfigInfo = isShowConfigInfo;
    }

    public LanguageInfo getLanguageInfo(String identifier) {
        // Null for an unknown identifier; entries must be LanguageInfoImpl to pass this cast.
        return (LanguageInfoImpl) mapLanguageInfos.get(identifier);
    }

    public LanguageInfo getDefaultLanguageInfo() {
        return defaultLanguageInfo;
    }

    /**
     * Works the same way as initDatabaseConnectionsInfo: the map is reused, duplicate identifiers
     * are overwritten, and the last entry flagged default becomes the default language or null if
     * none is flagged.
     */
    public void initLanguagesInfo(List lstLanguageInfos) {
        if (mapLanguageInfos == null) {
            mapLanguageInfos = new HashMap(lstLanguageInfos.size());
        } else {
            mapLanguageInfos.clear();
        }
        if (defaultLanguageInfo != null) {
            defaultLanguageInfo = null;
        }
        LanguageInfo languageInfo;
        for (Iterator it = lstLanguageInfos.iterator(); it.hasNext(); ) {
            languageInfo = (LanguageInfo) it.next();
            mapLanguageInfos.put(languageInfo.getIdentifier(), languageInfo);
            if (languageInfo.isDefault()) {
                defaultLanguageInfo = languageInfo;
            }
        }
    }

    public void setForcedToUseDefaultLanguage(boolean isForcedToUseDefaultLanguage) {
        this.isForcedToUseDefaultLanguage = isForcedToUseDefaultLanguage;
    }

    public boolean isForcedToUseDefaultLanguage() {
        return isForcedToUseDefaultLanguage;
    }

    public Iterator getLanguageInfoIdentifiers() {
        return mapLanguageInfos.keySet().iterator();
    }

    /**
     * Stores the caller's map by reference; each value is itself a Map of items for one project
     * name.
     */
    public void setProjectConfigItems(Map mapProjectConfigItems) {
        this.mapProjectConfigItems = mapProjectConfigItems;
    }

    /**
     * Null when no map was set or the name is absent; a value that is not a Map throws
     * ClassCastException.
     */
    public Map getProjectConfigItems(String name) {
        if (mapProjectConfigItems == null) {
            return null;
        }
        return (Map) mapProjectConfigItems.get(name);
    }

    public void setInterfaceImpls(Map mapInterfaceImpls) {
        this.mapInterfaceImpls = mapInterfaceImpls;
    }

    /**
     * Null when no map was set, the map is empty, or the name is absent.
     */
    public InterfaceImpls getInterfaceImpls(String name) {
        if (mapInterfaceImpls == null || mapInterfaceImpls.isEmpty()) {
            return null;
        }
        return (InterfaceImpls) mapInterfaceImpls.get(name);
    }

    public void setMapTenantConfigItems(Map mapTenantConfigItems) {
        this.mapTenantConfigItems = mapTenantConfigItems;
    }

    /**
     * Never returns null. A missing map, an empty map or an absent name gives an empty string, and
     * any other value is rendered with toString, so an Integer 5 gives "5".
     */
    public String getTenantInfo(String name) {
        if (mapTenantConfigItems == null || mapTenantConfigItems.isEmpty()) {
            return "";
        }
        Object o = mapTenantConfigItems.get(name);
        return (o == null) ? "" : o.toString();
    }

    @Override
    public String getMasterServerInfo(String name) {
        if(mapMasterServerItems == null || mapMasterServerItems.isEmpty()){
            return null;
        }
        Object o = mapMasterServerItems.get(name);
        return (o == null) ? null : o.toString();
    }

    public void setMapMasterServerItems(Map mapMasterServerItems) {
        this.mapMasterServerItems = mapMasterServerItems;
    }
}
