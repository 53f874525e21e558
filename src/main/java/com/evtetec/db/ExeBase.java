/*
 * Gives the query classes a shared base for working with databases by identifier. The base caches
 * one SQLParser per identifier, binds list values to PreparedStatement placeholders, and checks
 * that the number of '?' marks matches the number of values. It also builds the large-object
 * processor named in configuration, opens connections through ConnectionFactory, and closes result
 * sets, statements and connections. Subclasses usually run these steps in order: check the
 * placeholder count, parse the SQL, get a connection, prepare and bind, execute, and finally
 * release.
 */
package com.evtetec.db;

import com.evtetec.db.sql.SQLParser;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.CommonXlobProcessor;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.exception.HorizonException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExeBase
{

    /**
     * key: dbIdentifier
     * value: SQLParser
     */
    private static Map sqlParserMap = Collections.synchronizedMap(new HashMap(6));

    /**
     * <p>Description: 按dbtype取得<code>SQLParser</code>实例</p>
     * @param dbIdentifier 数据库标识（只允许使用英文字符）
     * @return <code>SQLParser</code>实例
     * @throws InvalidIdentifierException
     */
    protected SQLParser getSqlParser(String dbIdentifier) throws InvalidIdentifierException
    {
        // A parser already built for this identifier is returned at once, so the configuration
        // lookup and the SQL Server metadata connection below normally run only on the first call
        // for an identifier.
        Object objSqlParser = sqlParserMap.get(dbIdentifier);
        if(objSqlParser != null)
        {
            return (SQLParser)objSqlParser;
        }

        String strDBType = DBConfigInfoHelper.getDatabaseType(dbIdentifier);
        // A missing or blank type fails here, before anything is cached, so a later call with
        // corrected configuration tries again.
        if(strDBType == null || strDBType.trim().length() == 0)
        {
            throw new InvalidIdentifierException("数据库标识所对应的数据库类型为null或空。dbIdentifier: " + dbIdentifier);
        }
        // The type is then trimmed, stripped of every space and upper-cased, so a configured " Sql
        // Server " becomes "SQLSERVER" and takes the branch below; any other type builds a parser
        // with a null version.
        SQLParser sqlParser = null;
        //去除空格并转为大写
        strDBType = strDBType.trim().replaceAll(" ", "").toUpperCase();
        //处理微软的SQLServer数据库
        if("SQLSERVER".equals(strDBType))
        {
            String dbProductVersion = null;
            Connection conn = null;
            try
            {
                // Only SQL Server opens a connection here, to read the product version. Any
                // failure is printed and the version stays null, and a parser is still built with
                // that null version and cached.
                conn = getConnection(dbIdentifier);
                DatabaseMetaData dbmd = conn.getMetaData();
                dbProductVersion = dbmd.getDatabaseProductVersion();
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The metadata connection is released whether or not reading the version
                // succeeded.
                releaseDbResource(conn);
                conn = null;
            }
            sqlParser = new SQLParser(strDBType, dbProductVersion);
        }
        else
        {
            sqlParser = new SQLParser(strDBType, null);
        }
        // The parser is cached under the raw identifier, not the normalised type, so two
        // identifiers with the same type each get their own entry.
        sqlParserMap.put(dbIdentifier, sqlParser);
        return sqlParser;
    }

    /**
     * <p>Description: 解析指定的SQL并返回</p>
     * @param dbIdentifier 数据库标识（只允许使用英文字符）
     * @param sql SQL语句
     * @return 解析后的sql语句
     * @throws InvalidIdentifierException
     */
    protected String parseHzSql(String dbIdentifier, String sql) throws InvalidIdentifierException
    {
        SQLParser sqlpaser = getSqlParser(dbIdentifier);
        return sqlpaser.parse(sql);  //解析SQL语句
    }

    /**
     * <p>Description: 设置PreparedStatement对象的参数</p>
     * @param pstmt PreparedStatement对象实例
     * @param lstConditions 参数值列表
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    protected void setParameters(PreparedStatement pstmt, List lstConditions) throws SQLException
    {
        // A null statement is ignored rather than rejected; a null or empty list binds nothing.
        if(pstmt == null)
        {
            return;
        }

        if(lstConditions != null && !lstConditions.isEmpty())
        {
            int len = lstConditions.size();
            //PreparedStatement对象设置参数值
            for(int i = 0; i < len; i++)
            {
                // JDBC parameter indexes start at 1, so list element 0 binds the first '?',
                // element 1 the second, and so on; values go through setObject, so the driver
                // picks the SQL type from the Java type.
                pstmt.setObject(i+1, lstConditions.get(i));
            }
        }
    }

    /**
     * <p>Description: 根据指定的条件集合中的条件个数判断SQL语句中的问号个数是否相同。
     * 相同话返回true，否则抛出HorizonException异常。 </p>
     *
     * @param sql SQL语句
     * @param lstParameters 参数集合
     * @return 布尔值（true：相同）。
     */
    @SuppressWarnings("unchecked")
    protected boolean checkQuestionNumber(String sql, List lstParameters)
    {
        // Either returns true or throws HorizonException; it never returns false. Null SQL and SQL
        // that is blank after trimming both throw.
        if(sql == null)
        {
            throw new HorizonException("SQL语句为null (Invalid sql: the sql is null.)");
        }
        sql = sql.trim();
        if(sql.length() == 0)
        {
            throw new HorizonException("SQL语句为空 (Invalid sql: the sql is empty.)");
        }
        char chr = '?';     // 指定字符

        // The labelled loop body runs once: it breaks out only when the SQL has no '?' and there
        // are no values, and every other path returns or throws.
        strictChk:
            for(;;)
            {
                int endCondition = -1; //结束标志字符位置
                // 开始检查有效性
                int i = 0;
                i = sql.indexOf(chr);
                if(i == -1)
                {
                    if(lstParameters == null || lstParameters.isEmpty())
                    {
                        break strictChk;
                    }
                    String message = "SQL语句与参数值数量不匹配：SQL语句没有问号，但却有参数。 (Not compared SQL and parameters's number: the sql hasn't question-mark, but has condition-value): \nparameter-number: "
                            + lstParameters.size() + ", SQL: " + sql;
                    throw new HorizonException(message);
                }
                // At least one '?' but no values is a mismatch.
                if(lstParameters == null || lstParameters.isEmpty())
                {
                    throw new HorizonException("SQL语句中有问号，但却没有条件值。 (The sql has question-mark, but NO condition-value): " + sql);
                }
                // Counts every '?' character from the first one onward. For "a=? and b=?" the
                // first is found above, the loop counts it, finds the second (count 2), then
                // indexOf returns -1 and the loop stops with 2.
                int step = 1;
                int iCount = 0;

                // 从第一个问号开始计数
                for(;;)
                {
                    iCount++;
                    i = sql.indexOf(chr, i + step);
                    if(i == endCondition)
                    {
                        break;
                    }
                }
                // The count must equal the list size exactly; more values than marks is rejected
                // just like fewer.
                boolean isCompared = iCount == lstParameters.size();
                if(!isCompared)
                {
                    String message = "SQL语句与参数值数量不匹配 (Not compared SQL and parameters's number): \nparameter-number: "
                            + lstParameters.size() + ", SQL: " + sql;
                    throw new HorizonException(message);
                }
                return isCompared;
            }
        return Boolean.TRUE;
    }

    /**
     * <p>Description: 根据数据库连接池标识获取大字段处理实现类</p>
     * @param dbIdentifier 数据库标识（只允许使用英文字符）
     * @return 大字段处理实现类实例
     * @throws InvalidIdentifierException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    protected static XlobProcessor getLobProcessorClass(String dbIdentifier) throws InvalidIdentifierException, ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // A blank identifier fails before configuration is read.
        if(dbIdentifier == null || dbIdentifier.trim().length() == 0)
        {
            throw new InvalidIdentifierException("非法的数据库标识：null or empty");
        }

        String strLobProClass = DBConfigInfoHelper.getLobProcessorClass(dbIdentifier);
        // The class name comes from configuration and is created through its public no-argument
        // constructor, so each call returns a new processor; a bad name or constructor surfaces as
        // the declared reflection exceptions.
        Object object = Class.forName(strLobProClass).newInstance();
        // Only subclasses of CommonXlobProcessor are accepted, because the buffer size can only be
        // set through that type.
        if(object instanceof CommonXlobProcessor)
        {
            CommonXlobProcessor xlob = (CommonXlobProcessor)object;
            // The buffer size is read from configuration for the same identifier on every call.
            xlob.setBufferSize(getBufferSize(dbIdentifier));
            return xlob;
        }
        else
        {
            throw new InvalidIdentifierException("指定的处理大字段实现类非法：没有继承自"
                    + CommonXlobProcessor.class.getName()
                    + "抽象类。数据库标识符：" + dbIdentifier);
        }
    }

    /**
     * <p>Description: 根据数据库连接池标记获取缓冲区大小</p>
     * @param dbIdentifier 数据库标志（只允许使用英文字符）
     * @return 缓冲区大小
     * @throws InvalidIdentifierException
     */
    protected static int getBufferSize(String dbIdentifier) throws InvalidIdentifierException
    {
        return DBConfigInfoHelper.getLobBufferSize(dbIdentifier);  //获取缓冲区大小
    }

    /**
     * <p>Description: 获取<code>Connection</code>实例</p>
     * @param dbIdentifier 数据库标识（只允许使用英文字符）
     * @return <code>Connection</code>实例
     * @throws InvalidIdentifierException
     */
    protected static Connection getConnection(String dbIdentifier) throws InvalidIdentifierException
    {
        return ConnectionFactory.getConnection(dbIdentifier);
    }

    /**
     * <p>Description: 释放数据库资源</p>
     * <p>注意：如果使用了Connection连接池，实际上不会关闭Connection，</p>
     * <p>而是释放Connection，让其可供其他应用程序重复使用。</p>
     * @param conn Connection对象
     */
    protected static void releaseDbResource(Connection conn)
    {
        // Passes nulls for the statement and result set, which the three-argument form skips.
        releaseDbResource(conn, null, null);
    }

    /**
     * <p>Description: 释放数据库资源</p>
     * <p>注意：如果使用了Connection连接池，实际上不会关闭Connection，</p>
     * <p>而是释放Connection，让其可供其他应用程序重复使用。</p>
     * @param conn Connection对象
     * @param stmt 处理静态SQL语句的对象
     */
    protected static void releaseDbResource(Connection conn, Statement stmt)
    {
        releaseDbResource(conn, stmt, null);
    }

    /**
     * <p>Description: 释放数据库资源</p>
     * <p>注意：如果使用了Connection连接池，实际上不会关闭Connection，</p>
     * <p>而是释放Connection，让其可供其他应用程序重复使用。</p>
     * @param conn Connection对象
     * @param stmt 处理静态SQL语句的对象
     * @param rs ResultSet对象
     */
    protected static void releaseDbResource(Connection conn, Statement stmt, ResultSet rs)
    {
        // Closes in the order result set, statement, connection, each in its own try, so a failure
        // closing one is printed and the rest are still closed; null arguments are skipped.
        if(rs != null)
        {
            try
            {
                rs.close();
            }
            catch(SQLException sqlEx)
            {
                sqlEx.printStackTrace();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if(stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch(SQLException sqlEx)
            {
                sqlEx.printStackTrace();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if(conn != null)
        {
            try
            {
                conn.close();
            }
            catch(SQLException sqlEx)
            {
                sqlEx.printStackTrace();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
