/*
 * Stores a StorageBlob's stream content as a new or updated row, overwrites a CLOB column by row
 * ID, and inherits every other operation from CommonXlobProcessor. saveUpdateBlob fills in default
 * names, buffers the whole input stream in memory, and binds the bytes with an exact length for
 * the INSERT or UPDATE that isNew selects. updateClob reports its outcome as a boolean instead of
 * throwing.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class XlobProcessorImpl4DM extends CommonXlobProcessor {

    private static Logger logger = Logger.getLogger(XlobProcessorImpl4Oracle.class);

    public XlobProcessorImpl4DM() {
    }

    /**
     * @param conn:
     * @param storageBlob:如果没有设置表名，则采用默认，表名：TA_HORIZON_BLOB,列（字段）名：BLOB_CONTENT
     * 如果ID值为null串或根本就没有设置，则会自动生成
     * @return void
     * @description 保存或更新一个StorageBlob对象到数据库
     */
    @Override
    public void saveUpdateBlob(Connection conn, StorageBlob storageBlob) throws Exception {
        if (conn == null) {
            throw new HorizonException("数据库连接为null.[database connection is null.]");
        }
        if (storageBlob == null) {
            throw new HorizonException("参数storageBlob为null.[the parameter storageBlob is null.]");
        }
        // Defaults apply only when the table name is null, and they replace the column name too.
        // An empty table name falls through to the check below and is rejected.
        if (storageBlob.getTableName() == null) {//没有设置表名
            storageBlob.setTableName("TA_HORIZON_BLOB");
            storageBlob.setColumnName("BLOB_CONTENT");
        }
        String tableName = storageBlob.getTableName();
        if (isNullOrEmpty(tableName)) {
            throw new HorizonException("StorageBlob对象中没有设置表名.[the StorageBlob object hasn't the table name.]");
        }
        String columnName = storageBlob.getColumnName();
        if (isNullOrEmpty(columnName)) {
            throw new HorizonException("StorageBlob对象中没有设置Blob字段名.[the StorageBlob object hasn't the blob column name.]");
        }

        // The stream is read to its end but not closed here, so the caller keeps ownership of it.
        InputStream inputStream = storageBlob.getContent();
        if (inputStream == null) {
            throw new HorizonException("StorageBlob对象中没有设置内容（InputStream对象）.[the StorageBlob object hasn't content(An InputStream object).]");
        }
        //开始获取文件，并保存到数据库中
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        // Reading happens before the try, so an IOException from the stream propagates as it is
        // rather than as the generic save failure. For example, 2500 bytes arrive as chunks of
        // 1024, 1024 and 452, and the -1 returned at the end stops the loop.
        while ((rc = inputStream.read(buff)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] bytes = swapStream.toByteArray();
        ByteArrayInputStream bytestream = new ByteArrayInputStream(bytes);

        PreparedStatement pstmt = null;
        try {
            if (storageBlob.isNew()) {
                String objectId = storageBlob.getObjectId();
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
                }
                //获取主键值id
                String primaryId = storageBlob.getId();
                if (primaryId == null || primaryId.trim().length() == 0) {
                    primaryId = Access.getUUID();
                    storageBlob.setId(primaryId);
                }
                pstmt = conn.prepareStatement("INSERT INTO " + tableName + "(ID,OBJECT_ID," + columnName + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                // available() on a fresh ByteArrayInputStream is the full buffered size (2500 in
                // the example above), so the driver receives the exact content length.
                pstmt.setBinaryStream(3, bytestream, bytestream.available());
                pstmt.executeUpdate();
            } else {
                pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
                pstmt.setBinaryStream(1, bytestream, bytestream.available());
                pstmt.setString(2, storageBlob.getId());
                pstmt.executeUpdate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
            // Every failure inside the try, including the missing object ID, is logged by its
            // message and replaced by this generic HorizonException.
            throw new HorizonException("保存BLOB大字段操作失败！[failed to save the blob content.]");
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
    public boolean updateClob(Connection conn, String tableName, String columnName, List lstParameters) throws SQLException {
        // flag becomes true only after executeUpdate returns. The outer catch turns each
        // validation failure and each wrapped database error into false, so callers must test the
        // result rather than wait for an exception.
        boolean flag = false;
        try {
            if (conn == null) {
                throw new HorizonException("数据库连接为null.[database connection is null.]");
            }
            if (isNullOrEmpty(tableName)) {
                throw new HorizonException("表名为null或空字符串.[tableName is null or empty.]");
            }
            if (isNullOrEmpty(columnName)) {
                throw new HorizonException("Clob字段名为null或空字符串.[columnName is null or empty.]");
            }
            if (lstParameters == null || lstParameters.isEmpty()) {
                throw new HorizonException("包含参数的列表对象为null或空.[lstParameters is null or empty.]");
            }
            // Element 0 must be a non-empty String ID and element 1 the new String text. An
            // element that is not a String fails its cast and, like the other failures, ends as
            // false.
            if (lstParameters.size() < 2) {
                throw new HorizonException("参数列表对象包含的参数不够.[lstParameters is null or empty.]");
            }
            String id = (String) lstParameters.get(0);
            if (isNullOrEmpty(id)) {
                throw new HorizonException("参数列表对象中的第1个元素(ID值)为空字符串.[The first element of the List (ID) is an empty string.]");
            }
            String content = (String) lstParameters.get(1);
            PreparedStatement pstmt = null;
            try {
                // getClobCharset() is used both to encode and to decode, so the reader yields the
                // original characters and length (the character count) matches them. A null
                // content throws here and also ends as false.
                byte[] bytes = content.getBytes(getClobCharset());
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                int length = content.length();
                pstmt = conn.prepareStatement("UPDATE " + tableName + " SET " + columnName + "=? WHERE ID=?");
                pstmt.setCharacterStream(1, new InputStreamReader(inputstream, getClobCharset()), length);
                pstmt.setString(2, id);
                pstmt.executeUpdate();
                // Success does not depend on the update count, so an ID that matches no row still
                // returns true.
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
        } catch (Exception ex) {
            flag = false;
        }
        return flag;
    }
}
