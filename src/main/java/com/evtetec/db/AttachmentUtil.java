package com.evtetec.db;

import com.evtetec.context.ContextFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.exception.HorizonException;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.StorageBlob;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  [文档管理、附件上传/下载]
 * 用于上传附件、下载附件、删除附件 的单据、批量附件操作。
 *
 * <p>凡是不能从方法的参数中获取数据库连接的Id的方法，均使用当前租户的数据库连接标识。</p>
 *
 * <p><strong>Use case of list</strong></p>
 * <pre>
 * 		List lstSaveAttachments = new ArrayList();
 * 		// Save element object of attachment-info.
 * 		StorageAttachment saSA = new StorageAttachment();
 * 		List lstElementSas = new ArrayList();
 * 		lstElementSas.add(saSA);
 * 		lstSaveAttachments.add(lstElementSas);
 * 		// Save array object of attachment-info.
 * 		StorageAttachment[] saElementSas =  new StorageAttachment[3];
 * 		lstSaveAttachments.add(saElementSas);
 *
 * 		AttachmentUtil.saveAttachment(lstSaveAttachments);
 * </pre>
 */
public class AttachmentUtil {

	private final static Logger LOGGER = Logger.getLogger(AttachmentUtil.class);

	/**
	 * 上传类型：不保存
	 */
	private final static String FILEUPLOAD_TYPE_NOSAVE	= "0";

	/**
	 * 上传类型：上传文件
	 */
	private final static String FILEUPLOAD_TYPE_FILE	= "1";

	/**
	 * 上传类型：上传附件（大型BLOB数据） 、全部列表保存
	 */
	private final static String FILEUPLOAD_TYPE_ATTACH_BLOB_ALL	= "4";

	/**
	 * 上传类型：上传附件（大型BLOB数据） 、使用List数据对象保存
	 */
	private final static String FILEUPLOAD_TYPE_ATTACH_BLOB		= "5";

	/**
	 * Insert the attachment information record.
	 */
	private final static String SQL_INSERT_STORAGE_ATTACHMENT = new StringBuilder()
									.append("insert into TA_HORIZON_Info(id, file_name, save_name, ")
									.append("extention, ")
									.append("file_size, order_no, object_id, active, save_type, ")
									.append("save_time, save_path, view_file_name, ")
									.append("comments, user_id, table_name, column_name, file_content_id, field_name,")
									.append("status)")
									.append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

	/**
	 * Update element of the attachment information.
	 */
	private final static String SQL_UPDATE_STORAGE_ATTACHMENT = new StringBuilder()
									.append("update TA_HORIZON_Info set file_name=?, save_name=?, ")
									.append("extention=?, ")
									.append("file_size=?, order_no=?, object_id=?, active=?, save_type=?, ")
									.append("save_time=?, save_path=?, view_file_name=?, ")
									.append("comments=?, user_id=?, table_name=?, column_name=?, ")
									.append("file_content_id=?, field_name=?, status=? where id=?").toString();

	/**
	 * Delete the attachment information.
	 */
	private final static String SQL_DELETE_STORAGE_ATTACHMENT 	= "delete from TA_HORIZON_Info where id=?";

	/**
	 * Query the one of information of attachment.
	 */
	private final static String SQL_ATTACHMENT_SELECT			= "select * from TA_HORIZON_Info where id=?";

	/**
	 * Update the information of attachment only [object_id].
	 */
	private final static String SQL_ATTACHMENT_UPDATET_OBJECT_ID = "update TA_HORIZON_Info set object_id=? where id=?";

	/**
	 * The mark of operation type: <code>insert</code>
	 */
	private final static String SAVE_TYPE_INSERT = "insert";

	/**
	 * The mark of operation type: <code>update</code>
	 */
	private final static String SAVE_TYPE_UPDATE = "update";

	/**
	 * The mark of operation type: <code>renew</code>
	 */
	private final static String SAVE_TYPE_RENEW  = "renew";

	/**
	 * The mark of save type: file.
	 */
	private final static String SAVE_TYPE_FILE	= "0";

	/**
	 * The mark of save type: database.
	 */
	private final static String SAVE_TYPE_DB 	 = "1";

	/**
	 * Separator between file name and extension.
	 */
	private final static String DOT = ".";

	/**
	 * Prevent initialization
	 */
	private AttachmentUtil() {
	}


	/**
	 * Save a StorageAttachment collection at once. (Public API)
	 *
	 * @param	List lstStorageAttachments		List of StorageAttachment instance objects.
	 * @return	boolean								Return the operating result.
	 * @throws	HorizonException
	 * @see		com.evtetec.module.StorageAttachment
	 * @see		com.evtetec.module.StorageBlob
	 */
	public static boolean saveAttachment(List lstStorageAttachments) throws HorizonException {

		String dbIdentifier = getTenantOrDefaultIdentifier();
		return saveAttachment(lstStorageAttachments, dbIdentifier);
	}

	/**
	 * 当前会话的租户编码(数据库标识), 没有租户时为默认数据库标识
	 */
	private static String getTenantOrDefaultIdentifier() {
		// An empty tenant code is returned as is; only null falls back to the default identifier.
		String tenantCode = ContextFactory.getContext().getTenantCode();
		return tenantCode == null ? DBConfigInfoHelper.getDefaultDatabaseIdentifier() : tenantCode;
	}

	/**
	 * Save a StorageAttachment collection at once. (Public API)
	 *
	 * Each element of the list is a StorageAttachment, an array of StorageAttachment
	 * or a list of StorageAttachment objects.
	 *
	 * @param	List lstStorageAttachments	List of StorageAttachment instance objects.
	 * @param	String dbIdentifier	The identifier of data source connection.
	 * @return	boolean										Return the operating result.
	 * @throws	HorizonException
	 * @see		com.evtetec.module.StorageAttachment
	 * @see		com.evtetec.module.StorageBlob
	 */
	public static boolean saveAttachment(List lstStorageAttachments,
										 String dbIdentifier) throws HorizonException {

		// Bad arguments throw here, while the lookup methods below log and return null or false.
		// Both checks run before any connection is opened.
		if (lstStorageAttachments == null || lstStorageAttachments.isEmpty()) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1alstStorageAttachments\u4e3anull\u6216\u6ca1\u6709\u5143\u7d20(Invalid parameter: lstStorageAttachments is null or empty)");
		}

		if (dbIdentifier == null || dbIdentifier.trim().length() == 0) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1adbIdentifier\u4e3anull\u6216\u6ca1\u6709\u5143\u7d20(Invalid parameter: dbIdentifier is null or empty)");
		}

		int len = lstStorageAttachments.size();
		// This pass only checks the outer element types, so a wrong type fails before the database
		// is touched. The contents of arrays and lists are not checked here.
		for (int i = 0; i < len; i++) {
			Object objSas = lstStorageAttachments.get(i);
			if (objSas instanceof StorageAttachment[] ||
				objSas instanceof StorageAttachment ||
				objSas instanceof List) {
				// do nothing.
			}
			else {
				throw new HorizonException(
						new StringBuilder()
							.append("lstStorageAttachments\u53c2\u6570\u5217\u8868\u5bf9\u8c61\u4e2d\u7684\u5bf9\u8c61\u4e0d\u662f \u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u3001")
							.append("\u6216\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u6570\u7ec4\u3001\u6216\u5305\u542b\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u7684\u5217\u8868\u5bf9\u8c61\u3002")
							.append("index: ").append(i).toString());
			}
		}

		// Defaults to true, so the finally block can still restore a value if getAutoCommit fails
		// after the connection was obtained.
		boolean oldAutoCommit = true;
		Connection conn = null;
		PreparedStatement pstmtInsertSA = null;
		PreparedStatement pstmtUpdateSA = null;
		PreparedStatement pstmtDeleteSB	= null;
		try {
			XlobProcessor xlobProcessor = ExeBase.getLobProcessorClass(dbIdentifier);
			conn = ExeBase.getConnection(dbIdentifier);
			oldAutoCommit = conn.getAutoCommit();
			// Auto-commit stays off for the whole call, so every group is committed together at
			// the end or rolled back together.
			conn.setAutoCommit(false);

			String tableName 	= null;
			String columnName 	= null;
			boolean isInsertSA 	= false;
			boolean isUpdateSA 	= false;
			boolean isDeleteSB 	= false;
			StorageAttachment sas[] = null;

			int len1 = lstStorageAttachments.size();
			for (int i = 0; i < len1; i++) {

				Object objSas = lstStorageAttachments.get(i);

				if (objSas instanceof StorageAttachment[]) {
					sas = (StorageAttachment[]) objSas;
				}
				else if (objSas instanceof StorageAttachment) {
					sas = new StorageAttachment[] {(StorageAttachment) objSas};
				}
				else if (objSas instanceof List) {

					// The list is copied into an array of its exact size. An element that is not a
					// StorageAttachment fails the copy, which lands in the generic catch and rolls
					// everything back.
					List lstObjSas = (List) objSas;
					sas = new StorageAttachment[lstObjSas.size()];
					lstObjSas.toArray(sas);
				}
				else {
					throw new HorizonException(
							new StringBuilder()
								.append("lstStorageAttachments\u53c2\u6570\u5217\u8868\u4e2d\u7684\u5bf9\u8c61\u4e0d\u662f\u9884\u671f\u7684\u5bf9\u8c61\u7c7b\u578b\u3002")
								.append("index: ").append(i)
								.append(", \u5bf9\u8c61\u7c7b\u540d : ").append(objSas.getClass().getName()).toString());
				}

				// The first element of a group decides the upload type, save type, table and
				// column for the whole group. If it is null, the group is skipped even when later
				// elements are not.
				StorageAttachment sa = null;
				if (sas != null && sas.length > 0) {
					sa = sas[0];
				}

				if (sa == null) {
					LOGGER.error(
							new StringBuilder()
								.append("\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u4e3anull\uff0c")
								.append("\u56e0\u6b64\u6574\u4e2a\u6570\u7ec4\u7684\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u8df3\u8fc7\u4e0d\u4fdd\u5b58\u3002")
								.append("index: ").append(0).toString());
					continue;
				}

				String uploadType = sa.getUploadType();
				if (uploadType == null || uploadType.trim().length() == 0)  {
					LOGGER.error(
							new StringBuilder()
								.append("\u9644\u4ef6\u4e0a\u4f20\u7c7b\u578b\u4e3anull\u6216\u7a7a\u503c\u3002")
								.append("index: ").append(0).toString());
					continue;
				}

				// Groups whose first element has upload type "1" or "0" write nothing at all,
				// neither info rows nor content.
				if (FILEUPLOAD_TYPE_FILE.equals(uploadType)
						|| FILEUPLOAD_TYPE_NOSAVE.equals(uploadType)) {

					LOGGER.debug(
							new StringBuilder()
								.append("\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u7684\u4e0a\u4f20\u7c7b\u578b\u4e3a\u6587\u4ef6\u6216\u4e0d\u4fdd\u5b58\u3002")
								.append("index: ").append(0).toString());
					continue;
				}

				tableName 	= sa.getTableName();
				columnName 	= sa.getColumnName();

				String saveType	= sa.getSaveType();
				// Only database-saved groups need a table and column. Every other element of the
				// group must then name the same table and column, which is checked per element
				// below.
				if (SAVE_TYPE_DB.equals(saveType)) {

					if (tableName == null || tableName.trim().length() == 0) {
						throw new HorizonException(
								new StringBuilder().append("\u7528\u4e8e\u4fdd\u5b58\u9644\u4ef6\u5185\u5bb9\u7684\u8868\u540d\u4e3anull\u6216\u7a7a\u503c\u3002")
												   .append("index: ").append(0).toString());
					}

					if (columnName == null || columnName.trim().length() == 0) {
						throw new HorizonException(
								new StringBuilder().append("\u7528\u4e8e\u4fdd\u5b58\u9644\u4ef6\u5185\u5bb9\u7684\u5b57\u6bb5\u540d\u4e3anull\u6216\u7a7a\u503c\u3002")
												   .append("index: ").append(0).toString());
					}
				}

				// The flags are reset per group, so a group only executes the batches it filled
				// itself.
				isInsertSA = false;
				isUpdateSA = false;
				isDeleteSB = false;
				// 关闭上一组附件的PreparedStatement
				ExeBase.releaseDbResource(null, pstmtDeleteSB);
				ExeBase.releaseDbResource(null, pstmtUpdateSA);
				ExeBase.releaseDbResource(null, pstmtInsertSA);
				pstmtInsertSA = conn.prepareStatement(SQL_INSERT_STORAGE_ATTACHMENT);
				pstmtUpdateSA = conn.prepareStatement(SQL_UPDATE_STORAGE_ATTACHMENT);
				if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType)
						|| FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {

					// The content delete statement is prepared only for upload types "4" and "5".
					// Other groups leave the variable as it was.
					pstmtDeleteSB = conn.prepareStatement(new StringBuilder()
																.append("delete from ")
																.append(tableName)
																.append(" where id=?").toString());
				}

				int leng = sas.length;
				for (int j = 0; j < leng; j++) {

					sa = sas[j];
					if (sa == null) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(new StringBuilder()
												.append("\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u4e3anull\u3002index: ").append(j).toString());
						}
						continue;
					}

					if (SAVE_TYPE_DB.equals(saveType)) {
						if (!tableName.equals(sa.getTableName())) {
							throw new HorizonException(
									new StringBuilder().append("\u7528\u4e8e\u4fdd\u5b58\u9644\u4ef6\u5185\u5bb9\u7684\u8868\u540d\u975e\u6cd5\u3002")
													   .append("index: ").append(j).toString());
						}
						if (!columnName.equals(sa.getColumnName())) {
							throw new HorizonException(
									new StringBuilder().append("\u7528\u4e8e\u4fdd\u5b58\u9644\u4ef6\u5185\u5bb9\u7684\u5b57\u6bb5\u540d\u975e\u6cd5\u3002")
													   .append("index: ").append(j).toString());
						}
					}

					// From here on, blob handling follows each element's own upload type, not the
					// group's.
					uploadType = sa.getUploadType();

					String contentOperationType = sa.getContentSaveType();
					if (SAVE_TYPE_INSERT.equals(contentOperationType)) {
						if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType)
								|| FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {

							StorageBlob sb = sa.getStorageBlob();
							if (sb != null) {
								// Clear the primary key value of Blob-file object and add the primary key value of attachment information object.
								sb.setId(null);
								sb.setObjectId(sa.getId());
								// Save the blob content.
								xlobProcessor.saveUpdateBlob(conn, sb);
								// Link the blob's id to the attachment information.
								sa.setFileContentId(sb.getId());
							}
							else {
								// An insert without a blob stores a null content id.
								sa.setFileContentId(null);
							}
						}

						boolean isInsert = true;//insert
						setPreparedParameters(pstmtInsertSA, sa, isInsert);
						isInsertSA = true;
					}
					else if (SAVE_TYPE_UPDATE.equals(contentOperationType)
							|| SAVE_TYPE_RENEW.equals(contentOperationType)) {

						// Attachments that keep their content and carry no new file name or size are skipped.
						if ((sa.getFileName() == null || sa.getFileName().trim().length() == 0)
								&& (sa.getFileSize() == null || sa.getFileSize().trim().length() == 0)
								&& sa.isHoldContent()) {

							// Here does nothing and skips processing.
						}
						else {
							if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType)
								|| FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {

								// The old content row is only queued here. It is deleted after the
								// group's inserts and before its updates, still inside the same
								// transaction.
								String oldFileContentId = sa.getFileContentId();
								if (oldFileContentId != null
										&& oldFileContentId.trim().length() > 0) {
									pstmtDeleteSB.setString(1, oldFileContentId);
									// Bulk delete the old file content.
									pstmtDeleteSB.addBatch();
									isDeleteSB = true;
								}

								StorageBlob sb = sa.getStorageBlob();
								if (sb != null) {
									// Clear the primary key of Blob-file.
									// Add the primary key of attachment information object to Blob-object.
									// Insert the attachment file.
									sb.setId(null);
									// An update never rewrites content in place. It stores a new
									// content row and points the info row at it, while the old row
									// is queued for deletion above.
									sb.setObjectId(sa.getId());
									xlobProcessor.saveUpdateBlob(conn, sb);
									sa.setFileContentId(sb.getId());
								}
								else {
									// Set the attachment content is null.
									sa.setFileContentId(null);
								}
							}

							boolean isInsert = false;//update
							setPreparedParameters(pstmtUpdateSA, sa, isInsert);
							isUpdateSA = true;
						}
					}
					else {
						throw new HorizonException(
								new StringBuilder()
										.append("\u672a\u77e5\u7684\u9644\u4ef6\u4fdd\u5b58\u7c7b\u578b\uff1a")
										.append(contentOperationType)
										.append("\uff08\u7d22\u5f15: \u5185\uff1a").append(i).append("/\u5916:").append(j).append("\uff09\u3002")
										.append("\u76ee\u524d\u4ec5\u652f\u6301 insert,update,renew\uff0c")
										.append("\u8bf7\u5728\u8c03\u7528sa.setContentSaveType(String contentSaveType)\u65f6\u4f7f\u7528\u6b63\u786e\u7684\u503c\u3002")
										.toString());
					}
				}

				// Per group, the order is inserts, then deletes of old content, then updates. All
				// of them run in the one transaction committed below.
				if (isInsertSA) {
					int[] rs = pstmtInsertSA.executeBatch();
					if (LOGGER.isDebugEnabled()) {
						if (rs != null && rs.length > 0) {
							int length = rs.length;
							for (int k = 0; k < length; k++) {
								LOGGER.debug(
										new StringBuilder()
												.append(k)
												.append(". Insert attachment, code: ")
												.append(rs[k]).toString());
							}
						}
						else {
							LOGGER.debug(new StringBuilder()
									.append("Insert attachment: no code.").toString());
						}
					}
				}

				if (isDeleteSB) {
					// Bulk delete the old file content.
					int[] rs = pstmtDeleteSB.executeBatch();
					if (LOGGER.isDebugEnabled()) {
						if (rs != null && rs.length > 0) {
							int length = rs.length;
							for (int k = 0; k < length; k++) {
								LOGGER.debug(
										new StringBuilder().append(k)
										.append(". Delete attachment content, code: ").append(rs[k]).toString());
							}
						}
						else {
							LOGGER.debug(new StringBuilder()
										.append("Delete attachment content: no code."));
						}
					}
				}

				if (isUpdateSA) {
					int[] rs = pstmtUpdateSA.executeBatch();
					if (LOGGER.isDebugEnabled()) {
						if (rs != null && rs.length > 0) {
							int length = rs.length;
							for (int k = 0; k < length; k++) {
								LOGGER.debug(
										new StringBuilder()
												.append(k).append(". Update attachment, code: ").append(rs[k]).toString());
							}
						}
						else {
							LOGGER.debug(new StringBuilder()
									.append("Update attachment: no code."));
						}
					}
				}
			}

			// Reached only if every group ran without an exception. Nothing becomes visible before
			// this point.
			conn.commit();
		}
		catch (InvalidIdentifierException e) {
			e.printStackTrace();
			return Boolean.FALSE;

		}
		catch(Exception e) {
			if (conn != null) {
				try {
					conn.rollback();
				}
				catch(SQLException sqlEx) {
					LOGGER.error("\u6570\u636e\u5e93\u56de\u6eda\u64cd\u4f5c\u65f6\u4ea7\u751f\u5f02\u5e38\uff1a");
					sqlEx.printStackTrace();
				}
			}

			LOGGER.error("\u6570\u636e\u5e93\u64cd\u4f5c\u65f6\u4ea7\u751f\u5f02\u5e38\uff1a");
			e.printStackTrace();
			return Boolean.FALSE;
		}
		finally {
			if (conn != null) {

				try {
					// Auto-commit is restored before the connection is released, so the connection
					// goes back in the state it came in.
					conn.setAutoCommit(oldAutoCommit);
				}
				catch (SQLException e) {
					LOGGER.debug("\u8bbe\u7f6e\u8fd8\u539f\u6570\u636e\u5e93\u8fde\u63a5\u7684 commit\u72b6\u6001\u65f6\u53d1\u751f\u5f02\u5e38\uff1a");
					e.printStackTrace();
				}

				// 前两次只关闭PreparedStatement的资源，因此传入的Connection为null，
				// 不使其在关闭时被真正关闭；最后一次一并关闭Connection。
				ExeBase.releaseDbResource(null, pstmtDeleteSB);
				ExeBase.releaseDbResource(null, pstmtUpdateSA);
				ExeBase.releaseDbResource(conn, pstmtInsertSA);
			}
		}

		return Boolean.TRUE;
	}


	/**
	 * Binds one attachment and adds it to the statement's batch without executing it. The insert
	 * order has the id first, at 1, and the update order has it last, at 19. Both must follow the
	 * column order of the SQL constants above.
	 */
	private static void setPreparedParameters(PreparedStatement pstmt, StorageAttachment sa, boolean isInsert)
			throws SQLException {

		if (isInsert) {
			pstmt.setString(1, sa.getId());
			pstmt.setString(2, sa.getFileName());
			pstmt.setString(3, sa.getSaveName());
			pstmt.setString(4, sa.getExtention());
			pstmt.setString(5, sa.getFileSize());
			pstmt.setString(6, sa.getOrderNo());
			pstmt.setString(7, sa.getObjectId());
			pstmt.setString(8, sa.getActive());
			pstmt.setString(9, sa.getSaveType());
			pstmt.setString(10, sa.getSaveTime());
			pstmt.setString(11, sa.getSavePath());
			pstmt.setString(12, sa.getViewFileName());
			pstmt.setString(13, sa.getComments());
			pstmt.setString(14, sa.getUserId());
			pstmt.setString(15, sa.getTableName());
			pstmt.setString(16, sa.getColumnName());
			pstmt.setString(17, sa.getFileContentId());
			pstmt.setString(18, sa.getFieldName());
			pstmt.setString(19, sa.getStatus());
			pstmt.addBatch();
		}
		else {
			pstmt.setString(1, sa.getFileName());
			pstmt.setString(2, sa.getSaveName());
			pstmt.setString(3, sa.getExtention());
			pstmt.setString(4, sa.getFileSize());
			pstmt.setString(5, sa.getOrderNo());
			pstmt.setString(6, sa.getObjectId());
			pstmt.setString(7, sa.getActive());
			pstmt.setString(8, sa.getSaveType());
			pstmt.setString(9, sa.getSaveTime());
			pstmt.setString(10, sa.getSavePath());
			pstmt.setString(11, sa.getViewFileName());
			pstmt.setString(12, sa.getComments());
			pstmt.setString(13, sa.getUserId());
			pstmt.setString(14, sa.getTableName());
			pstmt.setString(15, sa.getColumnName());
			pstmt.setString(16, sa.getFileContentId());
			pstmt.setString(17, sa.getFieldName());
			pstmt.setString(18, sa.getStatus());
			pstmt.setString(19, sa.getId());
			pstmt.addBatch();
		}
	}

	/**
	 * Get storage attachment by the data object Id.<br />
	 * 根据数据对象Id获得一个附件信息.<br /><br />
	 *
	 * @param  String	objectId		The Primary Key value of data-object.
	 *									数据对象的Id值
	 * @return StorageAttachment 		Return the one attachment by object Id.<br />
	 * 									返回一个根据数据对象Id获得的附件信息
	 */
	public static StorageAttachment
		getSingleStorageAttachment(String objectId) {
		// context.
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return getSingleStorageAttachment(objectId, dbIdentifier);
	}

	/**
	 * Get storage attachment by the data object Id.<br />
	 * 根据数据对象Id获得一个附件信息.<br /><br />
	 *
	 * @param  String	objectId		The Primary Key value of data-object.
	 *									数据对象的ID
	 * @param  String	dbIdentifier	The identifier of relative data source connection.
	 * @return StorageAttachment 		Return the one attachment by object Id.<br />
	 * 									返回一个根据数据对象Id获得的附件信息
	 */
	public static StorageAttachment
		getSingleStorageAttachment(String objectId,
								   String dbIdentifier) {

		// Returns the first attachment of the first field group, or null when there is none or the
		// arguments are invalid.
		List lst = getSingleStorageAttachments(objectId, dbIdentifier);
		if (lst != null && !lst.isEmpty()) {
			return (StorageAttachment) lst.get(0);
		}
		return null;
	}

	/**
	 * Get the storage attachments of the first field group by the data object Id.<br />
	 * 根据数据对象Id获得第一个字段分组的附件信息对象列表.<br /><br />
	 *
	 * @param  String	objectId		The Primary Key value of data-object.
	 *									数据对象的Id值
	 * @return List 					Return a list of StorageAttachment object by object Id.
	 */
	public static List
		getSingleStorageAttachments(String objectId) {
		// context.
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return getSingleStorageAttachments(objectId, dbIdentifier);
	}

	/**
	 * Get the storage attachments of the first field group by the data object Id.<br />
	 * 根据数据对象Id，获得第一个字段分组的附件信息对象列表。<br /><br />
	 *
	 * @param  String	objectId			The Primary Key value of data-object.
	 *										数据对象的ID
	 * @param  String	dbIdentifier		The identifier of relative data source connection.
	 *										相对的数据库连接标识
	 * @return List 						Return a list of StorageAttachment object by object Id.
	 */
	public static List
		getSingleStorageAttachments(String objectId, String dbIdentifier) {

		// A null map means invalid arguments, and null is passed on. An empty map means no rows,
		// and becomes an empty list.
		Map m = getStorageAttachments(objectId, dbIdentifier);
		if (m == null) {
			return null;
		}
		if (m.isEmpty()) {
			return new java.util.ArrayList(0);
		}

		List lst = null;
		Iterator it = m.keySet().iterator();
		// The first key is the first in insertion order. Since the query sorts by field_name, this
		// is the group whose field name sorts first.
		if (it.hasNext()) {
			String key = (String) it.next();
			lst = (List) m.get(key);
		}

		return lst;
	}

	/**
	 * Get all storage attachments as named by field-name from the data object by the Id.<br />
	 * 根据数据对象Id，获得按字段名分组的所有附件信息对象Map对象<br /><br />
	 *
	 * @param  String	objectId			The Primary Key value of data-object.
	 *										数据对象的ID
	 * @return Map 							Field name mapped to List&lt;StorageAttachment&gt;.
	 */
	public static Map
		getStorageAttachments(String objectId) {
		// context.
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return getStorageAttachments(objectId, dbIdentifier);
	}

	/**
	 * Get all storage attachments as named by field-name from the data object by the Id.<br />
	 * 根据数据对象Id，据具体的连接，获得按字段名分组的所有附件信息对象Map对象<br /><br />
	 *
	 * @param  String	objectId			The Primary Key value of data-object.
	 *										数据对象的ID
	 * @param  String	dbIdentifier		The identifier of relative data source connection.
	 *										相对的数据库连接标识
	 * @return Map 							Field name mapped to List&lt;StorageAttachment&gt;.
	 */
	public static Map
		getStorageAttachments(String objectId, String dbIdentifier) {

		if (objectId == null) {
			LOGGER.error("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6570\u636e\u5bf9\u8c61Id\u4e3anull(Invalid parameter: objectId is null)");
			return null;
		}

		objectId = objectId.trim();
		if (objectId.length() == 0) {
			LOGGER.error("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6570\u636e\u5bf9\u8c61Id\u4e3a\u7a7a(The objectId is empty).");
			return null;
		}

		if (dbIdentifier == null || dbIdentifier.trim().length() == 0) {
			LOGGER.error("\u975e\u6cd5\u7684\u53c2\u6570\uff1adbIdentifier\u4e3anull\u6216\u7a7a(Invalid parameter: dbIdentifier is null or empty)");
			return null;
		}

		// The sort order carries into the result. The map keeps field groups in field_name order,
		// and each list keeps save_time, then order_no order.
		String sql = new StringBuilder()
							.append("select * from TA_HORIZON_Info")
							.append(" where object_id=?")
							.append(" order by field_name, save_time, order_no").toString();

		List lstConditions = new java.util.ArrayList(1);
		lstConditions.add(objectId);

		List lstStorageAttachments = Access.getMultiObject(sql, lstConditions, StorageAttachment.class, dbIdentifier);
		if (lstStorageAttachments != null && !lstStorageAttachments.isEmpty()) {

			int len = lstStorageAttachments.size();
			// A LinkedHashMap is used so the grouping keeps the query order. A null field name
			// becomes its own key.
			Map m = new LinkedHashMap(len);

			for (int i = 0; i < len; i++) {
				StorageAttachment sa = (StorageAttachment) lstStorageAttachments.get(i);

				String fieldName = sa.getFieldName();//get attachment of current field name.
				Object objList = m.get(fieldName);
				if (objList != null) {
					List lst = (List) objList;
					lst.add(sa);
				}
				else {
					List lst = new java.util.ArrayList(5);
					lst.add(sa);
					m.put(fieldName, lst);
				}
			}
			// The source list is cleared once grouped, because the map now holds every attachment.
			lstStorageAttachments.clear();
			return m;
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder()
									.append("\u6ca1\u6709\u9644\u4ef6\u8bb0\u5f55\u3002(\u6570\u636e)\u5bf9\u8c61Id: ")
									.append(objectId).toString());
		}

		// No rows gives an empty map, which callers can tell apart from the null returned for
		// invalid arguments.
		return new java.util.HashMap(0);
    }

	/**
	 * Download a file from attachment-repository.
	 *
	 * @param  String attachmentId		The Primary Key value of attachment object.
	 * @return StorageAttachment		Return a existing file.
	 */
	public static StorageAttachment
		getStorageAttachmentAndContent(String attachmentId) {
		// context.
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return getStorageAttachmentAndContent(attachmentId, dbIdentifier);
	}

	/**
	 * Download a file from attachment-repository.
	 *
	 * @param  String	attachmentId		The Primary Key value of attachment object.
	 * @param  String	dbIdentifier		The identifier of relative data source connection.
	 *										相对的数据库连接标识
	 * @return StorageAttachment		Return a existing file.
	 */
	public static StorageAttachment
		getStorageAttachmentAndContent(String attachmentId, String dbIdentifier) {

		if (attachmentId == null || attachmentId.trim().length() == 0) {
			LOGGER.error("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u9644\u4ef6\u4fe1\u606fId\u4e3anull\u6216\u7a7a\u503c\u3002(Invalid parameter: attachmentId is null or empty)");
			return null;
		}

		if (dbIdentifier == null || dbIdentifier.trim().length() == 0) {
			LOGGER.error(
					new StringBuilder().append("\u975e\u6cd5\u7684\u53c2\u6570\uff1a")
							.append("dbIdentifier\u4e3anull\u6216\u7a7a(Invalid parameter: dbIdentifier is null or empty)")
							.toString());
			return null;
		}

		// The id is trimmed after the checks, so surrounding spaces never reach the query.
		attachmentId = attachmentId.trim();

		// query the one information of attachment.
		List lstConditions = new java.util.ArrayList(1);
		lstConditions.add(attachmentId);
		StorageAttachment sa = (StorageAttachment)
						Access.getSingleObject(SQL_ATTACHMENT_SELECT, lstConditions, StorageAttachment.class, dbIdentifier);
		lstConditions.clear();
		lstConditions = null;
		if (sa == null) {
			LOGGER.error(new StringBuilder()
					.append("\u5f02\u5e38\u4fe1\u606f\uff1a\u672a\u83b7\u5f97\u9644\u4ef6\u4fe1\u606fId\u6240\u5bf9\u5e94\u7684\u9644\u4ef6\u4fe1\u606f\u6570\u636e\u3002")
					.append("\u9644\u4ef6\u4fe1\u606fId\uff1a").append(attachmentId).toString());
			return null;
		}

		// The blob is attached before the save type is examined. The returned attachment therefore
		// always has a StorageBlob, and on missing-file or missing-content paths its content is
		// simply left unset.
		StorageBlob sb = new StorageBlob();
		sa.setStorageBlob(sb);
		
		String saveType	= sa.getSaveType();
		String extension = sa.getExtention();
		if (SAVE_TYPE_FILE.equals(saveType)) {
			String dirPath = sa.getSavePath();
			String saveName = sa.getSaveName();
			
			// The file name is the save name plus a dot and the extension when there is one. For
			// example, save name "a1" and extension "pdf" give "a1.pdf" inside the save path.
			StringBuffer sbFileName = new StringBuffer(saveName);
			if (extension != null && extension.trim().length() > 0)
			{
				sbFileName.append(DOT).append(extension);
			}
			String fileName = sbFileName.toString();

			File file = new File(dirPath, fileName);
			if (!file.exists()) {
				LOGGER.error(new StringBuilder()
						.append("\u5f02\u5e38\u4fe1\u606f\uff1a\u6587\u4ef6\u4e0d\u5b58\u5728\uff08\u9644\u4ef6\u4fe1\u606fId: ")
						.append(attachmentId).append("\uff09").toString());
				return sa;
			}

			// convert file data to input-stream object.
			try {
				// The stream is left open on the blob, so whoever receives the attachment owns it
				// and must close it.
				InputStream inputStream = new FileInputStream(file);
				sb.setContent(inputStream);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if (SAVE_TYPE_DB.equals(saveType)) {

			// 附件保存类型为数据库字段保存。
			String tableName = sa.getTableName();
			String columnName = sa.getColumnName();
			String fileContentId = sa.getFileContentId();
			// The table, column and content id from the info row are all needed to build the
			// content query. If any is blank, the attachment is returned without content.
			if (tableName == null || tableName.trim().length() == 0
					|| columnName == null || columnName.trim().length() == 0
					|| fileContentId == null || fileContentId.trim().length() == 0) {

				LOGGER.error(new StringBuilder()
									.append("\u6240\u67e5\u770b\u7684\u9644\u4ef6\u6ca1\u6709\u4e0a\u4f20\u5185\u5bb9\uff08\u9644\u4ef6\u4fe1\u606fId: ")
									.append(attachmentId).append("\uff09\uff0c")
									.append("\u8bf7\u68c0\u67e5\u9644\u4ef6\u8868\u540d\u3001\u9644\u4ef6\u5b57\u6bb5\u540d\u3001\u9644\u4ef6\u5185\u5bb9ID\u503c\u3002")
									.toString());
				return sa;
			}

			StringBuffer sbSql = new StringBuffer();
			// The column and table are taken from the attachment row and placed into the SQL text
			// itself; only the id is bound.
			sbSql.append("select ").append(columnName);
			sbSql.append(" from ").append(tableName);
			sbSql.append(" where id=?");
			String sql = sbSql.toString();

			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				conn = ExeBase.getConnection(dbIdentifier);
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, fileContentId);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					// The blob's ids are set only when the content row exists.
					sb.setId(fileContentId);
					sb.setObjectId(attachmentId);

					// The whole content is read into memory before it is wrapped in a stream.
					byte[] bytes = rs.getBytes(1);
					if (bytes != null) {
						InputStream inputStream = new ByteArrayInputStream(bytes);
						sb.setContent(inputStream);
					}
					else {
						LOGGER.warn(new StringBuilder()
											.append("Blob\u5b57\u6bb5\u6ca1\u6709\u5185\u5bb9\u3002")
											.append("SQL: ").append(sql)
											.append(" , \u4e3b\u952e\u503c: ").append(fileContentId).toString());
					}
				}
			}
			catch (InvalidIdentifierException e) {
				e.printStackTrace();
			}
			catch(SQLException e) {
				e.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				// The connection, statement and result set are released on every path, including
				// when no row was found.
				ExeBase.releaseDbResource(conn, pstmt, rs);
			}
		}
		else {
			LOGGER.error(new StringBuilder()
								.append("\u975e\u9884\u671f\u7684\u9644\u4ef6\u4fdd\u5b58\u7c7b\u578b\uff1a").append(saveType).toString());
		}

		return sa;
	}

	/**
	 * Update the information of attachment only [object_id],
	 * and add to LinkedHashMap object.
	 *
	 * @param  LinkedHashMap		mapSqlParameters		A mapping of executable SQL and parameters.
	 * @param  StorageAttachment[]	sas						The array object of StorageAttachment instance.
	 * @param  String				objectId				The Primary Key value of parent object.
	 * @see					AttachmentUtil
	 */
	public static void
		putUpdateObjectIdCondition(LinkedHashMap mapSqlParameters,
												StorageAttachment[] sas,
												String objectId) {

		if (mapSqlParameters == null) {
			LOGGER.error("LinkedHashMap mapSqlParameters\u5bf9\u8c61\u4e3anull (mapSqlParameters is null)");
			return;
		}

		if (sas == null) {
			LOGGER.debug("\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u6570\u7ec4\u4e3anull (attachment-info-object array is null)");
			return;
		}

		int len = sas.length;
		if (len == 0) {
			LOGGER.debug("\u6ca1\u6709\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61(no element)");
			return;
		}

		if (objectId == null) {
			LOGGER.error("\u53c2\u6570objectId\u4e3anull (objectId is null)");
			return;
		}

		objectId = objectId.trim();
		if (objectId.length() == 0) {
			LOGGER.error("\u53c2\u6570objectId\u4e3a\u7a7a (objectId is empty)");
			return;
		}

		// The map key is the SQL text and the value is a list of parameter lists. Repeated calls
		// append to the same list.
		List lstConditions =
				(List) mapSqlParameters.get(SQL_ATTACHMENT_UPDATET_OBJECT_ID);
		if (lstConditions == null) {
			lstConditions = new java.util.ArrayList(len);
		}

		for (int i = 0; i < len; i++) {

			StorageAttachment sa = sas[i];
			if (sa == null) {
				LOGGER.error("\u9644\u4ef6\u5bf9\u8c61\u4e3anull (attachment-object is null) index: " + i);
				continue;
			}

			String saId = sa.getId();
			if (saId == null) {
				LOGGER.error("\u9644\u4ef6Id\u4e3anull (attachment-id is null) index: " + i);
				continue;
			}

			saId = saId.trim();
			if (saId.length() == 0) {
				LOGGER.error("\u9644\u4ef6Id\u4e3a\u7a7a (attachment-id is empty) index: " + i);
				continue;
			}

			// object_id=? where id=?
			List lstParameters = new java.util.ArrayList(2);
			lstParameters.add(objectId);
			lstParameters.add(saId);
			lstConditions.add(lstParameters);
		}

		// The entry is put only when something was collected. Putting an existing key again keeps
		// its original position in the LinkedHashMap.
		if (!lstConditions.isEmpty()) {
			mapSqlParameters
				.put(SQL_ATTACHMENT_UPDATET_OBJECT_ID, lstConditions);
		}
	}


	/**
	 * Update the information of attachment - [object_id].
	 *
	 * @param  LinkedHashMap		mapSqlParameters					A mapping of executable SQL and parameters.
	 * @param  StorageAttachment[]	sas									The array object of StorageAttachment instance.
	 * @param  String				objectId							The Primary Key value of parent object.
	 * @see                         AttachmentUtil
	 * @see    StorageAttachment
	 */
	public static void
		putUpdateObjectId(LinkedHashMap mapSqlParameters,
								StorageAttachment[] sas,
								String objectId) {

		if (mapSqlParameters == null) {
			LOGGER.error("LinkedHashMap mapSqlParameters\u5bf9\u8c61\u4e3anull (mapSqlParameters is null)");
			return;
		}

		if (sas == null) {
			LOGGER.debug("\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61\u6570\u7ec4\u4e3anull (attachment-info-object array is null)");
			return;
		}

		int len = sas.length;
		if (len == 0) {
			LOGGER.debug("\u6ca1\u6709\u9644\u4ef6\u4fe1\u606f\u5bf9\u8c61(no element)");
			return;
		}

		if (objectId == null) {
			LOGGER.error("\u53c2\u6570objectId\u4e3anull (objectId is null)");
			return;
		}

		objectId = objectId.trim();
		if (objectId.length() == 0) {
			LOGGER.error("\u53c2\u6570objectId\u4e3a\u7a7a (objectId is empty)");
			return;
		}

		for (int i = 0; i < len; i++) {

			StorageAttachment sa = sas[i];
			if (sa == null) {
				LOGGER.error("\u9644\u4ef6\u5bf9\u8c61\u4e3anull(attachment-object is null) index: " + i);
				continue;
			}

			// object_id...
			sa.setObjectId(objectId);
		}
		// The whole array is stored under this fixed key, replacing any array put there earlier.
		// This happens even when every element was null.
		mapSqlParameters.put("TA_HORIZON_Info", sas);
	}

	/**
	 * Delete a batch of attachment objects by the Id array.
	 *
	 * @param  String[]	attachmentIds		The Primary Key value of attachment object list.
	 * @return boolean						Return the operation result of deleting attachment.
	 * @see         AttachmentUtil
	 */
	public static boolean
		deleteAttachment(String[] attachmentIds) {
		// context.
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return deleteAttachment(attachmentIds, dbIdentifier);
	}

	/**
	 * Delete a batch of attachment objects by the Id array.
	 *
	 * @param  String[]	attachmentIds		The Primary Key value of attachment object list.
	 * @param  String	dbIdentifier		The identifier of relative data source connection.
	 * @return boolean						Return the operation result of deleting attachment.
	 * @see         AttachmentUtil
	 */
	public static boolean
		deleteAttachment(String[] attachmentIds,
						 String dbIdentifier) {

		if (attachmentIds == null || attachmentIds.length == 0) {
			LOGGER.error("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u9644\u4ef6ID\u6570\u7ec4\u4e3anull\u6216\u7a7a\u3002");
			return false;
		}

		if (dbIdentifier == null || dbIdentifier.trim().length() == 0) {
			LOGGER.error("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6570\u636e\u5e93\u6807\u8bc6\u4e3anull\u6216\u7a7a\u3002");
			return false;
		}

		// The single condition list is reused for every lookup and cleared after each query.
		List lstConditions = new java.util.ArrayList(1);

		// 获得附件信息。
		int size = attachmentIds.length;
		StorageAttachment[] sas = new StorageAttachment[size];

		// Found attachments are packed from index 0. The tail of the array stays null and is
		// skipped below.
		int idx = 0;
		for (int i = 0; i < size; i++) {

			String id = attachmentIds[i];
			if (id == null || id.trim().length() <= 0) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(
							new StringBuilder()
									.append("\u6ca1\u6709\u9644\u4ef6ID\u503c\uff0c\u56e0\u6b64\u88ab\u5ffd\u7565\u3002\u7d22\u5f15\uff1a")
									.append(i).toString());
				}
				continue;
			}

			lstConditions.add(id);
			Object obj = Access.getSingleObject(
					SQL_ATTACHMENT_SELECT, lstConditions, StorageAttachment.class, dbIdentifier);
					lstConditions.clear();
			if (obj != null) {
				sas[idx] = (StorageAttachment) obj;
				idx++;
			}
			else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(
							new StringBuilder()
									.append("\u4e0d\u5b58\u5728\u5bf9\u5e94\u7684\u9644\u4ef6\u4fe1\u606f\u3002ID: ").append(id)
									.append(" , \u7d22\u5f15: ").append(i)
									.toString());
				}
			}
		}

		// Collect the delete statements and the files to delete.
		String sqlDeleteSB = null;
		LinkedHashMap mapSqlParameters = new LinkedHashMap(size);
		List lstDeleteFiles = new java.util.ArrayList(size);

		for (int i = 0; i < size; i++) {
			StorageAttachment sa = sas[i];
			if (sa == null) {
				continue;
			}

			// attachment...
			List lstDeleteSA = (List)
					mapSqlParameters.get(SQL_DELETE_STORAGE_ATTACHMENT);
			if (lstDeleteSA == null) {
				lstDeleteSA = new java.util.ArrayList(size);
				// All attachment deletes share one statement entry. Each id is stored as its own
				// one-element parameter list.
				mapSqlParameters.put(SQL_DELETE_STORAGE_ATTACHMENT,
											   lstDeleteSA);
			}

			// id...
			List lstDelConditionsSA = new ArrayList(1);
			lstDelConditionsSA.add(sa.getId());
			lstDeleteSA.add(lstDelConditionsSA);

			// blob data, file...
			String saveType = sa.getSaveType();
			if (SAVE_TYPE_FILE.equals(saveType)) {
				lstDeleteFiles.add(sa);
			}
			else if (SAVE_TYPE_DB.equals(saveType)) {
				String sbTableName = sa.getTableName();
				if (sbTableName != null && sbTableName.trim().length() != 0) {
					// delete from [table_name] where object_id=?
					sqlDeleteSB = new StringBuilder()
										.append("delete from ")
										.append(sbTableName)
										.append(" where object_id=?").toString();
					List lstDeleteSB = (List)
								mapSqlParameters.get(sqlDeleteSB);

					if (lstDeleteSB == null) {
						// The content rows are deleted by the attachment ids.
						mapSqlParameters.put(sqlDeleteSB, lstDeleteSA);
					}
				}
			}
			else {
				LOGGER.error(
						new StringBuilder()
								.append("\u672a\u77e5\u7684\u4fdd\u5b58\u7c7b\u578b\uff08")
								.append(saveType).append("\uff09")
								.append("Unknown save type, saveType: ")
								.append(saveType).toString());
			}
		}

		// update in batch for all delete statement.
		boolean isOk = Access.executeMultiUpdate(mapSqlParameters, dbIdentifier);

		if (isOk && !lstDeleteFiles.isEmpty()) {
			String slash = "/";
			String dot = new StringBuilder().append(DOT).toString();
			// for file...
			size = lstDeleteFiles.size();
			for (int i = 0; i < size; i++) {

				StorageAttachment sa = (StorageAttachment) lstDeleteFiles.get(i);

				String savePath = sa.getSavePath();
				String saveName = sa.getSaveName();
				String extention = sa.getExtention();
				// The path and name are joined with exactly one slash when the path ends in one.
				// For example, "/data/att/" and "/x1" give "/data/att/x1", and "/data/att" and
				// "x1" give "/data/att/x1".
				if (savePath.endsWith(slash)) {
					while (saveName.startsWith(slash)) {
						saveName = saveName.substring(1);
					}
				}
				else if (!saveName.startsWith(slash)) {
					saveName = new StringBuilder().append(slash).append(saveName).toString();
				}
				StringBuilder sb = new StringBuilder();
				sb.append(savePath);
				sb.append(saveName);
				if (extention != null && extention.trim().length() > 0) {
					sb.append(dot);
					sb.append(extention.trim());
				}
				String filePath = sb.toString();
				try {
					File deleteFile = new File(filePath);
					// Verify it existing.
					boolean isExists = deleteFile.exists();
					// Delete.
					if (isExists) {
						// Only regular files are deleted; directories are logged and left alone.
						isExists = deleteFile.isFile();
						if (isExists) {
							// The result of the delete is not checked, so a file that fails to
							// delete does not change the return value.
							deleteFile.delete();
						}
						else {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug(new StringBuilder()
									.append("\u6240\u5220\u9664\u7684\u4e0d\u662f\u6587\u4ef6\uff1a").append(filePath));
							}
						}
					}
					else {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(new StringBuilder()
								.append("\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a").append(filePath));
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					LOGGER.error(new StringBuilder()
									.append("\u5220\u9664\u6587\u4ef6\u5931\u8d25\uff1a").append(filePath).toString());
				}
			}
		}

		return isOk;
	}

	/**
	 * Delete all of attachment objects by the associated object - ID array.
	 * The delete statements are added to <code>mapSqlParameters</code>; the files are returned
	 * for the caller to delete.
	 *
	 * @param  LinkedHashMap	mapSqlParameters	The string object of SQL-expression and conditions.
	 * @param  String[]	objectIds			The Primary Key value of object list.
	 * @return File[]						The existing attachment files, or null if there are none.
	 * @see         StorageAttachment
	 */
	public static File[]
		deleteAttachmentByObjectId(LinkedHashMap mapSqlParameters, String[] objectIds) {
		// context.
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return deleteAttachmentByObjectId(mapSqlParameters, objectIds, dbIdentifier);
	}

	/**
	 * Delete all of attachment objects by the associated object - ID array.
	 * The delete statements are added to <code>mapSqlParameters</code>; the files are returned
	 * for the caller to delete.
	 *
	 * @param  LinkedHashMap	mapSqlParameters	The string object of SQL-expression and conditions.
	 * @param  String[]	objectIds			The Primary Key value of object list.
	 * @param  String	dbIdentifier		The identifier of relative data source connection.
	 * @return File[]						The existing attachment files, or null if there are none.
	 * @see         StorageAttachment
	 */
	public static File[]
		deleteAttachmentByObjectId(LinkedHashMap mapSqlParameters,
								   String[] objectIds,
								   String dbIdentifier) {

		// Unlike deleteAttachment, bad arguments here are thrown rather than returned as false.
		if (mapSqlParameters == null) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1amapSqlParameters\u4e3anull\u3002");
		}
		if (objectIds == null || objectIds.length == 0) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6570\u636e\u5bf9\u8c61ID\u6570\u7ec4\u4e3anull\u6216\u7a7a\u3002");
		}
		if (dbIdentifier == null || dbIdentifier.trim().length() == 0) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6570\u636e\u5e93\u6807\u8bc6\u4e3anull\u6216\u7a7a\u3002");
		}

		// temporarily put valid objectIds to a new String array.
		int idNumber = objectIds.length;
		List lstValidObjectIds = new java.util.ArrayList(idNumber);
		for (int i = 0; i < idNumber; i++) {
			if (objectIds[i] == null || objectIds[i].trim().length() <= 0) {
				continue;
			}
			lstValidObjectIds.add(objectIds[i]);
		}
		if (lstValidObjectIds.isEmpty()) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6570\u636e\u5bf9\u8c61ID\u6570\u7ec4\u4e2d\u4e0d\u5b58\u5728\u6709\u6548\u7684\u503c\u3002");
		}
		String[] dataIds;
		// The caller's array is used as is when every id is valid. Otherwise a packed copy of the
		// non-blank ids is made.
		if (idNumber == lstValidObjectIds.size()) {
			dataIds = objectIds;
		}
		else {
			dataIds = new String[lstValidObjectIds.size()];
			lstValidObjectIds.toArray(dataIds);
		}

		// 附件文件列表
		List lstFile = new java.util.ArrayList();

		// select * from TA_HORIZON_Info where object_id=?
		String sqlQuery = new StringBuilder()
								.append("select * ")
								.append("from TA_HORIZON_Info where object_id=?").toString();
		List lstConditions = new java.util.ArrayList(1);

		int len = dataIds.length;
		for (int i = 0; i < len; i++) {

			lstConditions.add(dataIds[i]);
			// One query is run per object id, reusing the cleared condition list.
			List lstSas = Access.getMultiObject(sqlQuery, lstConditions, StorageAttachment.class, dbIdentifier);
			lstConditions.clear();
			if (lstSas == null || lstSas.isEmpty()) {
				continue;
			}

			int leng = lstSas.size();
			for (int j = 0; j < leng; j++) {

				StorageAttachment sa = (StorageAttachment) lstSas.get(j);
				String saId = sa.getId();
				if (saId == null) {
					LOGGER.error(new StringBuilder()
									.append("\u9644\u4ef6\u4fe1\u606fID\u4e3anull, \u6570\u636e\u5bf9\u8c61ID\uff1a")
									.append(dataIds[i]).toString());
					continue;
				}

				// attachment...
				List lstDeleteSA = new java.util.ArrayList(1);
				lstDeleteSA.add(saId);

				// delete from TA_HORIZON_Info where id=?
				List lstConditionForDeleteSA = (List)
								mapSqlParameters.get(SQL_DELETE_STORAGE_ATTACHMENT);
				// Entries are appended to whatever the caller's map already holds under this SQL.
				// Nothing is executed here; the caller runs the map.
				if (lstConditionForDeleteSA == null) {
					lstConditionForDeleteSA = new java.util.ArrayList();
					mapSqlParameters.put(SQL_DELETE_STORAGE_ATTACHMENT,
												   lstConditionForDeleteSA);
				}
				lstConditionForDeleteSA.add(lstDeleteSA);

				String saveType	= sa.getSaveType();
				if (SAVE_TYPE_DB.equals(saveType)) {
					String tableName	= sa.getTableName();
					String id			= sa.getFileContentId();
					putDeleteSAContentCondition(mapSqlParameters, tableName, id);
				}
				else if (SAVE_TYPE_FILE.equals(saveType)) {
					putDeleteFile(sa, lstFile);
				}
				else {
					// For an unknown save type, a content row is deleted when the table and
					// content id are present. Otherwise the file is deleted when the path and name
					// are present; only if neither applies is it logged.
					String tableName	= sa.getTableName();
					String id			= sa.getFileContentId();
					if (tableName != null && tableName.trim().length() > 0
							&& id != null && id.trim().length() > 0) {
						putDeleteSAContentCondition(mapSqlParameters, tableName, id);
					}
					else {
						String dirPath 		= sa.getSavePath();
						String saveName 	= sa.getSaveName();
						if (dirPath != null && dirPath.trim().length() > 0
								&& saveName != null && saveName.trim().length() > 0) {
							putDeleteFile(sa, lstFile);
						}
						else {
							LOGGER.error(new StringBuilder()
										.append("\u672a\u77e5\u7684\u4fdd\u5b58\u7c7b\u578b\uff1a").append(saveType)
										.append(" , \u9644\u4ef6ID\uff1a").append(saId).toString());
						}
					}
				}
			}
		}

		// Returns null, not an empty array, when there are no files to delete.
		if (lstFile.isEmpty()) {
			return null;
		}
		File[] files = new File[lstFile.size()];
		lstFile.toArray(files);
		return files;
	}

	private static void
		putDeleteSAContentCondition(Map mapSqlParameters, String tableName, String id) {

		// The table name is lowercased in the key, so differently cased names share one statement
		// entry.
		String sqlDeleteSaContent = new StringBuilder()
								.append("delete from ")
								.append(tableName.toLowerCase()).append(" where id=?").toString();
		List lstConditionForDeleteContent = (List)
						mapSqlParameters.get(sqlDeleteSaContent);
		if (lstConditionForDeleteContent == null) {
			lstConditionForDeleteContent = new java.util.ArrayList();
			mapSqlParameters.put(sqlDeleteSaContent,
										   lstConditionForDeleteContent);
		}
		List lst = new java.util.ArrayList(1);
		lst.add(id);
		lstConditionForDeleteContent.add(lst);
	}

	private static void
		putDeleteFile(StorageAttachment sa, List lstFile) {

		String dirPath 		= sa.getSavePath();
		String saveName 	= sa.getSaveName();
		
		String extension = sa.getExtention();
		StringBuffer sbFileName = new StringBuffer(saveName);
		if (extension != null && extension.trim().length() > 0)
		{
			sbFileName.append(DOT).append(extension);
		}
		String fileName = sbFileName.toString();

		File file = new File(dirPath, fileName);
		// Only files that exist are returned. A missing one is logged with its absolute path.
		if (file.exists()) {
			lstFile.add(file);
		}
		else {
			LOGGER.error(new StringBuilder()
						.append("\u4e0d\u5b58\u5728\u7684\u9644\u4ef6\u6587\u4ef6\uff1a").append(file.getAbsolutePath())
						.append(" , \u9644\u4ef6ID\uff1a").append(sa.getId()).toString());
		}
	}

	/**
	 * Clone a group of attachment to new attachment (on the tenant's datasource)
	 * by source attachment's object-ID array.
	 *
	 * @param  String[]				objectIds			The object-ID array of source attachments.
	 * @param  String[]				newObjectIds		The object-ID array of new attachments.
	 * @param  boolean				isRenewSaveTime		If renew the operation time.
	 * @return boolean						Return execution result.
	 * @exception        HorizonException
	 * @see    #cloneAttachments(Map, Map, boolean)
	 * @see				AttachmentUtil#cloneAttachments(String[], String[], boolean, String)
	 */
	public static boolean
		cloneAttachments(String[] objectIds, String[] newObjectIds, boolean isRenewSaveTime) {
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return cloneAttachments(objectIds, newObjectIds, isRenewSaveTime, dbIdentifier);
	}

	/**
	 * Clone a group of attachment to new attachment by source attachment's object-ID array.
	 *
	 * @param  String[]				objectIds			The object-ID array of source attachments.
	 * @param  String[]				newObjectIds		The object-ID array of new attachments.
	 * @param  boolean				isRenewSaveTime		If renew the operation time.
	 * @param  String				dbIdentifier		The identifier of relative data source connection.
	 * @return boolean						Return execution result.
	 * @exception        HorizonException
	 * @see    #cloneAttachments(Map, Map, boolean, String)
	 * @see    #cloneAttachments(String[], String[], boolean)
	 */
	public static boolean
		cloneAttachments(String[] objectIds,
						 String[] newObjectIds,
						 boolean isRenewSaveTime,
						 String dbIdentifier) {

		// Only the arrays are checked here. The identifier goes straight to AttachmentClone, first
		// in its argument order.
		if (objectIds == null || objectIds.length == 0) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u6e90\u9644\u4ef6\u7684\u6570\u636e\u5bf9\u8c61ID\u6570\u7ec4\u4e3anull\u6216\u7a7a\u3002");
		}
		if (newObjectIds == null || newObjectIds.length == 0) {
			throw new HorizonException("\u975e\u6cd5\u7684\u53c2\u6570\uff1a\u65b0\u9644\u4ef6\u7684\u6570\u636e\u5bf9\u8c61ID\u6570\u7ec4\u4e3anull\u6216\u7a7a\u3002");
		}

		AttachmentClone ac = new AttachmentClone();
		return ac.cloneAttachments(dbIdentifier, objectIds, newObjectIds, isRenewSaveTime);
	}

	/**
	 * Clone a group of attachment to new attachment by source attachment's object-ID array.
	 *
	 * Format: <br />
	 * <li> mapObjectIdAndAttachmentIds - key: object-Id, value: attachment-Id array.
	 * <li> mapNewObjectIdAndAttachmentIds - key: new object-Id, value: new attachment-Id array.
	 *
	 * @param  Map					mapObjectIdAndAttachmentIds			The object-ID array of source attachments.
	 * @param  Map					mapNewObjectIdAndAttachmentIds		The object-ID array of new attachments.
	 * @param  boolean				isRenewSaveTime						If renew the operation time.
	 * @return boolean							Return execution result.
	 * @exception					HorizonException
	 * @see        				AttachmentUtil#cloneAttachments(String[], String[], boolean)
	 */
	public static boolean
		cloneAttachments(Map mapObjectIdAndAttachmentIds,
						 Map mapNewObjectIdAndAttachmentIds,
						 boolean isRenewSaveTime) {
		String dbIdentifier = getTenantOrDefaultIdentifier();
		return cloneAttachments(
						mapObjectIdAndAttachmentIds,
						mapNewObjectIdAndAttachmentIds,
						isRenewSaveTime,
						dbIdentifier);
	}

	/**
	 * Clone a group of attachment to new attachment by source attachment's object-ID array.
	 *
	 * Format: <br />
	 * <li> mapObjectIdAndAttachmentIds - key: object-Id, value: attachment-Id array.
	 * <li> mapNewObjectIdAndAttachmentIds - key: new object-Id, value: new attachment-Id array.
	 *
	 * @param  Map					mapObjectIdAndAttachmentIds			The object-ID array of source attachments.
	 * @param  Map					mapNewObjectIdAndAttachmentIds		The object-ID array of new attachments.
	 * @param  boolean				isRenewSaveTime						If renew the operation time.
	 * @param  String				dbIdentifier						The identifier of relative data source connection.
	 * @return boolean							Return execution result.
	 * @exception					HorizonException
	 * @see        				AttachmentUtil#cloneAttachments(String[], String[], boolean)
	 */
	public static boolean
		cloneAttachments(Map mapObjectIdAndAttachmentIds,
						 Map mapNewObjectIdAndAttachmentIds,
						 boolean isRenewSaveTime,
						 String dbIdentifier) {
		// Neither map nor the identifier is checked before delegating.
		AttachmentClone ac = new AttachmentClone();

		return ac.cloneAttachments(
				dbIdentifier,
				mapObjectIdAndAttachmentIds,
				mapNewObjectIdAndAttachmentIds,
				isRenewSaveTime);
	}
}
