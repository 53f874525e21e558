/*
 * Reads the ResultSet forward once and uses the metadata column types to choose how each value is
 * fetched. Binary columns become byte arrays and CLOBs become strings. Everything else is kept as
 * getObject returns it.
 */
package com.evtetec.db.resultset;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.evtetec.db.xlob.XlobProcessor;

/**
 * java.sql.ResultSet 转换为 List: 每行为一个 List, 按列的顺序存放字段值
 */
public class ResultSetProcessorImpl4List implements ResultSetProcessor {

    public List getResultSet(ResultSet rs) throws SQLException {
        // Passes a null XlobProcessor, so CLOBs fall back to getSubString.
        return getResultSet(rs, null);
    }

    public List getResultSet(ResultSet rs, XlobProcessor xlobProcessor) throws SQLException {
        List lstResultSet = new ArrayList();
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        // Consumes the cursor; an empty result gives an empty list, not null.
        while (rs.next()) {
            List rowData = new ArrayList(columnCount);
            for (int i = 1; i <= columnCount; i++) {
                int type = rsmd.getColumnType(i);
                Object value;
                // These four binary types go through getBytes, so each value comes back as byte[].
                if (type == Types.BLOB || type == Types.LONGVARBINARY || type == Types.VARBINARY || type == Types.BINARY) {
                    value = rs.getBytes(i);
                } else {
                    value = rs.getObject(i);
                    if (value instanceof Clob) {
                        Clob clob = (Clob) value;
                        // JDBC positions start at 1, so getSubString(1, length) reads the whole
                        // text; the long length is cast to int.
                        value = xlobProcessor != null ? xlobProcessor.getClobContent(clob)
                                : clob.getSubString(1, (int) clob.length());
                    }
                }
                rowData.add(value);
            }
            lstResultSet.add(rowData);
        }
        return lstResultSet;
    }
}
