/*
 * Writes CLOB text from a StorageClob, overwrites a BLOB column by row ID and copies a BLOB to an
 * output stream, inheriting the remaining operations from CommonXlobProcessor. saveUpdateClob
 * picks INSERT or UPDATE from isNew and encodes the text as UTF-8. updateBlob first counts rows
 * with the given ID and updates only when one exists, returning false otherwise. getBlob loads the
 * whole BLOB into memory before passing it to the inherited exchangeStream.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageClob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class XlobProcessorImpl4GBase extends CommonXlobProcessor {

    private static Logger logger = Logger.getLogger(XlobProcessorImpl4DB2.class);

    public XlobProcessorImpl4GBase() {
    }

    /**
     * @param conn:
     * @param storageClob:如果没有设置表名，则采用默认的表名：TA_HORIZON_CLOB，列名：CLOB_CONTENT
     * 如果ID值为null串或根本就没有设置，则会自动生成
     * @return void
     * @description 保存或更新一个StorageClob对象到数据库
     */
    @Override
    public void saveUpdateClob(Connection conn, StorageClob storageClob) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null.[database connection is null.]");
        }
        if (storageClob == null) {
            throw new HorizonException("参数storageClob为null.[the parameter storageClob is null.]");
        }
        // Only a null table name brings in the defaults, which also overwrite the column name. An
        // empty name is used as it is.
        if (storageClob.getTableName() == null) {
            storageClob.setTableName("TA_HORIZON_CLOB");
            storageClob.setColumnName("CLOB_CONTENT");
            if (logger.isDebugEnabled()) {
                logger.debug("use the default clob table name [TA_HORIZON_CLOB] and column name [CLOB_CONTENT].");
            }
        }
        PreparedStatement pstmt = null;
        try {
            if (storageClob.isNew()) {
                String objectId = storageClob.getObjectId();
                // Because this check sits inside the try, the caller gets the generic save-failure
                // exception and the specific message is only logged.
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
                }
                byte[] bytes = storageClob.getClobContent().getBytes("utf-8");
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                // length is the character count, and it matches what the UTF-8 reader below
                // produces from bytes. "中文" gives 6 bytes but 2 characters, and 2 is what gets
                // passed.
                int length = storageClob.getClobContent().length();

                //获取主键值id
                String primaryId = storageClob.getId();
                // The generated UUID is stored back on the object so the caller learns the new
                // row's ID.
                if (primaryId == null || primaryId.trim().length() == 0) {
                    primaryId = Access.getUUID();
                    storageClob.setId(primaryId);
                }
                pstmt = conn.prepareStatement("INSERT INTO " + storageClob.getTableName() + "(ID,OBJECT_ID," + storageClob.getColumnName() + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                pstmt.setCharacterStream(3, new InputStreamReader(inputstream, "utf-8"), length);
                pstmt.executeUpdate();
            } else {
                byte[] bytes = storageClob.getClobContent().getBytes("utf-8");
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                int length = storageClob.getClobContent().length();
                // This path has no ID check. An ID that matches no row leaves the table unchanged
                // without an error.
                pstmt = conn.prepareStatement("UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=? WHERE ID=?");
                pstmt.setCharacterStream(1, new InputStreamReader(inputstream, "utf-8"), length);
                pstmt.setString(2, storageClob.getId());
                pstmt.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            throw new HorizonException("保存CLOB大字段操作失败！[can not save the clob success.]");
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
    }

    @Override
    public boolean updateBlob(Connection conn, String tableName, String columnName, InputStream inputStream, String idValue) throws Exception {
        // These checks run before the try, so they reach the caller with their own messages rather
        // than the generic failure.
        if (conn == null) {
            throw new HorizonException("数据库连接为null.[database connection is null.]");
        }
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("数据库表名为null或空.[tableName is null or empty.]");
        }
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("字段名为null或空.[columnName is null or empty.]");
        }
        if (inputStream == null) {
            throw new HorizonException("输入流对象为null.[inputStream is null.]");
        }
        if (isNullOrEmpty(idValue)) {
            throw new HorizonException("数据记录的主键值为null或空.[idValue is null or empty.]");
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String sql = "select count(id) from " + tableName + " where id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, idValue);
            rs = pstmt.executeQuery();
            // A query that returns no row, or a count of zero, means the ID is absent. Returning
            // here still runs the finally block, which closes rs and pstmt.
            if (!rs.next() || rs.getInt(1) == 0) {
                logger.error("不存在相应的记录。表名：" + tableName + "，主键值：" + idValue);
                return false;
            }
            // The count query's objects are closed before pstmt is reused for the update. The
            // finally then closes the update statement, and closing rs again there is a no-op
            // under JDBC.
            rs.close();
            pstmt.close();
            pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
            // The stream is bound without a length, so the driver reads it to its end. It is not
            // closed here and stays owned by the caller.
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
        // true means the row existed and the update ran; the update count itself is not checked.
        return true;
    }

    @Override
    public void getBlob(Blob blob, OutputStream outputStream) throws SQLException {
        // Null arguments are reported as SQLException to match the method's declared exception
        // type.
        if (blob == null) throw new SQLException("The blob is null.");
        if (outputStream == null) throw new SQLException("The outputStream is null.");
        try {
            // The BLOB is read fully into a byte array first, so memory use grows with the BLOB
            // size. An IOException while reading or copying is rethrown as an SQLException that
            // carries its message.
            byte[] bytes = InputStreamTOByte(blob.getBinaryStream());
            InputStream inputStream = new ByteArrayInputStream(bytes);
            exchangeStream(inputStream, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
    }


    /**
     * Drains the stream in 4096-byte chunks until read returns -1, then returns the collected
     * bytes; for example, 10000 bytes arrive as 4096, 4096 and 1808. The stream is left open.
     */
    private static byte[] InputStreamTOByte(InputStream in) throws IOException {

        int BUFFER_SIZE = 4096;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);

        data = null;
        return outStream.toByteArray();
    }
}
