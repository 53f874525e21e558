/*
 * Describes one database connection keyed by an identifier: either a JNDI name or a driver class,
 * URL and credentials, plus the database type, LOB settings and a default flag.
 */
package com.evtetec.config.info;

public interface DatabaseConnectionInfo {
    public String getIdentifier();

    public String getDatabaseType();

    public String getConnectionType();

    public String getLobProcessorClass();

    public int getLobBufferSize();

    public String getJndiName();

    public String getDriverClass();

    public String getUrl();

    public String getUserName();

    public String getUserPassword();

    public boolean isDefault();

    public boolean isJndiConnectionType();
}
