/*
 * Mutable bean for one database connection: identifier, type, JNDI name, driver, URL, credentials
 * and LOB handling. Values are stored as given. The only conversions are the string overload of
 * setLobBufferSize and the JNDI test on connectionType.
 */
package com.evtetec.config.info.impl;

import com.evtetec.config.info.DatabaseConnectionInfo;

public class DatabaseConnectionInfoImpl implements DatabaseConnectionInfo {
    private String identifier;
    private String databaseType;
    private String connectionType;
    private String lobProcessorClass;
    /**
     * Holds 0 until either overload of setLobBufferSize runs.
     */
    private int lobBufferSize;
    private String jndiName;
    private String driverClass;
    private String url;
    private String userName;
    private String userPassword;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getLobProcessorClass() {
        return lobProcessorClass;
    }

    public void setLobProcessorClass(String lobProcessorClass) {
        this.lobProcessorClass = lobProcessorClass;
    }

    public int getLobBufferSize() {
        return lobBufferSize;
    }

    public void setLobBufferSize(int lobBufferSize) {
        this.lobBufferSize = lobBufferSize;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * False until setDefault(true) is called.
     */
    private boolean isDefault;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Overload for values read as text: surrounding spaces are trimmed, so " 4096 " stores 4096.
     * Non-numeric text throws NumberFormatException and null throws NullPointerException, and in
     * both cases the old value is kept because the field is assigned only after parsing.
     */
    public void setLobBufferSize(String lobBufferSize) {
        this.lobBufferSize = Integer.parseInt(lobBufferSize.trim());
    }

    /**
     * Ignores case and tolerates null: "jndi" or "JNDI" give true, while null or any other value
     * gives false.
     */
    public boolean isJndiConnectionType() {
        return "JNDI".equalsIgnoreCase(connectionType);
    }
}
