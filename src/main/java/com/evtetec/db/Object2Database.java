/*
 * Persists plain Java objects into database tables inside one transaction, choosing INSERT or
 * UPDATE for each object and building the SQL from each table's column list and the object's
 * public getters. saveObjectData walks a map from table name to an object, array or list. For each
 * object it reads getId, counts rows with that ID, reads the column names from an empty SELECT,
 * maps each column to a getter through formatColumnName, and keeps getters whose return type
 * passes isParameterTypes and the static allowedDataType set. getAddSql and getUpdateSql append
 * fragments to StringBuffers that saveObjectData reuses across objects and clears after each one.
 * The executed SQL and bound values go to the operator log context after commit; any failure rolls
 * back through rollback and the method reports false.
 */
package com.evtetec.db;

import com.evtetec.context.ContextFactoryProxy;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.OperatorLogContext;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Takes getConnection and both releaseDbResource overloads from ExeBase; all state of a save lives
 * in locals of saveObjectData, so the instance fields are only constants.
 */
public class Object2Database extends ExeBase {
    private static final Logger LOGGER = Logger.getLogger(Object2Database.class);

    /**
     * Separator added after every column or SET fragment; saveObjectData removes the last one by
     * cutting one character from the finished text.
     */
    private final String COMMA = ",";

    /**
     * Placeholder with its own separator, so the VALUES list grows in step with the column list
     * and is trimmed the same way, e.g. three columns give "?,?,?," and then "?,?,?".
     */
    private final String QUESTION_MARK = "?,";

    /**
     * Returns true only when the transaction commits, which needs at least one INSERT or UPDATE to
     * have run: isOk is set after each statement and each failed statement throws, so a batch
     * where every entry is skipped or no column matches ends in rollback and false. The two
     * argument checks below sit outside the try and reach the caller as exceptions, while failures
     * from getConnection on land in the catch blocks.
     */
    public boolean saveObjectData(String dataSourceIdentifier, LinkedHashMap mapTableNameAndDataObjects) {
        if(dataSourceIdentifier == null || dataSourceIdentifier.trim().length() == 0) {
            throw new HorizonException("数据库标识为空[dataSourceIdentifier is null]");
        }

        if(mapTableNameAndDataObjects == null || mapTableNameAndDataObjects.isEmpty()) {
            throw new HorizonException("包含表名和数据对象的Map对象为null或空。");
        }

        // Holds the outcome of the most recent statement; it stays false when nothing is executed,
        // which later selects rollback over commit.
        boolean isOk = Boolean.FALSE;
        // Default used by the finally block if getAutoCommit is never reached, so the connection
        // is then set back to auto-commit.
        boolean oldAutoCommit = Boolean.TRUE;

        Connection conn = null;
        PreparedStatement pstmtQuery = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            String methodName = null;
            String paraTypeName = null;
            String columnName = null;

            // The three buffers are shared across all objects and tables; each branch clears its
            // buffers once its object is done, or the next object's SQL would carry the earlier
            // columns.
            StringBuffer sbUpdateSql = new StringBuffer();
            StringBuffer sbAddSql = new StringBuffer();
            StringBuffer sbAddParamSql = new StringBuffer();
            String sql = null;

            // iCount is the number of existing rows with the object's ID and is reset per object,
            // so zero means INSERT and anything else means UPDATE.
            int iCount = 0;
            int rowNum = 0;

            //记录操作的SQL语句，用于记录操作日志。
            LinkedHashMap logMap = new LinkedHashMap(mapTableNameAndDataObjects.size());

            // The connection comes from ExeBase by the trimmed identifier; the finally block
            // passes it to releaseDbResource together with pstmt.
            conn = getConnection(dataSourceIdentifier.trim());

            //---- 设置为事务操作
            oldAutoCommit = conn.getAutoCommit();
            // All statements of the batch share this one transaction, so one failed object undoes
            // every row written before it.
            conn.setAutoCommit(Boolean.FALSE);

            // Tables are processed in the LinkedHashMap's insertion order, so rows reach the
            // database in that order.
            Iterator it = mapTableNameAndDataObjects.keySet().iterator();
            while(it.hasNext()) {
                Object keyTableName = it.next();

                if(keyTableName == null) {
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("非法的数据表名：null");
                    }

                    // Null keys are skipped with a debug log rather than failing the batch.
                    continue;
                }

                if(!(keyTableName instanceof String)) {
                    // A non-String key throws inside the try, which aborts the whole batch without
                    // commit.
                    throw new HorizonException("非法的数据表名：不是String类型。");
                }

                String tableName = (String) keyTableName;
                tableName = tableName.trim();
                // Blank names are skipped; the log call is guarded by the debug check, so it
                // appears only when debug is enabled.
                if(tableName.length() == 0) {
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.error("数据表名为空。");
                    }

                    continue;
                }

                // The lookup uses the trimmed name, so keys must already be stored without
                // surrounding spaces; otherwise no value is found and the entry is logged and
                // skipped as null.
                Object tmpDataObjects = mapTableNameAndDataObjects.get(tableName);
                if(tmpDataObjects == null) {
                    LOGGER.error("数据对象为null；对应的数据表名：" + tableName);

                    continue;
                }

                Object[] dataObjects = null;
                // Normalises the value to an array: an Object[] is used as is, a List is copied
                // with toArray, and any other object is treated as a single row, e.g. one bean
                // becomes a one-element array.
                if(tmpDataObjects instanceof Object[]) {
                    dataObjects = (Object[]) tmpDataObjects;
                } else if(tmpDataObjects instanceof List) {
                    List lst = (List) tmpDataObjects;
                    dataObjects = lst.toArray();
                } else {
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Data object: " + tmpDataObjects.getClass().getName());
                    }

                    dataObjects = new Object[] { tmpDataObjects };
                }

                //用来记录该表所有数据对象的操作参数。
                List lstLogTotalParam = new ArrayList(mapTableNameAndDataObjects.size());
                //end
                int len = dataObjects.length;
                for(int k = 0; k < len; k++) {
                    Object dataObject = dataObjects[k];
                    // Null elements are logged with their index and skipped; the table's other
                    // objects are still saved.
                    if(dataObject == null) {
                        LOGGER.error("数据对象为null，索引值：" + k + "；对应的数据表名：" + tableName);

                        continue;
                    }

                    Class objClass = dataObject.getClass();
                    // getMethods lists public methods including inherited ones, so getters
                    // declared in superclasses also map to columns.
                    Method[] ms = objClass.getMethods();

                    // Every object needs a public no-argument getId; when it is absent,
                    // NoSuchMethodException is caught below and the batch is rolled back. Its
                    // result is cast to String, so an ID of another type fails the batch as well.
                    Method getId = objClass.getMethod("getId");
                    String primaryId = (String) getId.invoke(dataObject);

                    iCount = 0;

                    // A non-blank ID leads to an existence check; a null or blank ID gets a fresh
                    // value from Access.getUUID through setId and always takes the INSERT path,
                    // since iCount stays 0.
                    if(primaryId != null && primaryId.trim().length() > 0) {
                        pstmtQuery = conn.prepareStatement("SELECT count(a.ID) FROM " + tableName + " a "
                                + "WHERE a.ID=?");
                        pstmtQuery.setString(1, primaryId);

                        rs = pstmtQuery.executeQuery();
                        if(rs.next()) {
                            iCount = rs.getInt(1);
                        }
                        
                        // Released here because pstmtQuery and rs are reassigned just below for
                        // the metadata query.
                        releaseDbResource(null, pstmtQuery, rs);
                    } else {
                        Method setIdMethod = objClass.getMethod("setId", new Class[] { String.class });
                        setIdMethod.invoke(dataObject, Access.getUUID());
                    }

                    // The condition 1<>1 matches no row, so this query only yields the table's
                    // column list through its metadata; it stays open until the object is
                    // finished.
                    pstmtQuery = conn.prepareStatement("SELECT a.* FROM " + tableName + " a WHERE 1<>1");
                    rs = pstmtQuery.executeQuery();

                    // iCount 0 means no row with this ID and leads to INSERT; otherwise UPDATE. A
                    // count above 1 also takes the UPDATE path, whose single-row check then
                    // throws.
                    if(iCount == 0) {
                        //新增
                        ResultSetMetaData rsmd = rs.getMetaData();

                        //先验证只有参数是支持的类型
                        int columnCount = rsmd.getColumnCount();
                        // First pass builds the column and placeholder lists: each column name is
                        // lower-cased and mapped to a getter name, e.g. CREATE_TIME becomes
                        // create_time and then getCreateTime, and each public method of that name
                        // with a supported return type appends the column.
                        for(int i = 0; i < columnCount; i++) {
                            columnName = rsmd.getColumnName(i + 1).toLowerCase();
                            methodName = formatColumnName("get", columnName);

                            int methodCount = ms.length;

                            for(int j = 0; j < methodCount; j++) {
                                if(ms[j].getName().equals(methodName)) {
                                    paraTypeName = ms[j].getReturnType().getName();
                                    if(isParameterTypes(paraTypeName)) {
                                        getAddSql(sbAddSql, sbAddParamSql, columnName);
                                    }
                                }
                            }
                        }
                        //end

                        if(sbAddSql != null && sbAddSql.length() > 0) {
                            // Drops the trailing comma, e.g. "id,name," becomes "id,name" and
                            // "?,?," becomes "?,?".
                            String addSql = sbAddSql.toString();
                            addSql = addSql.substring(0, addSql.length() - 1);

                            String addParamSql = sbAddParamSql.toString();
                            addParamSql = addParamSql.substring(0, addParamSql.length() - 1);

                            // Columns without a matching getter are left out of the statement, so
                            // the database fills them on its own.
                            sql = "insert into " + tableName + " " + "(" + addSql + ") values (" + addParamSql + ")";
                            pstmt = conn.prepareStatement(sql);

                            if(LOGGER.isDebugEnabled()) {
                                LOGGER.debug("保存对象到数据库-赋值SQL: [" + sql + "]");
                            }

                            //用来记录该对象的操作参数。
                            List lstLogParam = new ArrayList();
                            //end
                            int columnIndex = 1;
                            // Second pass walks the columns in the same order as the first, so
                            // columnIndex advances in step with the placeholders; e.g. with
                            // columns id and user_name, getId binds to index 1 and getUserName to
                            // index 2.
                            for(int i = 0; i < rsmd.getColumnCount(); i++) {
                                columnName = rsmd.getColumnName(i + 1).toLowerCase();
                                methodName = formatColumnName("get", columnName);

                                int methodCount = ms.length;

                                for(int j = 0; j < methodCount; j++) {
                                    if(ms[j].getName().equals(methodName)) {
                                        //skip methods with more than one parameter.
                                        Class[] clazz = ms[j].getParameterTypes();
                                        // Getters declaring more than one parameter are skipped,
                                        // since the call below passes no arguments.
                                        if(clazz != null && clazz.length > 1) {
                                            continue;
                                        }
                                        //end

                                        paraTypeName = ms[j].getReturnType().getName();
                                        if(isParameterTypes(paraTypeName)) {
                                            if(paraTypeName.equals("int") || paraTypeName.equals("java.lang.Integer")) {
                                                // Method.invoke boxes a primitive int result, so the
                                                // Integer cast covers both int and Integer getters;
                                                // a null wrapper is bound as 0.
                                                Integer intvalue = (Integer) ms[j].invoke(dataObject);

                                                int value = (intvalue == null ? 0 : intvalue.intValue());
                                                pstmt.setInt(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Integer(value));
                                            } else if(paraTypeName.equals("long") || paraTypeName.equals("java.lang.Long")) {
                                                Long lngvalue = (Long) ms[j].invoke(dataObject);

                                                // As with int, a null Long is stored as 0 rather
                                                // than SQL NULL; the double and float branches below
                                                // do the same.
                                                long value = (lngvalue == null ? 0 : lngvalue.longValue());
                                                pstmt.setLong(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Long(value));
                                            } else if(paraTypeName.equals("double") || paraTypeName.equals("java.lang.Double")) {
                                                Double dvalue = (Double) ms[j].invoke(dataObject);

                                                double value = (dvalue == null ? 0 : dvalue.doubleValue());
                                                pstmt.setDouble(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Double(value));
                                            } else if(paraTypeName.equals("float") || paraTypeName.equals("java.lang.Float")) {
                                                Float fvalue = (Float) ms[j].invoke(dataObject);

                                                float value = (fvalue == null ? 0 : fvalue.floatValue());
                                                pstmt.setFloat(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Float(value));
                                            } else if(paraTypeName.equals("java.lang.String")) {
                                                String strvalue = (String) ms[j].invoke(dataObject);
                                                // Strings are bound as returned, so a null String
                                                // becomes SQL NULL.
                                                pstmt.setString(columnIndex, strvalue);
                                                columnIndex++;

                                                lstLogParam.add(strvalue);
                                            } else if(paraTypeName.equals("java.util.Date")) {
                                                // A java.util.Date is bound as a Timestamp with the
                                                // same milliseconds, keeping the time part; null
                                                // stays null. The type checks compare the declared
                                                // return type name exactly, so java.sql.Date and
                                                // Timestamp getters fall to their own branches.
                                                Date dateVar = (Date) ms[j].invoke(dataObject);

                                                Timestamp timestampVar = null;
                                                if(dateVar != null) {
                                                    timestampVar = new Timestamp(dateVar.getTime());
                                                }

                                                pstmt.setTimestamp(columnIndex, timestampVar);
                                                columnIndex++;

                                                lstLogParam.add(timestampVar);
                                            } else if(paraTypeName.equals("java.sql.Date")) {
                                                java.sql.Date datevalue = (java.sql.Date) ms[j].invoke(dataObject);

                                                // Bound without conversion; a null value is passed
                                                // to setDate as is.
                                                pstmt.setDate(columnIndex, datevalue);
                                                columnIndex++;

                                                lstLogParam.add(datevalue);
                                            } else if(paraTypeName.equals("java.sql.Timestamp")) {
                                                Timestamp timestampVar = (Timestamp) ms[j].invoke(dataObject);
                                                // For a Timestamp column not reported as
                                                // columnNullable, which includes
                                                // columnNullableUnknown, a null value is replaced by
                                                // the current time, so null is not sent to that
                                                // column.
                                                if(rs.getMetaData().isNullable(i + 1) != ResultSetMetaData.columnNullable
                                                        && timestampVar == null) {
                                                    timestampVar = new Timestamp(System.currentTimeMillis());
                                                }

                                                pstmt.setTimestamp(columnIndex, timestampVar);
                                                columnIndex++;

                                                lstLogParam.add(timestampVar);
                                            }
                                        }
                                    }
                                }
                            }

                            // In this branch the logged parameters are recorded before execution,
                            // in the same order as the bound values.
                            lstLogTotalParam.add(lstLogParam);
                            // logMap is keyed by SQL text and every key of this table points at
                            // the same per-table list, so objects producing identical SQL share
                            // one entry.
                            logMap.put(sql, lstLogTotalParam);

                            rowNum = pstmt.executeUpdate();
                            
                            releaseDbResource(null, pstmt, null);

                            // Exactly one row must be affected; any other count throws, which ends
                            // the batch without commit.
                            isOk = (rowNum == 1);
                            if(!isOk) {
                                throw new HorizonException("保存对象失败，影响的记录数：" + rowNum + "；对应的数据表名：" + tableName);
                            }
                        }

                        // Clears the shared buffers so the next object starts with empty column
                        // lists.
                        sbAddSql.delete(0, sbAddSql.length());
                        sbAddParamSql.delete(0, sbAddParamSql.length());
                    } else {
                        //修改
                        ResultSetMetaData rsmd = rs.getMetaData();

                        //先验证只有参数是支持的类型
                        int columnCount = rsmd.getColumnCount();
                        // First UPDATE pass decides which columns go into SET: a column is left
                        // out when its getter returns null or, for numeric types, the value -9, so
                        // the stored value stays unchanged. The break only ends the method search
                        // for this column; the column loop continues.
                        for(int i = 0; i < columnCount; i++) {
                            columnName = rsmd.getColumnName(i + 1).toLowerCase();
                            methodName = formatColumnName("get", columnName);

                            int methodCount = ms.length;

                            for(int j = 0; j < methodCount; j++) {
                                if(ms[j].getName().equals(methodName)) {
                                    //skip methods with more than one parameter.
                                    Class[] clazz = ms[j].getParameterTypes();
                                    // Same skip as in the INSERT path for getters declaring
                                    // several parameters.
                                    if(clazz != null && clazz.length > 1) {
                                        continue;
                                    }
                                    //end

                                    paraTypeName = ms[j].getReturnType().getName();
                                    if(isParameterTypes(paraTypeName)) {
                                        if(paraTypeName.equals("int") || paraTypeName.equals("java.lang.Integer")) {
                                            Integer intvalue = (Integer) ms[j].invoke(dataObject);
                                            // A primitive int getter never yields null after
                                            // boxing, so for it only -9 excludes the column; a
                                            // getter returning -9 keeps the stored value.
                                            if(intvalue == null || intvalue.intValue() == -9) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("long") || paraTypeName.equals("java.lang.Long")) {
                                            Long lngvalue = (Long) ms[j].invoke(dataObject);
                                            if(lngvalue == null || lngvalue.longValue() == -9) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("double") || paraTypeName.equals("java.lang.Double")) {
                                            Double dvalue = (Double) ms[j].invoke(dataObject);
                                            if(dvalue == null || dvalue.doubleValue() == -9) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("float") || paraTypeName.equals("java.lang.Float")) {
                                            Float fvalue = (Float) ms[j].invoke(dataObject);
                                            if(fvalue == null || fvalue.floatValue() == -9) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("java.lang.String")) {
                                            String strvalue = (String) ms[j].invoke(dataObject);
                                            // An empty String is still written; only null leaves
                                            // the column out.
                                            if(strvalue == null) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("java.util.Date")) {
                                            Date dateVar = (Date) ms[j].invoke(dataObject);
                                            if(dateVar == null) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("java.sql.Date")) {
                                            java.sql.Date datevalue = (java.sql.Date) ms[j].invoke(dataObject);
                                            if(datevalue == null) {
                                                break;
                                            }
                                        } else if(paraTypeName.equals("java.sql.Timestamp")) {
                                            Timestamp timestampVar = (Timestamp) ms[j].invoke(dataObject);
                                            if(timestampVar == null) {
                                                break;
                                            }
                                        }
                                        
                                        // Reached only when no exclusion rule applied, giving
                                        // fragments like "name=?,"; the ID column is included too
                                        // when it has a getter, setting it to its current value.
                                        getUpdateSql(sbUpdateSql, columnName + "=?");
                                    }
                                }
                            }
                        }

                        // If every column was excluded, no UPDATE runs for this object and isOk
                        // keeps its previous value.
                        if(sbUpdateSql != null && sbUpdateSql.length() > 0) {
                            String updateSql = sbUpdateSql.toString();
                            updateSql = updateSql.substring(0, updateSql.length() - 1);
                            
                            // e.g. kept columns name and age give "UPDATE t SET name=?,age=? WHERE
                            // ID=?".
                            sql = "UPDATE " + tableName + " SET " + updateSql + " WHERE ID=?";
                            pstmt = conn.prepareStatement(sql);

                            if(LOGGER.isDebugEnabled()) {
                                LOGGER.debug("保存对象到数据库-赋值SQL: [" + sql + "]");
                            }

                            int columnIndex = 1;
                            
                            //用来记录该对象的操作参数。
                            List lstLogParam = new ArrayList();
                            //end
                            
                            int columnCount1 = rsmd.getColumnCount();
                            // Second pass repeats the exact exclusion rules of the first so each
                            // bound value lands on the placeholder created for the same column;
                            // changing one pass without the other shifts every later index.
                            for(int i = 0; i < columnCount1; i++) {
                                columnName = rsmd.getColumnName(i + 1).toLowerCase();
                                methodName = formatColumnName("get", columnName);

                                int methodCount = ms.length;

                                for(int j = 0; j < methodCount; j++) {
                                    if(ms[j].getName().equals(methodName)) {
                                        //skip methods with more than one parameter.
                                        Class[] clazz = ms[j].getParameterTypes();
                                        if(clazz != null && clazz.length > 1) {
                                            continue;
                                        }
                                        //end

                                        paraTypeName = ms[j].getReturnType().getName();
                                        if(isParameterTypes(paraTypeName)) {
                                            if(paraTypeName.equals("int") || paraTypeName.equals("java.lang.Integer")) {
                                                Integer intvalue = (Integer) ms[j].invoke(dataObject);
                                                if(intvalue == null || intvalue.intValue() == -9) {
                                                    break;
                                                }

                                                // Unboxing cannot meet null here, because null was
                                                // excluded just above.
                                                int value = intvalue;
                                                pstmt.setInt(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Integer(value));
                                            } else if(paraTypeName.equals("long") || paraTypeName.equals("java.lang.Long")) {
                                                Long lngvalue = (Long) ms[j].invoke(dataObject);
                                                // -9L here and -9.0 and -9 below are the same
                                                // sentinel as in the first pass.
                                                if(lngvalue == null || lngvalue.longValue() == -9L) {
                                                    break;
                                                }

                                                long value = lngvalue.longValue();
                                                pstmt.setLong(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Long(value));
                                            } else if(paraTypeName.equals("double") || paraTypeName.equals("java.lang.Double")) {
                                                Double dvalue = (Double) ms[j].invoke(dataObject);
                                                if(dvalue == null || dvalue.doubleValue() == -9.0) {
                                                    break;
                                                }

                                                double value = dvalue.doubleValue();
                                                pstmt.setDouble(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Double(value));
                                            } else if(paraTypeName.equals("float") || paraTypeName.equals("java.lang.Float")) {
                                                Float fvalue = (Float) ms[j].invoke(dataObject);
                                                if(fvalue == null || fvalue.floatValue() == -9) {
                                                    break;
                                                }

                                                float value = fvalue.floatValue();
                                                pstmt.setFloat(columnIndex, value);
                                                columnIndex++;

                                                lstLogParam.add(new Float(value));
                                            } else if(paraTypeName.equals("java.lang.String")) {
                                                String strvalue = (String) ms[j].invoke(dataObject);
                                                if(strvalue == null) {
                                                    break;
                                                }

                                                pstmt.setString(columnIndex, strvalue);
                                                columnIndex++;

                                                lstLogParam.add(strvalue);
                                            } else if(paraTypeName.equals("java.util.Date")) {
                                                Date dateVar = (Date) ms[j].invoke(dataObject);
                                                if(dateVar == null) {
                                                    break;
                                                }

                                                // java.util.Date values are written as Timestamp, as
                                                // on insert.
                                                Timestamp timestampVar = new Timestamp(dateVar.getTime());

                                                pstmt.setTimestamp(columnIndex, timestampVar);
                                                columnIndex++;

                                                lstLogParam.add(timestampVar);
                                            } else if(paraTypeName.equals("java.sql.Date")) {
                                                java.sql.Date datevalue = (java.sql.Date) ms[j].invoke(dataObject);
                                                if(datevalue == null) {
                                                    break;
                                                }

                                                pstmt.setDate(columnIndex, datevalue);
                                                columnIndex++;

                                                lstLogParam.add(datevalue);
                                            } else if(paraTypeName.equals("java.sql.Timestamp")) {
                                                // Unlike INSERT, a null Timestamp is never replaced
                                                // by the current time; the column is simply left
                                                // out.
                                                Timestamp timestampVar = (Timestamp) ms[j].invoke(dataObject);
                                                if(timestampVar == null) {
                                                    break;
                                                }

                                                pstmt.setTimestamp(columnIndex, timestampVar);
                                                columnIndex++;

                                                lstLogParam.add(timestampVar);
                                            }
                                        }
                                    }
                                }
                            }

                            // The ID placeholder comes after all SET values, e.g. with two SET
                            // columns it is index 3; primaryId is the non-blank value used in the
                            // count query.
                            pstmt.setString(columnIndex, primaryId);

                            rowNum = pstmt.executeUpdate();
                            
                            releaseDbResource(null, pstmt, null);
                            
                            // Exactly one row must change; any other count throws and the batch
                            // ends without commit.
                            isOk = (rowNum == 1);
                            if(!isOk) {
                                throw new HorizonException("保存对象失败，影响的记录数：" + rowNum + "；对应的数据表名：" + tableName);
                            }
                            
                            // In this branch parameters are logged only after the row count check
                            // passes.
                            lstLogTotalParam.add(lstLogParam);
                            logMap.put(sql, lstLogTotalParam);
                        }

                        // Clears the SET list so the next object builds its own.
                        sbUpdateSql.delete(0, sbUpdateSql.length());
                    }
                    
                    // Releases the metadata query; pstmt was already released right after
                    // execution.
                    releaseDbResource(null, pstmtQuery, rs);
                }
            }

            // isOk reflects the last executed statement; since each failed statement throws, true
            // here means at least one statement ran and all succeeded.
            if(isOk) {
                conn.commit();
                
                // The log context comes from ContextFactoryProxy and receives logMap only after a
                // successful commit, so a rolled-back batch hands over no operation log.
                OperatorLogContext ologCtx = ContextFactoryProxy.getAbstractContext().getOperatorLogContext();
                if(ologCtx != null) {
                    ologCtx.putOperateSqlAndParameters(logMap);
                } else if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("未获得操作日志上下文对象。");
                }
            } else {
                rollback(conn);
            }
        } catch(NoSuchMethodException nsme) {
            // Every caught failure becomes false for the caller; the cause is only logged and
            // printed.
            isOk = Boolean.FALSE;

            rollback(conn);

            LOGGER.error(nsme.getMessage());
            nsme.printStackTrace();
        } catch(SQLException sqlEx) {
            isOk = Boolean.FALSE;

            rollback(conn);

            LOGGER.error(sqlEx.getMessage());
            sqlEx.printStackTrace();
        } catch(Exception ex) {
            isOk = Boolean.FALSE;

            rollback(conn);

            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Restores the auto-commit mode read at the start; errors here are logged and do not
            // change the result.
            if(conn != null) {
                try {
                    conn.setAutoCommit(oldAutoCommit);
                } catch(SQLException sqlEx) {
                    LOGGER.error(sqlEx.getMessage());
                    sqlEx.printStackTrace();
                } catch(Exception ex) {
                    LOGGER.error(ex.getMessage());
                    ex.printStackTrace();
                }
            }
            
            // Releases whatever is still referenced if an exception left the loop mid-object; the
            // connection goes to the two-argument releaseDbResource overload from ExeBase.
            releaseDbResource(null, pstmtQuery, rs);
            releaseDbResource(conn, pstmt);
        }

        return isOk;
    }

    /**
     * Accepts null so catch blocks can call it when getConnection itself failed; rollback errors
     * are only logged, so the original failure still decides the result.
     */
    private void rollback(Connection conn) {
        if(conn != null) {
            try {
                conn.rollback();
            } catch(SQLException sqlEx) {
                LOGGER.error(sqlEx.getMessage());
                sqlEx.printStackTrace();
            } catch(Exception ex) {
                LOGGER.error(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compares against Class.getName() form, so primitives appear as "int" and wrappers with their
     * package, e.g. java.lang.Long.
     */
    private boolean isParameterTypes(String parameterType) {
        return allowedDataType.containsKey(parameterType);
    }

    /**
     * Appends one SET fragment and a comma; the caller trims the last comma.
     */
    private void getUpdateSql(StringBuffer sbSql, String para) {
        sbSql.append(para).append(COMMA);
    }

    /**
     * 组装 INSERT INTO table_name ( column1, column2,...columnN) 语句
     * VALUES ( value1, value2,...valueN)
     */
    private void getAddSql(StringBuffer sbSql, StringBuffer sbParamSql, String para) {
        // Column and placeholder are appended together, so both lists always hold the same number
        // of entries.
        sbSql.append(para).append(COMMA);
        sbParamSql.append(QUESTION_MARK);
    }

    /**
     * Builds a getter name by upper-casing the first letter of each underscore-separated part and
     * appending the rest unchanged, e.g. ("get", "user_name") gives getUserName and "username"
     * gives getUsername.
     */
    private String formatColumnName(String prefixMethodName, String columnName) {
        StringBuffer sb = new StringBuffer(prefixMethodName);

        // split drops trailing empty parts, so "name_" still maps to getName, but a leading or
        // doubled underscore yields an empty part, on which substring(0, 1) throws and the save
        // fails.
        String[] split = columnName.split("_");
        for(int i = 0, len = split.length; i < len; i++) {
            String str = split[i];
            String tmp = str.substring(0, 1).toUpperCase();
            str = str.substring(1);
            sb.append(tmp).append(str);
        }

        return sb.toString();
    }

    /**
     * Only the keys matter: isParameterTypes checks containsKey, so the stored value is never
     * read.
     */
    private static Map allowedDataType = new HashMap();
    static {
        // Keys use return type names as reported by reflection; each needs a matching branch in
        // saveObjectData for its value to be bound.
        allowedDataType.put("int", allowedDataType);
        allowedDataType.put("long", allowedDataType);
        allowedDataType.put("double", allowedDataType);
        allowedDataType.put("float", allowedDataType);
        allowedDataType.put("Integer", allowedDataType);
        allowedDataType.put("java.lang.Integer", allowedDataType);
        allowedDataType.put("java.lang.Long", allowedDataType);
        allowedDataType.put("java.lang.Double", allowedDataType);
        allowedDataType.put("java.lang.Float", allowedDataType);
        allowedDataType.put("java.lang.String", allowedDataType);
        allowedDataType.put("java.util.Date", allowedDataType);
        allowedDataType.put("java.sql.Date", allowedDataType);
        allowedDataType.put("java.sql.Timestamp", allowedDataType);
    }
}
