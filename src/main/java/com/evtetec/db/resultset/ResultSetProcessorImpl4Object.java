/*
 * Maps each row of a JDBC ResultSet onto a new instance of a data-object class through the class's
 * one-argument setters, and returns the filled objects as a List. The caller stores the target
 * class per thread with setDataObjectClass. The next getResultSet call on that thread takes the
 * class and clears it. Column names are lower-cased and turned into setter names such as
 * "user_name" → "setUserName". The matching setters are found once by reflection, grouped by
 * parameter type. Each cell is then read with the ResultSet getter that fits the setter's
 * parameter type and is passed in through Method.invoke.
 */
package com.evtetec.db.resultset;

import com.evtetec.db.xlob.XlobProcessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据结果集处理器
 */
public class ResultSetProcessorImpl4Object implements ResultSetProcessor {

    /**
     * Holds the target class separately for each thread, so one processor instance can be shared
     * across threads; the value is consumed by a single getResultSet call.
     */
    private ThreadLocal threadLocalDataObjectClass = new ThreadLocal();

    /**
     * 设置数据对象所对应的Class
     */
    public void setDataObjectClass( Class dataObjectClass ) {
        this.threadLocalDataObjectClass.set( dataObjectClass );
    }

    /**
     * 过程：java.sql.ResultSet 转换为 List
     * 目标：List  ====[行]===>  Array  ====[列]===> DataObject
     * 即把数据库返回的结果集转换成一个数据对象列表。多行多列，每行为一个数据Object
     * 和getResultSet( ResultSet rs, XlobProcessor xlobProcessor )的区别在于，
     * 不需要CLOB字段的处理，True
     * @param rs
     * @return
     * @throws SQLException
     */
    public List getResultSet( ResultSet rs ) throws SQLException {
        // Passes no xlobProcessor, so a CLOB column mapped to a String setter is read directly
        // with Clob.getSubString; names are always lower-cased here and in the overload below.
        return getResultSet( rs, null, Boolean.TRUE );
    }

    /**
     * 过程：java.sql.ResultSet 转换为 List
     * 目标：List  ====[行]===>  Array  ====[列]===> DataObject
     * 即把数据库返回的结果集转换成一个数据对象列表。多行多列，每行为一个数据Object
     * @param rs
     * @return
     * @throws SQLException
     */
    public List getResultSet( ResultSet rs, XlobProcessor xlobProcessor ) throws SQLException {
        return getResultSet( rs, xlobProcessor, Boolean.TRUE );
    }

    /**
     * 过程：java.sql.ResultSet 转换为 List
     * 目标：List  ====[行]===>  Array  ====[列]===> DataObject
     * 即把数据库返回的结果集转换成一个数据对象列表。多行多列，每行为一个数据Object
     * @param rs            查询结果ResultSet
     * @param xlobProcessor CLOB字段处理器
     * @return
     * @throws SQLException
     */
    private List getResultSet( ResultSet rs, XlobProcessor xlobProcessor, boolean isToLowerCase ) throws SQLException {
        Class dataObjectClass = (Class)this.threadLocalDataObjectClass.get();
        if (dataObjectClass == null) {
            throw new SQLException( "指定的数据对象Class为null。" );
        }
        // The class is cleared before any rows are read, so each query needs a fresh
        // setDataObjectClass call; this also holds when the mapping fails part way.
        this.threadLocalDataObjectClass.set( null );

        //(1) find methods to compare
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        //get column type, integer
        int[] columnTypes = new int[columnCount];
        for (int i = 0, columnIdx = 1; i < columnCount; i++, columnIdx++) {
            columnTypes[i] = rsmd.getColumnType( columnIdx );
        }
        //get column names list of result set, string
        String[] columnNames = getColumnNames( rs, isToLowerCase );
        //get set method names, from column names, string
        String[] setMethodNames = convertSetMethodName( columnNames );
        //find methods to compare
        Map comparedMethods = findComparedMethods( dataObjectClass, setMethodNames, columnNames );

        Object objValue = null;
        Object[] args = new Object[1];
        List rsObjectList = new ArrayList();

        // A plain while loop is used, unlike the map processor, so an empty result yields an empty
        // list.
        while (rs.next()) {
            //--- get data object instance
            Object obj = getNewObjectInstance( dataObjectClass );
            if (obj == null) {
                throw new SQLException( "生成新对象时产生异常。" );
            }
            // A row whose columns matched no setter, or only setters of unsupported types, is left
            // out of the list instead of being added as a blank object.
            boolean isTheObjectHasBeenSetValue = Boolean.FALSE;

            //-- set property value
            for (int i = 0, columnIndex = 1; i < columnCount; i++, columnIndex++) {
                // A column with no matching setter is skipped silently.
                if (!comparedMethods.containsKey( setMethodNames[i] )) {
                    continue;
                }
                Object[] info = (Object[])comparedMethods.get( setMethodNames[i] );
                Map methodsByType = (Map)info[0];
                String columnName = (String)info[1];

                boolean isNoValue = Boolean.FALSE;
                boolean hasSetPropertyValue = Boolean.FALSE;
                // The keys are the parameter type names of the overloaded setters with this name;
                // once one overload has been invoked, the rest are skipped. The choice among
                // several overloads therefore follows HashMap iteration order, not declaration
                // order.
                Iterator it = methodsByType.keySet().iterator();
                while (it.hasNext()) {
                    Object objParameterType = it.next();
                    if (hasSetPropertyValue == Boolean.TRUE) {
                        continue;
                    }
                    String parameterType = (String)objParameterType;
                    // For a String setter, a CLOB is read through xlobProcessor when given, or
                    // else from position 1 for its whole length, which is cast to int; a null CLOB
                    // or a null string becomes "" so the setter never receives null.
                    if (parameterType.equals( "java.lang.String" )) {
                        //--- 如果属性类型为String
                        if (columnTypes[i] == java.sql.Types.CLOB) {
                            Clob clob = rs.getClob( columnIndex );
                            if (xlobProcessor != null) {
                                objValue = xlobProcessor.getClobContent( clob );
                            } else if (clob != null) {
                                objValue = clob.getSubString( 1L, (int)clob.length() );
                            } else {
                                objValue = "";
                            }
                        } else {
                            objValue = rs.getString( columnIndex );
                            if (objValue == null) {
                                objValue = "";
                            }
                        }
                    } else if (parameterType.equals( "java.lang.Integer" )) {
                        // JDBC getInt, getLong, getFloat and getDouble return 0 for SQL NULL, so
                        // both primitive and wrapper setters receive 0 rather than null.
                        objValue = new Integer( rs.getInt( columnIndex ) );
                    } else if (parameterType.equals( "int" )) {
                        objValue = new Integer( rs.getInt( columnIndex ) );
                    } else if (parameterType.equals( "long" ) || parameterType.equals( "java.lang.Long" )) {
                        objValue = new Long( rs.getLong( columnIndex ) );
                    } else if (parameterType.equals( "float" ) || parameterType.equals( "java.lang.Float" )) {
                        objValue = new Float( rs.getFloat( columnIndex ) );
                    } else if (parameterType.equals( "double" ) || parameterType.equals( "java.lang.Double" )) {
                        objValue = new Double( rs.getDouble( columnIndex ) );
                    } else if (parameterType.equals( "java.util.Date" )) {
                        // A Timestamp is a subclass of java.util.Date, so the setter accepts it
                        // and the time of day is kept.
                        objValue = rs.getTimestamp( columnIndex );
                    } else if (parameterType.equals( "java.sql.Date" )) {
                        objValue = rs.getDate( columnIndex );
                    } else if (parameterType.equals( "java.sql.Timestamp" )) {
                        objValue = rs.getTimestamp( columnIndex );
                    } else if (parameterType.equals( "java.sql.Clob" )) {
                        objValue = rs.getClob( columnIndex );
                    } else if (parameterType.equals( "java.sql.Blob" )) {
                        objValue = rs.getBlob( columnIndex );
                    } else {
                        // Any other parameter type leaves the property unset; only a console
                        // message records the mismatch.
                        isNoValue = Boolean.TRUE;
                        //TODO: 输出日志记录                 
                        System.out.println( "[ResultSetProcessorImpl4Object][getResultSet(...)] not compared parameter type. methodName: " + setMethodNames[i] + "\t parameterType: " + parameterType + "\t columnName: " + columnName );
                    }
                    if (isNoValue == Boolean.FALSE) {
                        try {
                            // One single-element argument array is reused for every invoke in the
                            // call.
                            args[0] = objValue;
                            Method setMethod = (Method)methodsByType.get( parameterType );
                            setMethod.invoke( obj, args );
                            hasSetPropertyValue = Boolean.TRUE;
                            isTheObjectHasBeenSetValue = Boolean.TRUE;
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                            // Any failure inside a setter is wrapped in an SQLException carrying
                            // only the message, which aborts the whole result, not just this row.
                            throw new SQLException( ex.getMessage() );
                        } catch (IllegalAccessException ex) {
                            ex.printStackTrace();
                            throw new SQLException( ex.getMessage() );
                        } catch (InvocationTargetException ex) {
                            ex.printStackTrace();
                            throw new SQLException( ex.getMessage() );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw new SQLException( ex.getMessage() );
                        }
                    }
                }
            }
            //add the object to result list            
            if (isTheObjectHasBeenSetValue == Boolean.TRUE) {
                rsObjectList.add( obj );
            }
        }
        return rsObjectList;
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

    /**
     * 把列名称 转换为 对象中对应的setMethodName。 - Method.
     * @param columnNames
     * @return
     */
    private String[] convertSetMethodName( String[] columnNames ) {
        String set = "set";
        int columnCount = columnNames.length;
        String[] setter = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Each name is converted independently, so the result has one entry per column,
            // including duplicates.
            setter[i] = "set" + formatColumnName2BeanName( columnNames[i] );
        }
        return setter;
    }

    /**
     * 格式化列名称，成为Bean的属性名称
     * @param columnName 数据库表的列名称
     * @return 对象bean对应的属性名称
     */
    private String formatColumnName2BeanName( String columnName ) {
        //去除为null的字符
        if (columnName == null) {
            // A null name is returned as is, so the setter name becomes "setnull" and matches no
            // method.
            return columnName;
        }
        //去除左右空格
        columnName = columnName.trim();
        if (columnName.length() == 0) {
            // A blank name gives just "set", which normally matches no setter.
            return columnName;
        }
        //1)、转换为小写
        columnName = columnName.toLowerCase();
        String underLine = "_";
        //2)、判断是否为一个单词
        if (columnName.indexOf( underLine ) < 0) {
            //则把第一个字符转换为大写。
            return setFirstCharToUpcase( columnName );
        }

        //3)、根据下划线，转换为 首字母大写的方式
        StringBuffer sb = new StringBuffer();
        // Empty parts from repeated or edge underscores are dropped, e.g. "user__name_" splits to
        // "user", "", "name" and yields "UserName".
        String[] split = columnName.split( underLine );
        for (int i = 0, len = split.length; i < len; i++) {
            String part = split[i].trim();
            if (part.length() > 0) {
                sb.append( setFirstCharToUpcase( part ) );
            }
        }
        return sb.toString();
    }

    /**
     * 将字符串的第一个字母转换为大写
     * @param text 给定的字符串，非空，且长度大于0
     * @return
     */
    private String setFirstCharToUpcase( String text ) {
        // The caller must pass a non-empty string, otherwise substring(0, 1) throws; both callers
        // check the length first.
        return text.substring( 0, 1 ).toUpperCase() + text.substring( 1 );
    }

    /**
     * 找到类中setMethod中的，需要进行数据库字段类型与其相关的parameterType
     * @param dataObjectClass 数据对象的class，即类定义
     * @param setMethodNames setMethod名称列表
     * @param columnNames 转换前的column名称，即表字段名，{username,password,createTime}
     * @return Map( setMethod, {parameterTypeList, columnName} )
     *          parameterTypeList: java.util.Map( String, Method )          
     */
    private Map findComparedMethods( Class dataObjectClass, String[] setMethodNames, String[] columnNames ) {
        int columnCount = setMethodNames.length;
        Map result = new HashMap( columnCount );

        // getMethods returns only public methods, inherited ones included, so a non-public setter
        // is never matched.
        Method[] methods = dataObjectClass.getMethods();
        Class[] parameterTypes;
        Method method;
        for (int i = 0; i < columnCount; i++) {
            String setMethodName = setMethodNames[i];
            for (int j = 0, mLen = methods.length; j < mLen; j++) {
                method = methods[j];
                if (method.getName().equals( setMethodName )) {
                    //find the match method by name, then compare the parameter type of the method
                    parameterTypes = method.getParameterTypes();
                    // Only one-argument methods qualify, because the caller invokes every setter
                    // with a single value.
                    if (parameterTypes.length == 1) {
                        //-- current method
                        String parameterType = parameterTypes[0].getName();
                        // Overloads of the same setter collect into one map keyed by parameter
                        // type name; when two columns map to the same setter name, the column name
                        // recorded is the first column's.
                        if (result.containsKey( setMethodName )) {
                            Object[] info = (Object[])result.get( setMethodName );
                            Map methodsByType = (Map)info[0];
                            methodsByType.put( parameterType, method );
                        } else {
                            Map methodsByType = new HashMap( 3 );
                            methodsByType.put( parameterType, method );
                            Object[] info = new Object[] {methodsByType, columnNames[i]};
                            result.put( setMethodName, info );
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * newInstance needs an accessible no-argument constructor; on failure the trace is printed and
     * null is returned, which getResultSet turns into an SQLException.
     */
    private Object getNewObjectInstance( Class dataObjectClass ) {
        Object obj = null;
        try {
            obj = dataObjectClass.newInstance();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

}
