/*
 * Writes a StorageClob's text into a table, either as a new row or by updating an existing row by
 * ID, and inherits every other operation from CommonXlobProcessor. The object's isNew flag picks
 * INSERT or UPDATE. An insert needs an object ID. When the insert's own ID is blank it gets a
 * generated UUID, which is stored back on the object.
 */
package com.evtetec.db.xlob;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageClob;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

public class XlobProcessorImpl4DB2 extends CommonXlobProcessor {

    private static Logger logger = Logger.getLogger(XlobProcessorImpl4DB2.class);

    public XlobProcessorImpl4DB2() {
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
        // Only a null table name brings in the defaults, and they overwrite the column name too.
        // An empty table name is kept and goes into the SQL text as it is.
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
                // This check runs inside the try, so its message is only logged and the caller
                // receives the generic save-failure HorizonException instead.
                if (isNullOrEmpty(objectId)) {
                    throw new HorizonException("对象ID不能为空！[object id can not be a null value.]");
                }
                // The length given to the driver is the character count, not the UTF-8 byte count.
                // For "中文" bytes holds 6 entries while length is 2, and the reader decodes those 6
                // bytes back into exactly 2 characters, so the two agree. Null content throws at
                // getBytes and ends as the generic failure.
                byte[] bytes = storageClob.getClobContent().getBytes("utf-8");
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                int length = storageClob.getClobContent().length();

                //获取主键值id
                String primaryId = storageClob.getId();
                // A blank ID counts as missing. The generated UUID is written back with setId so
                // the caller can find the new row afterwards.
                if (primaryId == null || primaryId.trim().length() == 0) {
                    primaryId = Access.getUUID();
                    storageClob.setId(primaryId);
                }
                // Table and column names are concatenated into the SQL text. Only the ID, the
                // object ID and the content are bound as parameters.
                pstmt = conn.prepareStatement("INSERT INTO " + storageClob.getTableName() + "(ID,OBJECT_ID," + storageClob.getColumnName() + ") VALUES(?,?,?)");
                pstmt.setString(1, primaryId);
                pstmt.setString(2, objectId);
                pstmt.setCharacterStream(3, new InputStreamReader(inputstream, "utf-8"), length);
                pstmt.executeUpdate();
            } else {
                byte[] bytes = storageClob.getClobContent().getBytes("utf-8");
                ByteArrayInputStream inputstream = new ByteArrayInputStream(bytes);
                int length = storageClob.getClobContent().length();
                pstmt = conn.prepareStatement("UPDATE " + storageClob.getTableName() + " SET " + storageClob.getColumnName() + "=? WHERE ID=?");
                pstmt.setCharacterStream(1, new InputStreamReader(inputstream, "utf-8"), length);
                // This path does not check the ID. An ID that matches no row updates nothing and
                // the method still returns normally.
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
}
