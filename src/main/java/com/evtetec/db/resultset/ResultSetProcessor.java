/*
 * Converts a JDBC ResultSet into a List of rows, with an overload that takes an XlobProcessor for
 * reading large objects.
 */
package com.evtetec.db.resultset;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.evtetec.db.xlob.XlobProcessor;

public interface ResultSetProcessor {

    List getResultSet(ResultSet rs) throws SQLException;

    List getResultSet(ResultSet rs, XlobProcessor xlobProcessor) throws SQLException;
}
