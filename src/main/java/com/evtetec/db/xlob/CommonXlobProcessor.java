/*
 * Stores and loads large binary (BLOB) and character (CLOB) column values over a caller-supplied
 * JDBC Connection, which this class never opens, commits or closes. Each save builds an INSERT or
 * UPDATE by concatenating the table and column names into the SQL text and binds the id, owner id
 * and content as parameters. Reads either fetch one row by ID and copy the value out, or take an
 * already fetched java.sql.Blob or Clob. The only per-instance state is the copy buffer size, used
 * by exchangeStream and getClobContent. Most failures are logged and rethrown as HorizonException
 * with a bilingual message.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageBlob;
import com.evtetec.module.StorageClob;
import com.evtetec.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 大字段对象操作类（支持将大字段作为Blob来保存和加载，或将大字段作为Clob来保存和加载）
 */
public class CommonXlobProcessor implements XlobProcessor {
    /**
     * Shared by every instance; errors are logged through it as well as printed to standard error.
     */
    private static Logger logger = Logger.getLogger(CommonXlobProcessor.class);
    /**
     * Both the default buffer size and the smallest size setBufferSize will accept.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Chunk size used when copying Blob streams and when reading Clob characters. It is never
     * below DEFAULT_BUFFER_SIZE.
     */
    private int bufferSize;

    /**
     * 构造函数
     */
    public CommonXlobProcessor() {
        setBufferSize(DEFAULT_BUFFER_SIZE);
    }

    /**
     * 构造函数
     * @param bufferSize 大字段从输入流读取内容写入输出流时使用的缓冲区大小
     */
    public CommonXlobProcessor(int bufferSize) {
        // Goes through setBufferSize, so a value below the default, such as 1024, becomes 8192.
        setBufferSize(bufferSize);
    }

    /**
     * 设置大字段读取时使用的缓冲区大小
     * @param bufferSize 缓冲区大小
     */
    public void setBufferSize(int bufferSize) {
        // Clamps small values up instead of rejecting them: 4096 or a negative number becomes
        // 8192, while 16384 is kept as given.
        if (bufferSize < DEFAULT_BUFFER_SIZE) {
            bufferSize = DEFAULT_BUFFER_SIZE;
        }
        this.bufferSize = bufferSize;
    }

    /**
     * 获取大字段读取时使用的缓冲区大小
     * @return 缓冲区大小
     */
    protected int getBufferSize() {
        return this.bufferSize;
    }

    /**
     * 根据StorageBlob对象的新旧状态，执行保存操作或更新操作
     *
     * @param conn 数据库连接
     * @param storageBlob StorageBlob对象
     * @throws Exception
     */
    public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception {
        // All inputs are checked before any content is read, so a bad argument leaves the caller's
        // stream untouched.
        if (conn == null) {
            throw new HorizonException("数据库连接为null." + "[database connection is null.]");
        }
        if (storageBlob == null) {
            throw new HorizonException("参数storageBlob为null." + "[the parameter storageBlob is null.]");
        }
        String tableName = storageBlob.getTableName();
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("StorageBlob对象中没有设置表名."
                    + "[the StorageBlob object hasn't the table name.]");
        }
        String columnName = storageBlob.getColumnName();
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("StorageBlob对象中没有设置Blob字段名."
                    + "[the StorageBlob object hasn't the blob column name.]");
        }
        InputStream inputStream = storageBlob.getContent();
        if (inputStream == null) {
            throw new HorizonException("StorageBlob对象中没有设置内容（InputStream对象）."
                    + "[the StorageBlob object hasn't content(An InputStream object).]");
        }
        /*先将内容全部读入内存，以便获得准确的长度*/
        ByteArrayOutputStream build = new ByteArrayOutputStream();
        // This fixed 1024-byte chunk is independent of bufferSize. A 3000-byte stream is read as
        // 1024, 1024 and 952 bytes, then read returns -1.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            build.write(buffer, 0, len);
        }
        // Wrapping the collected bytes lets available() return the exact total, which is passed
        // below as the stream length. For the 3000-byte example that length is 3000. The whole
        // content is held in memory twice, once in the builder and once in the array copy.
        InputStream in = new ByteArrayInputStream(build.toByteArray());
        PreparedStatement pstmt = null;
        try {
            // The isNew flag alone picks INSERT or UPDATE; nothing here checks whether a row with
            // this ID already exists.
            if (storageBlob.isNew()) {
                String objectId = storageBlob.getObjectId();
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
                }
                String primaryId = storageBlob.getId();/*存放Blob大字段的数据表主键*/
                // A blank id, such as whitespace only, is replaced by a fresh UUID and written
                // back into the StorageBlob, so after the call the caller can read the key that
                // was used.
                if ((primaryId == null) || (primaryId.trim().length() == 0)) {
                    primaryId = Access.getUUID();
                    storageBlob.setId(primaryId);
                }
                // The table is expected to have ID and OBJECT_ID columns next to the named blob
                // column.
                pstmt = conn.prepareStatement("INSERT INTO " + tableName + "(ID,OBJECT_ID," + columnName
                        + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                pstmt.setBinaryStream(3, in, in.available());
                pstmt.executeUpdate();
            } else {
                // The update matches on the StorageBlob's id as given. If no row matches,
                // executeUpdate changes nothing and no error is raised.
                pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
                pstmt.setBinaryStream(1, in, in.available());
                pstmt.setString(2, storageBlob.getId());
                pstmt.executeUpdate();
            }
        } catch (Exception ex) {
            // Any failure in the try block, including the blank object id check, is reported to
            // the caller only as this generic HorizonException; the original cause is printed and
            // logged but not attached.
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
        } finally {
            // Closing is done here so the statement is released on both success and failure; a
            // failure while closing is printed and otherwise ignored.
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pstmt = null;
            }
        }
    }

    /**
     * 获取BINARY大字段的内容，并存储到指定的输出流中
     *
     * @param conn 数据库连接
     * @param keyId BINARY大字段存储在表中的记录ID值
     * @param outputStream 用于存储BINARY大字段内容的输出流（字节流）
     * @throws SQLException
     */
    public void getBlob(Connection conn, String keyId, OutputStream outputStream) throws SQLException {
        if (conn == null) {
            throw new HorizonException("数据库连接为null！[The database connection is null.]");
        }
        if (isNullOrEmpty(keyId)) {
            throw new HorizonException("keyId值为null或空字符串！[The keyId is null or empty.]");
        }
        if (outputStream == null) {
            throw new HorizonException("输出流对象为null！[The outputStream object is null.]");
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            // Unlike the other readers, this one always reads column BLOB_CONTENT of table
            // TA_HORIZON_BLOB.
            String sql = "select BLOB_CONTENT from TA_HORIZON_BLOB where ID=?";
            if (logger.isDebugEnabled()) {
                logger.debug(" 获取Blob对象：sql=" + sql);
            }
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, keyId);
            rs = pstmt.executeQuery();
            // When no row has this ID, nothing is written to the output stream and the method
            // returns normally.
            if (rs.next()) {
                Blob blob = rs.getBlob(1);
                getBlob(blob, outputStream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            // Errors from the nested getBlob, including a null column value and stream copy
            // failures, also arrive here and leave as a HorizonException.
            throw new HorizonException("获取BLOB大字段操作失败！[failed to get the blob content.]");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    logger.error(ex.getMessage());
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    logger.error(ex.getMessage());
                }
                pstmt = null;
            }
        }
    }

    /**
     * 获取java.sql.Blob对象的内容，并存储到指定的输出流中
     *
     * @param blob BLOB对象
     * @param outputStream 用于存储BLOB对象的内容的输出流（字节流）
     * @throws SQLException
     */
    public void getBlob(Blob blob, OutputStream outputStream) throws SQLException {
        if (blob == null) {
            throw new SQLException("The blob is null.");
        }
        if (outputStream == null) {
            throw new SQLException("The outputStream is null.");
        }
        // The Blob's stream is passed straight to exchangeStream, which copies it in chunks of
        // bufferSize bytes.
        InputStream inputStream = blob.getBinaryStream();
        exchangeStream(inputStream, outputStream);
    }

    /**
     * 保存java.sql.Blob对象的操作
     *
     * @param blob BLOB对象
     * @param inputStream 用于读取BLOB对象的内容的输入流（字节流）
     * @throws SQLException
     */
    public void saveBlob(Blob blob, InputStream inputStream) throws SQLException {
        if (blob == null) {
            throw new SQLException("The blob is null.");
        }
        if (inputStream == null) {
            throw new SQLException("The inputStream is null.");
        }
        // JDBC Blob positions start at 1, so writing starts at the first byte of the Blob.
        OutputStream outputStream = blob.setBinaryStream(1);/*获取可用于写入此 Blob 对象的流。*/
        exchangeStream(inputStream, outputStream);
    }

    /**
     * 读输入流中的数据，并写入到指定的输出流
     *
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @throws SQLException
     */
    protected void exchangeStream(InputStream inputStream, OutputStream outputStream) throws SQLException {
            try {
                // Both getBlob and saveBlob use this single copy routine with the instance buffer
                // size, so subclasses can change both by overriding it or getBufferSize.
                StreamUtil.exchangeStream(inputStream, outputStream,getBufferSize());
            } catch (IOException ex) {
                ex.printStackTrace();
                // The IOException becomes an SQLException with the same message, so callers of the
                // Blob helpers handle only SQLException.
                throw new SQLException(ex.getMessage());
            }
    }


    /**
     * 根据表名，字段名和主键，执行某条数据记录的BLOB大字段的更新操作
     *
     * @param conn 数据库连接
     * @param tableName 数据库表名
     * @param columnName Blob字段名
     * @param inputStream 输入流
     * @param idValue 主键
     * @return 成功返回true，失败返回false
     * @throws Exception
     */
    public boolean updateBlob(Connection conn, String tableName, String columnName, InputStream inputStream, String idValue) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null." + "[database connection is null.]");
        }
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("数据库表名为null或空." + "[tableName is null or empty.]");
        }
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("字段名为null或空." + "[columnName is null or empty.]");
        }
        if (inputStream==null) {
            throw new HorizonException("输入流对象为null." + "[inputStream is null.]");
        }
        if (isNullOrEmpty(idValue)) {
            throw new HorizonException("数据记录的主键值为null或空." + "[idValue is null or empty.]");
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean isOK = true;
        try {
            // This count check is what makes the method return false for a missing row instead of
            // issuing an UPDATE that changes nothing.
            String sql = "select count(id) from " + tableName + " where id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, idValue);
            rs = pstmt.executeQuery();
            // The return inside the try still runs the finally block, so the result set and
            // statement are closed on this path too.
            if (!rs.next() || rs.getInt(1) == 0) {
                //不存在主键值为idValue的记录
                //未插入记录，也不修改数据库
                logger.error("不存在相应的记录。表名："+tableName+"，主键值："+idValue);
                isOK=false;
                return isOK;
            }
            // Both are closed before the pstmt variable is reused for the UPDATE. The finally
            // block closes them again, which the JDBC contract treats as a no-op on closed
            // objects.
            rs.close();
            pstmt.close();
            //只更新相应的记录，未插入记录。
            pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
            // Bound without a length, so the driver reads the caller's stream until it ends.
            // Unlike saveUpdateBlob, the content is not buffered in memory first.
            pstmt.setBinaryStream(1, inputStream);
            pstmt.setString(2, idValue);
            pstmt.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pstmt = null;
            }
        }
        // Reached only when the row existed and the update ran; the missing-row case has already
        // returned false and errors have been thrown.
        return isOK;
    }

    /**
     * 根据StorageClob对象的新旧状态，执行保存操作或更新操作
     *
     * @param conn 数据库连接
     * @param storageClob StorageClob对象
     * @throws Exception
     */
    public void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception {
        // Always uses the byte path with a fixed UTF-8 charset rather than getClobCharset, so
        // overriding getClobCharset does not change this method.
        saveUpdateClobByBytes(conn, storageClob,"UTF-8");
    }

    /**
     * 根据StorageClob对象的新旧状态，执行保存操作或更新操作（使用setString方法保存CLOB）
     *
     * @param conn 数据库连接
     * @param storageClob StorageClob对象
     * @return 保存或更新成功时，返回true；否则返回false
     * @throws Exception
     */
    protected boolean saveUpdateClobByString(Connection conn, StorageClob storageClob) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null." + "[database connection is null.]");
        }
        if (storageClob == null) {
            throw new HorizonException("参数storageClob为null." + "[the parameter storageClob is null.]");
        }
        // Only a null table name triggers the defaults; the column name is overwritten as well, so
        // a column set without a table is replaced. An empty table name is not caught here.
        if (storageClob.getTableName() == null) {
            storageClob.setTableName("TA_HORIZON_CLOB");
            storageClob.setColumnName("CLOB_CONTENT");
            if (logger.isDebugEnabled()) {
                logger.debug("use the default clob table name [TA_HORIZON_CLOB] and column name [CLOB_CONTENT].");
            }
        }
        // Errors are thrown rather than returned, so a normal return always yields true.
        boolean isOk = false;
        PreparedStatement pstmt = null;
        try {
            if (storageClob.isNew()) {
                String objectId = storageClob.getObjectId();
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can't be a null value.]");
                }
                String primaryId = storageClob.getId();/*存放Clob大字段的数据表主键*/
                if ((primaryId == null) || (primaryId.trim().length() == 0)) {
                    primaryId = Access.getUUID();/*获取数据库表的主键*/
                    storageClob.setId(primaryId);
                }
                // Uses the same ID, OBJECT_ID and content column layout as saveUpdateBlob, with
                // the content bound directly as a String.
                pstmt = conn.prepareStatement("INSERT INTO "
                        + storageClob.getTableName() + "(ID,OBJECT_ID,"
                        + storageClob.getColumnName() + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                pstmt.setString(3, storageClob.getClobContent());
                pstmt.executeUpdate();
            } else {
                pstmt = conn.prepareStatement("UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=? WHERE ID=?");
                pstmt.setString(1, storageClob.getClobContent());
                pstmt.setString(2, storageClob.getId());
                pstmt.executeUpdate();
            }
            // Set only after executeUpdate returns without an exception; the number of rows
            // affected is not checked.
            isOk = true;
        } catch (Exception ex) {
            isOk = false;
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存CLOB大字段操作失败！[failed to save the clob content.]");
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pstmt = null;
            }
        }
        return isOk;
    }

    /**
     * 根据StorageClob对象的新旧状态，执行保存操作或更新操作（使用ByteArrayInputStream存取的方式）
     *
     * @param conn 数据库连接
     * @param storageClob StorageClob对象
     * @param charset 字符集
     * @return 保存或更新成功时，返回true；否则返回false
     * @throws Exception
     */
    protected boolean saveUpdateClobByBytes(Connection conn, StorageClob storageClob, String charset) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null." + "[database connection is null.]");
        }
        if (storageClob == null) {
            throw new HorizonException("参数storageClob为null." + "[the parameter storageClob is null.]");
        }
        // This repeats the defaulting in saveUpdateClobByString, so both save paths write
        // TA_HORIZON_CLOB.CLOB_CONTENT when no table name is set.
        if (storageClob.getTableName() == null) {
            storageClob.setTableName("TA_HORIZON_CLOB");
            storageClob.setColumnName("CLOB_CONTENT");
            if (logger.isDebugEnabled()) {
                logger.debug("use the default clob table name [TA_HORIZON_CLOB] and column name [CLOB_CONTENT].");
            }
        }
        boolean isOk = false;
        PreparedStatement pstmt = null;
        try {
            if (storageClob.isNew()) {
                String objectId = storageClob.getObjectId();
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can't be a null value.]");
                }
                String primaryId = storageClob.getId();/*存放Clob大字段的数据表主键*/
                if ((primaryId == null) || (primaryId.trim().length() == 0)) {
                    primaryId = Access.getUUID();/*获取数据库表的主键*/
                    storageClob.setId(primaryId);
                }
                // The string is encoded into bytes and then decoded again by the InputStreamReader
                // with the same charset, so the reader gives back the original characters. A null
                // clob content fails here with a NullPointerException, which the catch below turns
                // into a HorizonException.
                byte[] bytes = storageClob.getClobContent().getBytes(charset);
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                // The length is counted in chars, matching what the reader yields, not in bytes.
                // For example, a two-character Chinese string is 6 bytes in UTF-8 but length 2.
                int length = storageClob.getClobContent().length();
                pstmt = conn.prepareStatement("INSERT INTO "
                        + storageClob.getTableName() + "(ID,OBJECT_ID,"
                        + storageClob.getColumnName() + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                // The declared length must agree with the number of chars the reader produces; the
                // char count taken from the same string keeps the two equal.
                pstmt.setCharacterStream(3, new InputStreamReader(inputstream, charset), length);
                pstmt.executeUpdate();
            } else {
                // The update branch repeats the encode, decode and length steps of the insert
                // branch; it matches on the StorageClob's id as given.
                byte[] bytes = storageClob.getClobContent().getBytes(charset);
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                int length = storageClob.getClobContent().length();
                pstmt = conn.prepareStatement("UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=? WHERE ID=?");
                pstmt.setCharacterStream(1, new InputStreamReader(inputstream, charset), length);
                pstmt.setString(2, storageClob.getId());
                pstmt.executeUpdate();
            }
            isOk = true;
        } catch (Exception ex) {
            isOk = false;
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存CLOB大字段操作失败！[failed to save the clob content.]");
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pstmt = null;
            }
        }
        return isOk;
    }

    /**
     * 获取StorageClob指定的CLOB对象的内容，并返回字符串
     *
     * @param conn 数据库连接
     * @param storageClob StorageClob对象
     * @return CLOB对象内容（字符串）
     * @throws SQLException
     */
    public String getClob(Connection conn, StorageClob storageClob) throws SQLException {
        if (storageClob == null) {
            throw new HorizonException("无法获取到Clob对象！[can not get the StorageClob object.]");
        }
        if (conn == null) {
            throw new HorizonException("无法获取到数据库的连接！[can not get the database connection.]");
        }
        // The defaults are applied only when no table name is set. The column name is lowercase
        // here, unlike the save paths; the same name works for both only if the database treats
        // unquoted identifiers without regard to case.
        if (storageClob.getTableName() == null) {
            storageClob.setTableName("TA_HORIZON_CLOB");
            storageClob.setColumnName("clob_content");
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays null when no row has the requested ID, so callers can tell a missing row (null)
        // from a row whose column is SQL NULL (empty string from getClobContent).
        String bigText = null;
        try {
            String sql = "select " + storageClob.getColumnName()
                    + " from " + storageClob.getTableName() + " where ID=?";

            if (logger.isDebugEnabled()) {
                logger.debug(" 获取Clob对象：sql=" + sql);
            }
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, storageClob.getId());
            rs = pstmt.executeQuery();
            // Only the first matching row is read.
            if (rs.next()) {
                Clob clob = rs.getClob(1);
                // getClobContent returns an empty string for a null Clob, so a NULL column value
                // does not raise an error here.
                bigText = getClobContent(clob);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("获取CLOB大字段操作失败！[failed to get the clob content.]");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    logger.error(ex.getMessage());
                }
                rs = null;
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    logger.error(ex.getMessage());
                }
                pstmt = null;
            }
        }
        return bigText;
    }

    /**
     * 获取CLOB大字段的内容（字符串）
     *
     * @param clob java.sql.Clob对象
     * @return CLOB对象内容（字符串）
     * @throws java.sql.SQLException
     */
    public String getClobContent(Clob clob) throws SQLException {
        // A null Clob is treated as empty content rather than an error.
        if (clob == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        try {
            // The char buffer uses the same bufferSize as the byte copies, so at least 8192 chars
            // are requested per read. A 20000-char value takes at least three reads, for example
            // 8192, 8192 and 3616, though a reader may return fewer per call.
            char[] charBuffer = new char[getBufferSize()];
            BufferedReader in = new BufferedReader(clob.getCharacterStream());
            int readLen = in.read(charBuffer);
            // read returns -1 at end of stream, which ends the loop. A zero return also ends it.
            while (readLen > 0) {
                buf.append(charBuffer, 0, readLen);
                readLen = in.read(charBuffer);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new SQLException(ex.getMessage());
        }
        return buf.toString();
    }

    /**
     * 更新CLOB大字段，使用列表对象传递相关参数。
     *
     * @param conn 数据库连接
     * @param tableName CLOB字段所在的数据库表名
     * @param columnName 需要更新的CLOB字段的字段名
     * @param lstParameters 更新CLOB字段的相关参数。<br>
     * lstParameters.get(0)是数据库表的记录主键<br>
     * lstParameters.get(1)是CLOB的值（String类型）
     * @return 更新成功返回true，否则返回false
     * @throws SQLException
     */
    public boolean updateClob(Connection conn, String tableName, String columnName, List lstParameters) throws SQLException {
        boolean flag = false;
        try {
            // The charset comes from the overridable getClobCharset, unlike saveUpdateClob, which
            // always uses UTF-8.
            String charset = getClobCharset();
            flag = updateClobByBytes(conn, tableName, columnName, lstParameters,charset);
        } catch (Exception ex) {
            // Any exception from updateClobByBytes, whether a bad argument or a database failure,
            // becomes a false return with no further logging here.
            flag = false;
        }
        return flag;
    }

    /**
     * 更新CLOB大字段，使用列表对象传递相关参数。（通过setString方法更新CLOB值）
     *
     * @param conn 数据库连接
     * @param tableName CLOB字段所在的数据库表名
     * @param columnName 需要更新的CLOB字段的字段名
     * @param lstParameters 更新CLOB字段的相关参数。<br>
     * lstParameters.get(0)是数据库表的记录主键<br>
     * lstParameters.get(1)是CLOB的值（String类型）
     * @return 更新成功返回true，否则返回false
     * @throws SQLException
     */
    protected boolean updateClobByString(Connection conn, String tableName, String columnName, List lstParameters) throws SQLException {
        if (conn == null) {
            throw new HorizonException("数据库连接为null." + "[database connection is null.]");
        }
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("表名为null或空字符串." + "[tableName is null or empty.]");
        }
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("Clob字段名为null或空字符串." + "[columnName is null or empty.]");
        }
        if ((lstParameters == null) || lstParameters.isEmpty()) {
            /*lstParameters不能为null或空*/
            throw new HorizonException("包含参数的列表对象为null或空." + "[lstParameters is null or empty.]");
        }
        // Element 0 must be a String; any other type causes a ClassCastException during the cast.
        String id = (String) lstParameters.get(0);/*数据表的主键值*/
        if (isNullOrEmpty(id)) {
            throw new HorizonException("参数列表对象中的第1个元素(ID值)为空字符串."
                    + "[The first element of the List (ID) is an empty string.]");
        }
        // Element 1 is read without a size check, so a list holding only the ID fails here with an
        // IndexOutOfBoundsException before the try block.
        String content = (String) lstParameters.get(1);/*数据表的大字段值*/
        boolean flag = false;
        PreparedStatement pstmt = null;
        try {
            // Only an UPDATE is issued. If no row has this ID, nothing changes and the method
            // still returns true.
            String updateClob = "UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?";
            pstmt = conn.prepareStatement(updateClob);
            pstmt.setString(1, content);
            pstmt.setString(2, id);
            pstmt.executeUpdate();
            flag = true;
        } catch (Exception ex) {
            flag = false;
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存CLOB大字段操作失败！[failed to save the clob content.]");
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    logger.error(ex.getMessage());
                }
                pstmt = null;
            }
        }
        return flag;
    }

    /**
     * 更新CLOB大字段，使用列表对象传递相关参数。（CLOB值经过字节数组的方式更新）
     *
     * @param conn 数据库连接
     * @param tableName CLOB字段所在的数据库表名
     * @param columnName 需要更新的CLOB字段的字段名
     * @param lstParameters 更新CLOB字段的相关参数。<br>
     * lstParameters.get(0)是数据库表的记录主键<br>
     * lstParameters.get(1)是CLOB的值（String类型）
     * @param charset 字符集
     * @return 更新成功返回true，否则返回false
     * @throws Exception
     */
    private boolean updateClobByBytes(Connection conn, String tableName, String columnName, List lstParameters, String charset) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null." + "[database connection is null.]");
        }
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("表名为null或空字符串." + "[tableName is null or empty.]");
        }
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("Clob字段名为null或空字符串." + "[columnName is null or empty.]");
        }
        if ((lstParameters == null) || lstParameters.isEmpty()) {
            /*lstParameters不能为null或空*/
            throw new HorizonException("包含参数的列表对象为null或空." + "[lstParameters is null or empty.]");
        }
        // A list must hold at least the ID and the content; any further elements are ignored.
        if (lstParameters.size() < 2) {
            throw new HorizonException("参数列表对象包含的参数不够." + "[lstParameters is null or empty.]");
        }
        String id = (String) lstParameters.get(0);/*数据表的主键值*/
        if (isNullOrEmpty(id)) {
            throw new HorizonException("参数列表对象中的第1个元素(ID值)为空字符串."
                    + "[The first element of the List (ID) is an empty string.]");
        }
        // A null content is not rejected here; it fails at getBytes with a NullPointerException
        // inside the try and is reported as a failed update.
        String content = (String) lstParameters.get(1);/*数据表的大字段值*/
        boolean flag = false;
        PreparedStatement pstmt = null;
        try {
            // This is the same encode-then-decode round trip as saveUpdateClobByBytes, so the
            // charset must be one that both getBytes and InputStreamReader accept. An unknown name
            // throws, and the catch reports it as a failed update.
            byte[] bytes = content.getBytes(charset);
            ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
            // Counted in chars so it matches the reader's output. For example, "abc中" is 4 chars
            // and 6 bytes in UTF-8, and 4 is passed.
            int length = content.length();
            pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
            pstmt.setCharacterStream(1, new InputStreamReader(inputstream, charset), length);
            pstmt.setString(2, id);
            pstmt.executeUpdate();
            flag = true;
        } catch (Exception ex) {
            flag = false;
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("更新CLOB大字段操作失败！[failed to update the clob content.]");
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pstmt = null;
            }
        }
        return flag;
    }

    /**
     * 获取CLOB内容转换为字节时使用的字符编码
     * @return 字符编码
     */
    protected String getClobCharset() {
        // Used only by updateClob. A subclass can override it to change the charset for that path.
        return "UTF-8";
    }

    protected boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty: "  " gives true, and " a " gives false.
        return (str == null) || (str.trim().length() == 0);
    }
}
