/*
 * Supplies database connections through a single getConnection method.
 */
package com.evtetec.db.xconnection.provider;

import java.sql.Connection;

public interface ConnectionProvider {

    Connection getConnection();
}
