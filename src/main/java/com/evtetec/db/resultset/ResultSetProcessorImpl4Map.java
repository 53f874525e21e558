/*
 * Turns each row of a JDBC ResultSet into a HashMap from column name to column value and returns
 * the rows as a List in cursor order. Both getResultSet overloads read the column names once
 * through getColumnNames and then walk the rows. The two-argument overload also treats
 * large-object columns by their declared SQL type. The lower-case flag is instance state, so
 * setLowerCase4ColumnName affects every later call on the same instance.
 */
package com.evtetec.db.resultset;

import com.evtetec.db.xlob.XlobProcessor;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DB层返回结果集 处理器，即把数据库返回的结果集转换成一个目标结果列表。
 * 多行多列，每行为一个Map
 * 
 * 
 */
public class ResultSetProcessorImpl4Map implements ResultSetProcessor {

    /**
     * 数据库返回的结果字段名称，如果为数据表字段，那么默认为大写，<br>
     * 如果isToLowerCase4ColumnName为true，那么就转换为小写。默认转换为小写。<br>
     */
    private boolean isToLowerCase4ColumnName = Boolean.TRUE;

    /**
     * 设置数据库返回的结果字段名称，是数据库表字段的(“TABLE_NAME”、'USER_NAME')，<br>
     * 是否将其转换为其小写形式，这依赖于isToLowerCase4ColumbName的值，<br>
     * 其默认值为true，(“table_name”、'user_name')。
     * @param isToLowerCase4ColumnName
     * @default value is Boolean.TRUE
     */
    public void setLowerCase4ColumnName( boolean isToLowerCase4ColumnName ) {
        // Read at the start of each getResultSet call, so changing it affects only calls made
        // after this one.
        this.isToLowerCase4ColumnName = isToLowerCase4ColumnName;
    }

    /**
     * 过程：java.sql.ResultSet 转换为 List
     * 目标：List  ====[行]===>  Array  ====[列]===> Map
     * 即把数据库返回的结果集转换成一个目标结果列表。多行多列，每行为一个Map
     * 
     * 和getResultSet( ResultSet rs, XlobProcessor xlobProcessor )的区别在于，
     * 不需要CLOB字段的处理，True
     * 
     * @param rs
     * @return
     * @throws SQLException
     */
    public List getResultSet( ResultSet rs ) throws SQLException {
        List lstResultSet = new ArrayList();
        // The first next() both tests for rows and moves to the first row, which is why the loop
        // below is a do-while; a result set with no rows returns an empty list, and the metadata
        // is then never read.
        if (rs.next()) {
            //如果结果非空，则从头开始进行读取。             
            int step = 1;
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();
            // Names are resolved once, before the rows are read, and reused as the map keys for
            // every row.
            String[] columnNames = getColumnNames( rs, isToLowerCase4ColumnName );
            do {
                // If two columns resolve to the same name, the later column's value overwrites the
                // earlier one in the row map.
                Map rowData = new HashMap( columnCount );
                for (int i = 0; i < columnCount; i++) {
                    // JDBC column indexes start at 1, hence i + 1; SQL NULL is stored as a null
                    // value under its key.
                    Object value = rs.getObject( i + 1 );
                    rowData.put( columnNames[i], value );
                }
                lstResultSet.add( rowData );
            } while (rs.next());
        }
        return lstResultSet;
    }

    /**
     * 过程：java.sql.ResultSet 转换为 List
     * 目标：List  ====[行]===>  Array  ====[列]===> Map
     * 即把结果数据结果集转换成一个目标结果列表。每行为一个Map对象，及一个list，多行多列
     * @param rs
     * @return
     * @throws SQLException
     */
    public List getResultSet( ResultSet rs, XlobProcessor xlobProcessor ) throws SQLException {
        List lstResultSet = new ArrayList();
        if (rs.next()) {
            //如果结果非空，则从头开始进行读取。
            int step = 1;
            String empty = "";
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();
            // Column types are cached once so that each cell is checked against an int instead of
            // querying metadata per row.
            int[] columnTypes = new int[columnCount];
            for (int i = 0; i < columnCount; i++) {
                columnTypes[i] = rsmd.getColumnType( i + 1 );
            }
            String[] columnNames = getColumnNames( rs, isToLowerCase4ColumnName );
            do {
                Map rowData = new HashMap( columnCount );
                for (int i = 0; i < columnCount; i++) {
                    Object value = rs.getObject( i + 1 );
                    // The CLOB value is passed to xlobProcessor to turn it into content, while a
                    // BLOB cell is replaced by the empty string so its binary data is never put in
                    // the map.
                    if (columnTypes[i] == java.sql.Types.CLOB) {
                        Clob clob = (Clob)value;
                        value = xlobProcessor.getClobContent( clob );
                    } else if (columnTypes[i] == java.sql.Types.BLOB) {
                        //BLOB字段不读取内容，以空字符串代替
                        value = empty;
                    }
                    rowData.put( columnNames[i], value );
                }
                lstResultSet.add( rowData );
            } while (rs.next());
        }
        return lstResultSet;
    }

    /**
     * 返回字段名称列表。字段名称默认为大写。
     * @param rs
     * @return
     * @throws SQLException
     */
    private String[] getColumnNames( ResultSet rs, boolean isToLowerCase ) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        String[] columnNames = new String[columnCount];
        String columnName = null;
        if (isToLowerCase) {
            //把字段名称转换为小写
            for (int i = 0, columnIndex = 1; i < columnCount; i++, columnIndex++) {
                // The label is preferred so that a column alias becomes the key; for example
                // "USER_ID AS uid" yields "uid", and the column name is used only when the label
                // is null.
                columnName = rsmd.getColumnLabel( columnIndex );
                //如果没有定义取别名，直接取字段名称
                if (columnName == null) {
                    columnName = rsmd.getColumnName( columnIndex );
                }
                columnNames[i] = columnName.toLowerCase();
            }
        } else {
            //保持字段名称原样
            for (int i = 0, columnIndex = 1; i < columnCount; i++, columnIndex++) {
                columnName = rsmd.getColumnLabel( columnIndex );
                //如果没有定义取别名，直接取字段名称
                if (columnName == null) {
                    columnName = rsmd.getColumnName( columnIndex );
                }
                columnNames[i] = columnName;
            }
        }
        return columnNames;
    }

}
