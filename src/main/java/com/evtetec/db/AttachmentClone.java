/*
 * Copies the attachment records of source data objects onto target data objects, duplicating each
 * attachment's content either as a database blob row or as a file on disk. Two public
 * cloneAttachments overloads drive the work: one pairs object IDs by array index and loads every
 * attachment of each object; the other pairs map keys by iteration order and loads attachments by
 * ID, using new IDs the caller supplies. Both validate their input with the matching
 * checkDataObjectIds, then pass each attachment to cloneAttachment, which chooses the blob or file
 * path by save type and records what it created in lists and a map the caller owns. All inserts
 * and save-type updates go out in one saveAttachmentInfo call, and on any failure
 * deleteClonedFileAndAttachmentInfo removes the copied files and blob rows. The dbIdentifier and
 * dateFormat fields are set by each public call and read by the helpers, so calls on one instance
 * must not overlap.
 */
package com.evtetec.db;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.exception.HorizonException;
import com.evtetec.file.FileNameGenerator;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.StorageBlob;
import com.evtetec.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 附件信息复制类。
 * 
 *
 */
class AttachmentClone {
	
	private static Logger LOGGER = Logger.getLogger(AttachmentClone.class);
	
	/**
	 * Set at the start of each public cloneAttachments call; every query, blob and update helper
	 * reads it, so no helper may run before it is assigned.
	 */
	private String dbIdentifier;
	
	/**
	 * Created lazily on the first file clone and kept for the life of the instance; it stays null
	 * when the configured class cannot be loaded, and then a timestamp name is used instead.
	 */
	private FileNameGenerator fileNameGen;
	
	/**
	 * Assigned only when isRenewSaveTime is true, and the clone helpers format with it only under
	 * that same flag, so it is non-null whenever it is read.
	 */
	private DateFormat dateFormat;
	
	/**
	 * 克隆附件信息及内容。<br/>
	 * 新附件的ID是随机生成的；<br/>
	 * 只有旧附件具有相应附件内容时或则是存在附件物理文件时，才会被复制。<br/>
	 * objectIds与newObjectIds中的元素应以顺序方式对应。
	 * 
	 * @param dbIdentifier 数据库连接ID
	 * @param objectIds 旧数据对象ID
	 * @param newObjectIds 新数据对象ID
	 * @param isRenewSaveTime 新的附件保存时间是否使用当前时刻
	 * @return 是否成功
	 */
	public boolean cloneAttachments(String dbIdentifier, String[] objectIds, String[] newObjectIds, boolean isRenewSaveTime) {
		// 数据对象ID有效性判断。
		if( dbIdentifier == null || dbIdentifier.trim().length() == 0 )
			throw new HorizonException("非法的参数：dbIdentifier为null或空 (Invalid parameter: dbIdentifier is null or empty)");
		// checkDataObjectIds throws HorizonException on null arrays, unequal lengths or unequal
		// counts of non-blank IDs, rather than returning false.
		boolean isValidParameter = checkDataObjectIds(objectIds, newObjectIds);
		if( !isValidParameter )
			return false;
		
		// Stored before any helper runs, because getAttachmentsByObjectId, the blob copy and
		// saveAttachmentInfo all read this field.
		this.dbIdentifier = dbIdentifier;
		
		// The pattern runs from year down to milliseconds, and the same instance stamps every
		// renewed save time in this call.
		if( isRenewSaveTime ) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		}
		
		int len = objectIds.length;
		// New records wait here and reach the database only in saveAttachmentInfo, while blobs and
		// files are written at once, which is why those are tracked for cleanup.
		List lstClonedAttachments = new ArrayList(len);
		// key:附件内容ID ； value:附件内容表名称
		Map mapClonedBlobInfo = new LinkedHashMap(len);
		
		// Each copied file is added here so that it can be deleted if a later step fails.
		List lstClonedFiles = new ArrayList(len);
		// Holds one [saveType, oldId] row for each old attachment whose save type was inferred;
		// these rows become the parameters of the save_type update.
		List lstNeedUpdateSaveTypeAttachments = new ArrayList(len);
		
		// Stays false until a success path sets it; the finally block reads it, so even the early
		// return false below triggers deletion of copied files and blobs.
		boolean isOk = false;
		try {
			StorageAttachment sa = null;
			
			// Index i pairs objectIds[i] with newObjectIds[i], and a blank on either side skips
			// the pair. Example: {"a", null} against {null, "y"} passes validation with one valid
			// ID on each side, yet both pairs are skipped here and nothing is cloned.
			for( int i = 0; i < len; i++ ) {
				String objectId = objectIds[i];
				String newObjectId = newObjectIds[i];
				
				if( objectId == null || objectId.trim().length() == 0 ) {
					LOGGER.warn("(被忽略的)源数据对象ID为null或空。下标索引：" + i);
					continue;
				}
				if( newObjectId == null || newObjectId.trim().length() == 0 ) {
					LOGGER.warn("(被忽略的)新数据对象ID为null或空。下标索引：" + i);
					continue;
				}
				// The trimmed values are used both for the query and as the stored object_id of
				// the clones.
				objectId = objectId.trim();
				newObjectId = newObjectId.trim();
				// 当数据对象ID相同时，仍然接受，但给出警告信息。
				if( objectId.equals(newObjectId) ) {
					LOGGER.warn("源数据对象ID与新数据对象ID相同(" + objectId + ")。下标索引：" + i );
				}
				
				// Returns every attachment row of the source object, ordered by field_name,
				// save_time and order_no.
				List lstStorageAttachments = getAttachmentsByObjectId(objectId);
				if( lstStorageAttachments == null || lstStorageAttachments.isEmpty() ) {
					LOGGER.warn("(被忽略的)没有对应附件信息。数据对象Id：" + objectId + " ,下标索引：" + i);
					continue;
				}
				
				int leng = lstStorageAttachments.size();
				for( int j = 0; j < leng; j++ ) {
					sa = (StorageAttachment)lstStorageAttachments.get(j);
					if( sa == null )
						continue;
					
					// Each clone gets a fresh ID from Access.getUUID; in the blob path the same ID
					// also becomes the owner of the copied blob row.
					String newSaId = Access.getUUID();
					StorageAttachment newSa = cloneAttachment(sa, newObjectId, newSaId, isRenewSaveTime, mapClonedBlobInfo, lstClonedFiles, lstNeedUpdateSaveTypeAttachments);
					
					// One failed attachment aborts the whole call; the return passes through
					// finally, which deletes the files and blobs already copied for earlier
					// attachments.
					if( newSa == null ) {
						return false;
					}
					lstClonedAttachments.add(newSa);
				}
			}
			
			sa = null;
			len = lstClonedAttachments.size();
			// Finding no attachment at all still counts as success; isOk is set before returning
			// so finally skips the cleanup.
			if( len == 0 ) {
				StringBuffer sbId = new StringBuffer();
				int idnum = objectIds.length;
				for( int i = 0; i < idnum; i++ ) {
					if( sbId.length() > 0 ) {
						sbId.append(" , ");
					}
					sbId.append(objectIds[i]);
				}
				
				LOGGER.warn("没有对应附件信息，但仍然认为是成功的执行了附件克隆操作。数据对象Id：" + sbId.toString());
				isOk = true;
				return true;
			}
			
			// A single batch carries all inserts plus the save-type updates; a false result leaves
			// isOk false and triggers the cleanup.
			isOk = saveAttachmentInfo(lstClonedAttachments, lstNeedUpdateSaveTypeAttachments);
		} catch( Exception ex ) {
			// Exception类型及其子类异常应由此处的catch捕获。
			ex.printStackTrace();
			isOk = false;
		} finally {
			if( !isOk ) {
				boolean isDeleted = deleteClonedFileAndAttachmentInfo(lstClonedFiles, mapClonedBlobInfo);
				if( !isDeleted ) {
					LOGGER.error("在克隆附件失败的情况下，删除已克隆附件信息时也失败了。");
				}
			}
		}
		
		return isOk;
	}
	
	/**
	 * Builds a map from SQL text to a list of parameter rows and passes it to
	 * Access.executeMultiUpdate; the LinkedHashMap keeps the insert statement ahead of the update
	 * in iteration order.
	 */
	private boolean saveAttachmentInfo(List lstClonedAttachments, List lstNeedUpdateSaveTypeAttachments) {
		LinkedHashMap m = new LinkedHashMap(2);
		
		// The 18 placeholders match the 18 values from getInsertSqlParameters in the same column
		// order, so adding a column means changing both places.
		String SQL_INSERT_STORAGE_ATTACHMENT =
					"insert into TA_HORIZON_Info(" +
							"id, file_name, save_name, extention, file_size, order_no, object_id, " +
							"active, save_type, save_time, save_path, view_file_name, comments, " +
							"user_id, table_name, column_name, file_content_id, field_name" +
					") values (" +
					"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
					")";
		
		StorageAttachment sa = null;
		int len = lstClonedAttachments.size();
		List lstAttachmentInfos = new ArrayList(len);
		for( int i = 0; i < len; i++ ) {
			sa = (StorageAttachment)lstClonedAttachments.get(i);
			
			List lst = getInsertSqlParameters(sa);
			lstAttachmentInfos.add(lst);
		}
		m.put(SQL_INSERT_STORAGE_ATTACHMENT, lstAttachmentInfos);
		
		len = lstNeedUpdateSaveTypeAttachments.size();
		// The update is added only when some save type was inferred; each row is [saveType, id],
		// which matches the placeholder order save_type then id.
		if( len > 0) {
			String sql = "update TA_HORIZON_Info set save_type=? where id=?";
			m.put(sql, lstNeedUpdateSaveTypeAttachments);
		}
		
		return Access.executeMultiUpdate(m, this.dbIdentifier);
	}
	
	/**
	 * Deletes the copied files first, then the blob rows. A file that fails to delete is printed
	 * and skipped; the method returns false only when building or running the blob deletion
	 * throws, while a false result from executeMultiUpdate is only logged.
	 */
	private boolean deleteClonedFileAndAttachmentInfo(List lstClonedFiles, Map mapClonedBlobInfo) {
		if( !lstClonedFiles.isEmpty() ) {
			int len = lstClonedFiles.size();
			for( int i = 0; i < len; i++ ) {
				File f = (File)lstClonedFiles.get(i);
				try {
					if( f.exists() )
						f.delete();
				} catch( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
		
		// No blob was written, so there is nothing to delete in the database.
		if( mapClonedBlobInfo.isEmpty() )
			return true;
		
		try {
			int len = mapClonedBlobInfo.size();
			StringBuffer sbIds = new StringBuffer();
			// key:删除语句 ； value:删除条件列表
			LinkedHashMap m = new LinkedHashMap(len);
			// tmpMap caches one delete statement per lower-cased table name, so IDs from the same
			// table share one SQL key in m. Example: {b1→"T_A", b2→"t_a", b3→"T_B"} yields "delete
			// from t_a where id=?" with [[b1],[b2]] and "delete from t_b where id=?" with [[b3]].
			Map tmpMap = new HashMap(len);
			
			List lstConditions;
			Iterator it = mapClonedBlobInfo.keySet().iterator();
			while( it.hasNext() ) {
				String id = (String)it.next();
				String tableName = (String)mapClonedBlobInfo.get(id);
				// Lower-casing merges table names that differ only in case into one statement.
				tableName = tableName.toLowerCase();
				
				if( tmpMap.containsKey(tableName) ) {
					String sql = (String)tmpMap.get(tableName);
					lstConditions = (List)m.get(sql);
				} else {
					String sql = "delete from " + tableName + " where id=?";
					tmpMap.put(tableName, sql);
					lstConditions = new ArrayList(len);
					m.put(sql, lstConditions);
				}
				
				// Each parameter row is a one-element list for the single id placeholder.
				List lst = new ArrayList(1);
				lst.add(id);
				
				lstConditions.add(lst);
				
				sbIds.append("[tableName: ").append(tableName).append("; id: ").append(id).append("]");
			}
			
			boolean isDeleted = Access.executeMultiUpdate(m, this.dbIdentifier);
			if( !isDeleted ) {
				LOGGER.error("在复制附件失败的情况下，删除已复制的附件内容失败。tableName & ID: " + sbIds.toString());
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * The order of the values must follow the column list of the insert statement in
	 * saveAttachmentInfo.
	 */
	private List getInsertSqlParameters(StorageAttachment sa) {
		List lst = new ArrayList(18);
		
		lst.add(sa.getId());
		lst.add(sa.getFileName());
		lst.add(sa.getSaveName());
		lst.add(sa.getExtention());
		lst.add(sa.getFileSize());
		lst.add(sa.getOrderNo());
		lst.add(sa.getObjectId());
		lst.add(sa.getActive());
		lst.add(sa.getSaveType());
		lst.add(sa.getSaveTime());
		lst.add(sa.getSavePath());
		lst.add(sa.getViewFileName());
		lst.add(sa.getComments());
		lst.add(sa.getUserId());
		lst.add(sa.getTableName());
		lst.add(sa.getColumnName());
		lst.add(sa.getFileContentId());
		lst.add(sa.getFieldName());
		
		return lst;
	}
	
	/**
	 * Dispatches on the old record's save type: "1" copies a blob, "0" copies a file, and any
	 * other value is inferred from the record's fields. Returns the new record with its object ID
	 * set, or null when the copy fails.
	 */
	private StorageAttachment cloneAttachment(StorageAttachment sa,
																String newObjectId,
																String newSaId,
																boolean isRenewSaveTime,
																Map mapClonedBlobInfo,
																List lstClonedFiles,
																List lstNeedUpdateSaveTypeAttachments) {
		boolean isOk = false;
		StorageAttachment newSa = new StorageAttachment();
		// The ID is set before dispatch because the blob path uses it as the owner of the new blob
		// row, and copyStorageAttachmentProperties does not overwrite it.
		newSa.setId(newSaId);
		
		String saId = sa.getId();
		String saveType = sa.getSaveType();
		if( "1".equals(saveType) ) { // 数据库存储
			isOk = cloneAttachmentInfoAndBlob(sa, isRenewSaveTime, newSa, mapClonedBlobInfo);
		} else if( "0".equals(saveType) ) { // 文件存储
			isOk = cloneAttachmentInfoAndFile(sa, isRenewSaveTime, newSa, lstClonedFiles);
		} else {
			/*
			 * 附件信息中没有有效的save_type值时，
			 * 根据file_content_id、save_name两个字段判断保存类型，
			 * 并记录下需要更新保存类型的旧附件信息。
			 */
			String sbId = sa.getFileContentId();
			String saveName = sa.getSaveName();
			// A non-blank file_content_id wins over save_name, so a record holding both is treated
			// as blob-stored. The inferred type is written onto sa so that the clone inherits it,
			// and the old row is queued for the same update.
			if( sbId != null && sbId.trim().length() > 0 ) {
				sa.setSaveType("1");
				List lst = new ArrayList(2);
				lst.add(sa.getSaveType());
				lst.add(sa.getId());
				lstNeedUpdateSaveTypeAttachments.add(lst);
				isOk = cloneAttachmentInfoAndBlob(sa, isRenewSaveTime, newSa, mapClonedBlobInfo);
			} else if( saveName != null && saveName.trim().length() > 0 ) {
				sa.setSaveType("0");
				List lst = new ArrayList(2);
				lst.add(sa.getSaveType());
				lst.add(sa.getId());
				lstNeedUpdateSaveTypeAttachments.add(lst);
				isOk = cloneAttachmentInfoAndFile(sa, isRenewSaveTime, newSa, lstClonedFiles);
			} else {
				// With neither field set, isOk stays false and null is returned, which aborts the
				// whole clone.
				LOGGER.error("未知的保存类型（" + saveType + "）Unknown save type, attachmentId: " + saId + " , saveType: " + saveType);
			}
		}
		
		if( isOk ) {
			// Set after the copy, because copyStorageAttachmentProperties copies the old object ID
			// onto the new record.
			newSa.setObjectId(newObjectId);
			return newSa;
		}
		
		return null;
	}
	
	/**
	 * 将旧附件内容复制为新附件内容，并将旧附件信息复制到新附件信息中。
	 * @param sa 准备好的旧附件信息
	 * @param isNewSaveTime 是否使用现在的时间
	 * @param newSa 准备好的新附件信息
	 * @param mapClonedBlobInfo 记录已复制的附件内容ID及附件内容表名称
	 * @return 是否成功
	 */
	private boolean cloneAttachmentInfoAndBlob(StorageAttachment sa, boolean isNewSaveTime, StorageAttachment newSa, Map mapClonedBlobInfo ) {
		boolean isOk = false;
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// One connection per attachment, released in finally on every path, the early return
			// below included.
			conn = ExeBase.getConnection(this.dbIdentifier);
			XlobProcessor xlobProcessor = ExeBase.getLobProcessorClass(this.dbIdentifier);
			
			String tableName = sa.getTableName();
			String columnName = sa.getColumnName();
			String fileContentId = sa.getFileContentId();
			// 判断附件表、附件字段名、附件内容值是否有效
			if( tableName == null || tableName.trim().length() == 0 ||
				columnName == null || columnName.trim().length() == 0 ||
				fileContentId == null || fileContentId.trim().length() == 0 ) {
				// A record lacking table, column or content ID fails before any query is run.
				LOGGER.error(
						"所查看的附件没有上传内容（附件信息Id: " + sa.getId() +
						"），请检查附件表名、附件字段名、附件内容ID值。"
						);
				// 直接返回失败的情况。
				return false;
			}
			
			// Table and column names are spliced into the SQL text from the record; only the
			// content ID is bound as a parameter.
			StringBuffer sbSql = new StringBuffer();
			sbSql.append("select ")
				.append(columnName);
			sbSql.append(" from ")
				.append(tableName);
			sbSql.append(" where id=?");
			
			String sql = sbSql.toString();
			List lstConditions = new ArrayList(1);
			lstConditions.add(fileContentId);
			
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, fileContentId);
			
			rs = pstmt.executeQuery();
			
			// Only the first matching row is read; no row means the attachment fails.
			if( rs.next() ) {
				Blob blob = rs.getBlob(1);
				InputStream inputStream = blob.getBinaryStream();
				
				// The whole content is read into memory and wrapped in a new stream for
				// saveUpdateBlob, so memory use grows with the size of one attachment.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				StreamUtil.exchangeStream(inputStream, baos);
				
				byte[] bytes = baos.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				
				String newSaId = newSa.getId();
				StorageBlob sb = new StorageBlob();
				// The new blob starts with a null ID and is owned by the new attachment's ID;
				// after saveUpdateBlob the code reads the ID back from sb and uses it as the new
				// file_content_id.
				sb.setId(null);
				sb.setObjectId(newSaId);
				sb.setColumnName(columnName);
				sb.setTableName(tableName);
				sb.setContent(bais);
				
				xlobProcessor.saveUpdateBlob(conn, sb);
				
				bytes = null;
				bais = null;
				
				// 用StorageAttachment的属性复制方法。
				copyStorageAttachmentProperties(sa, newSa);
				
				String sbId = sb.getId();
				newSa.setFileContentId(sbId);
				
				// Recorded right after the save so that a later failure can delete this blob row
				// from its table.
				mapClonedBlobInfo.put(sbId, tableName);
				
				if( isNewSaveTime ) {
					// Runs after the property copy, so it replaces the save time copied from the
					// old record.
					newSa.setSaveTime(dateFormat.format(new Date()));
				}
				
				isOk = true;
			} else {
				isOk = false;
				// 没有找到对应附件内容
				LOGGER.warn("不存在附件内容。" +
						"附件信息ID：" + sa.getId() + " ," +
						"附件内容表：" + tableName + " ," +
						"附件内容ID：" + fileContentId);
			}
		} catch( InvalidIdentifierException ex ) {
			ex.printStackTrace();
			isOk = false;
		} catch( ClassNotFoundException ex ) {
			ex.printStackTrace();
			isOk = false;
		} catch( InstantiationException ex ) {
			ex.printStackTrace();
			isOk = false;
		} catch( IllegalAccessException ex ) {
			ex.printStackTrace();
			isOk = false;
		} catch( SQLException ex ) {
			ex.printStackTrace();
			isOk = false;
		} catch( Exception ex ) {
			ex.printStackTrace();
			isOk = false;
		} finally {
			ExeBase.releaseDbResource(conn, pstmt, rs);
		}
		
		return isOk;
	}
	
	/**
	 * 将旧附件物理文件复制到新附件物理文件内，并将旧附件信息复制到新附件信息中。
	 * @param sa 准备好的旧附件信息
	 * @param isNewSaveTime 是否使用现在的时间
	 * @param newSa 准备好的新附件信息
	 * @param lstClonedFiles 记录已复制的附件文件
	 * @return 是否成功
	 */
	private boolean cloneAttachmentInfoAndFile(StorageAttachment sa, boolean isNewSaveTime, StorageAttachment newSa, List lstClonedFiles) {
		// Rebuilds the source path from save_path, save_name and extension, copies the file into
		// the same directory under a new name, and fills newSa only when the copy succeeds.
		final String slash = "/";
		final String dot = ".";
		
		String savePath = sa.getSavePath();
		String saveName = sa.getSaveName();
		String extension = sa.getExtention();
		
		// Leaves exactly one slash between directory and name: savePath "/data/" with saveName
		// "//a" gives "a"; savePath "/data" with saveName "a" gives "/a".
		if( savePath.endsWith(slash) ) {
			while( saveName.startsWith(slash) ) {
				saveName = saveName.substring(1);
			}
		} else {
			if( !saveName.startsWith(slash) ) {
				saveName = slash + saveName;
			}
		}
		
		StringBuffer sbFileName = new StringBuffer(saveName);
		// A non-blank extension is appended with a dot, so saveName "a" with extension "pdf" gives
		// "a.pdf".
		if( extension != null && extension.trim().length() > 0 ) {
			sbFileName.append(dot).append(extension);
		}
		String fileName = sbFileName.toString();
		
		File file = new File(savePath, fileName);
		
		// A missing source file fails this attachment and so aborts the whole clone.
		if( !file.exists() ) {
			LOGGER.error("不存在的源附件文件，复制附件文件失败。附件ID：" + sa.getId());
			return false;
		}
		
		// 生成新的附件文件名称及全路径名称。
		if( fileNameGen == null ) {
			// Tried again on each file clone while the field stays null.
			newFileNameGenerator();
		}
		String newFileName;
		if( fileNameGen != null ) {
			newFileName = fileNameGen.generateFileName("hz");
		} else {
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// The fallback name is "hz" followed by 17 digits of time down to milliseconds; if
			// that file already exists, copyFile returns false and the attachment fails.
			newFileName = "hz" + df.format(new Date());
		}
		StringBuffer sbNewFileName = new StringBuffer();
		sbNewFileName.append(newFileName);
		if( extension != null && extension.trim().length() > 0 ) {
			sbNewFileName.append(dot).append(extension);
		}
		String newFilePath = sbNewFileName.toString();
		// The new file sits in the same savePath directory as the source.
		File newFile = new File(savePath, newFilePath);
		
		// 复制附件文件。
		boolean isOk = copyFile(file, newFile);
		
		if( isOk ) {
			copyStorageAttachmentProperties(sa, newSa);
			// save_name is stored without the extension, matching how the source path was rebuilt
			// from save_name plus extension.
			newSa.setSaveName(newFileName);
			
			// Added only after a successful copy, so the cleanup list holds only files this call
			// completed.
			lstClonedFiles.add(newFile);
			
			if( isNewSaveTime ) {
				newSa.setSaveTime(dateFormat.format(new Date()));
			}
		}
		
		return isOk;
	}
	
	/**
	 * Reads the generator class name from the upload configuration and instantiates it through its
	 * no-argument constructor; every exception is printed only and leaves the field null.
	 */
	private void newFileNameGenerator() {
		if( fileNameGen == null ) {
			try {
				String strFileNameGenerator =  ConfigurationInfoFactory.getConfigurationInfo().getUploadFileInfo().getFileNameGenerator();
				fileNameGen = (FileNameGenerator)Class.forName(strFileNameGenerator).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies every listed field except the ID; callers then overwrite objectId, and fileContentId
	 * or saveName, to point at the new copy.
	 */
	private void copyStorageAttachmentProperties(StorageAttachment sa, StorageAttachment newSa) {
		newSa.setActive(sa.getActive());
		newSa.setColumnName(sa.getColumnName());
		newSa.setContentSaveType(sa.getContentSaveType());
		newSa.setExtention(sa.getExtention());
		newSa.setFieldName(sa.getFieldName());
		newSa.setComments(sa.getComments());
		newSa.setFileContentId(sa.getFileContentId());
		newSa.setFileName(sa.getFileName());
		newSa.setFileSize(sa.getFileSize());
		newSa.setIsHoldContent(sa.isHoldContent());
		newSa.setObjectId(sa.getObjectId());
		newSa.setOrderNo(sa.getOrderNo());
		newSa.setSaveName(sa.getSaveName());
		newSa.setSavePath(sa.getSavePath());
		newSa.setSaveTime(sa.getSaveTime());
		newSa.setSaveType(sa.getSaveType());
		newSa.setTableName(sa.getTableName());
		newSa.setUploadType(sa.getUploadType());
		newSa.setUserId(sa.getUserId());
		newSa.setViewFileName(sa.getViewFileName());
	}
	
	/**
	 * createNewFile returns false when the target already exists, and then nothing is copied and
	 * false is returned; an IOException also yields false.
	 */
	private boolean copyFile(File file, File newFile) {
		boolean isOk = false;
		
		try {
			boolean isCreated = newFile.createNewFile();
			if( isCreated ) {
				InputStream is = new BufferedInputStream(new FileInputStream(file));
				OutputStream os = new BufferedOutputStream(new FileOutputStream(newFile));
				
				StreamUtil.exchangeStream(is, os);
				
				isOk = true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return isOk;
	}
	
	private List getAttachmentsByObjectId(String objectId) {
		// Rows come back ordered by field_name, save_time and order_no and are mapped to
		// StorageAttachment by Access.getMultiObject.
		String sql = "select * from TA_HORIZON_Info where object_id=? order by field_name, save_time, order_no";
		List lstConditions = new ArrayList(1);
		lstConditions.add(objectId);
		
		return Access.getMultiObject(sql, lstConditions, StorageAttachment.class, this.dbIdentifier);
	}
	
	private StorageAttachment getAttachmentById(String attachmentId) {
		String sql = "select * from TA_HORIZON_Info where id=?";
		List lstConditions = new ArrayList(1);
		lstConditions.add(attachmentId);
		
		// The caller treats a null result as a missing record and skips that index.
		return (StorageAttachment)Access.getSingleObject(sql, lstConditions, StorageAttachment.class, this.dbIdentifier);
	}
	
	/**
	 * 检查参数objectIds与newObjectIds是否合理。
	 * @param objectIds 源数据对象ID数组
	 * @param newObjectIds 新数据对象ID数组
	 * @return 源数据对象ID数组与新数据对象ID数组中的有效数量是否相等
	 */
	private boolean checkDataObjectIds(String[] objectIds, String[] newObjectIds) {
		if( objectIds == null )
			throw new HorizonException("非法的参数：源对象ID数组为null (objectIds array is null)");
		if( newObjectIds == null )
			throw new HorizonException("非法的参数：新对象ID数组为null (newObjectIds array is null)");
		
		// The arrays must have equal length, and the count of non-blank IDs is compared side by
		// side rather than pair by pair, which lets misaligned blanks pass.
		int len = objectIds.length;
		int leng = newObjectIds.length;
		if( len != leng )
			throw new HorizonException("源数据对象ID数组与新数据对象ID数组的数组长度不相等。(The objectIds array's length is NOT equal with newObjectIds array's.)");
		
		int oldValidIdNum = 0;
		int newValidIdNum = 0;
		for( int i = 0; i < len; i++ ) {
			if( objectIds[i] != null && objectIds[i].trim().length() > 0 )
				oldValidIdNum++;
			if( newObjectIds[i] != null && newObjectIds[i].trim().length() > 0 )
				newValidIdNum++;
		}
		
		if( oldValidIdNum == 0 )
			throw new HorizonException("源数对象ID数组中没有有效的数据ID (Not exist valid value with objectIds array)");
		if( newValidIdNum == 0 )
			throw new HorizonException("新数对象ID数组中没有有效的数据ID (Not exist valid value with newObjectIds array)");
		if( oldValidIdNum != newValidIdNum )
			throw new HorizonException("源数据对象ID数组与新数据对象ID数组中有效的数据对象ID的数量不相等。(Not equal with valid objectIds and newObjectIds number)");
		
		return true;
	}
	
	/**
	 * 克隆附件信息及内容。<br/>
	 * 只有旧附件具有相应附件内容时或则是存在附件物理文件时，才会被复制。<br/>
	 * <code>mapObjectIdAndAttachmentIds</code>与<code>mapNewObjectIdAndAttachmentIds</code><br/>
	 * 中的元素按迭代顺序一一对应。<br/>
	 * <strong>请注意：<br/>
	 * <code>mapObjectIdAndAttachmentIds</code>与<code>mapNewObjectIdAndAttachmentIds</code>的key的类型都应该是string，<br/>
	 * value的类型都应该是List。
	 * </strong>
	 * 
	 * @param dbIdentifier 数据库连接ID
	 * @param mapObjectIdAndAttachmentIds 以旧数据对象ID为key，以对应附件信息ID的List为value的一个Map对象。
	 * @param mapNewObjectIdAndAttachmentIds 以新数据对象ID为key，以对应新附件信息ID的List为value的一个Map对象。
	 * @param isRenewSaveTime 新的附件保存时间是否使用当前时刻
	 * @return 是否成功
	 */
	public boolean cloneAttachments(String dbIdentifier, Map mapObjectIdAndAttachmentIds, Map mapNewObjectIdAndAttachmentIds, boolean isRenewSaveTime) {
		// 数据对象ID有效性判断。
		boolean isValidParameter = checkDataObjectIds(mapObjectIdAndAttachmentIds, mapNewObjectIdAndAttachmentIds);
		// Unlike the array overload, dbIdentifier is not checked for blank here; the map check
		// throws on bad input rather than returning false.
		if( !isValidParameter )
			return false;
		
		this.dbIdentifier = dbIdentifier;
		
		if( isRenewSaveTime ) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		}
		
		List lstClonedAttachments = new ArrayList();
		// key:附件内容ID ； value:附件内容表名称
		Map mapClonedBlobInfo = new LinkedHashMap();
		
		List lstClonedFiles = new ArrayList();
		List lstNeedUpdateSaveTypeAttachments = new ArrayList();
				
		boolean isOk = false;
		try {
			StorageAttachment sa = null;
			/*
			 * 同时迭代两个Map对象的key，
			 * 让两个Map对象的 key 按迭代顺序一一对应。
			 */
			Iterator itObjectIds = mapObjectIdAndAttachmentIds.keySet().iterator();
			// Pairing follows keySet iteration order, so both maps need a stable, matching order
			// such as LinkedHashMap; with a HashMap the pairs follow hash order.
			Iterator itNewObjectIds = mapNewObjectIdAndAttachmentIds.keySet().iterator();
			
			while( itObjectIds.hasNext() && itNewObjectIds.hasNext() ) {
				String sObjectId = (String)itObjectIds.next();
				if( sObjectId == null || sObjectId.trim().length() == 0 ) {
					LOGGER.warn("被忽略的源数据对象ID：" + sObjectId);
					// 跳过当前的循环，新数据对象ID也一同跳过
					itNewObjectIds.next();
					continue;
				}
				String sNewObjectId = (String)itNewObjectIds.next();
				if( sNewObjectId == null || sNewObjectId.trim().length() == 0 ) {
					// This throw, like the others in the loop, is caught below, so the call
					// returns false after cleanup instead of propagating it.
					throw new HorizonException("新数据对象ID为null或空。源数据对象ID：" + sObjectId);
				}
				List lstAttachmentIds = (List)mapObjectIdAndAttachmentIds.get(sObjectId);
				// The new key has already been consumed here, so skipping keeps the iterators
				// aligned.
				if( lstAttachmentIds == null || lstAttachmentIds.isEmpty() ) {
					LOGGER.warn("源附件ID列表为null或空，将被忽略。源数据对象ID：" + sObjectId);
					// 跳过当前的循环
					continue;
				}
				
				List lstNewAttachmentIds = (List)mapNewObjectIdAndAttachmentIds.get(sNewObjectId);
				if( lstNewAttachmentIds == null || lstNewAttachmentIds.isEmpty() ) {
					throw new HorizonException("新数据对象ID所对应的附件ID列表为null或空。新数据对象ID：" + sNewObjectId + "，源数据对象ID：" + sObjectId);
				}
				// 源附件信息ID列表与新附件信息ID列表的长度不相等；旧附件信息ID列表与新附件信息ID列表的索引值应以顺序方式进行对应。
				if( lstAttachmentIds.size() != lstNewAttachmentIds.size() ) {
					throw new HorizonException("非法的参数：附件信息ID列表长度不相同。源数据对象ID：" + sObjectId + "，新数据对象ID：" + sNewObjectId);
				}
				
				int len = lstAttachmentIds.size();
				for( int i = 0; i < len; i++ ) {
					String sAttachmentId = (String)lstAttachmentIds.get(i);
					// A blank source ID skips index i, while a blank new ID at a non-blank source
					// index throws.
					if( sAttachmentId == null || sAttachmentId.trim().length() == 0 ) {
						LOGGER.warn("源附件ID为null或空，将被忽略。源数据对象ID：" + sObjectId + "，索引：" + i);
						continue;
					}
					String sNewAttachmentId = (String)lstNewAttachmentIds.get(i);
					if( sNewAttachmentId == null || sNewAttachmentId.trim().length() == 0 ) {
						throw new HorizonException("新附件ID为null或空。源数据对象ID：" + sObjectId + "，索引：" + i);
					}
					// 通过附件信息ID查询得到对应的附件信息。
					sa = getAttachmentById(sAttachmentId);
					if( sa == null ) {
						LOGGER.warn("不存在对应的附件信息。源数据对象ID：" + sObjectId + "，附件ID：" + sAttachmentId + "，索引：" + i);
						continue;
					}
					
					// The caller-supplied new attachment ID is used instead of a generated one.
					StorageAttachment newSa = cloneAttachment(sa, sNewObjectId, sNewAttachmentId, isRenewSaveTime, mapClonedBlobInfo, lstClonedFiles, lstNeedUpdateSaveTypeAttachments);
					
					if( newSa == null ) {
						return false;
					}
					lstClonedAttachments.add(newSa);
				}// 内部for循环结束
				
			}// 外部while循环结束
			
			sa = null;
			int len = lstClonedAttachments.size();
			// The log lists each source object followed by its attachment IDs in brackets, with
			// objects separated by semicolons.
			if( len == 0 ) {
				StringBuffer sbId = new StringBuffer();
				Iterator itObjectIds2 = mapObjectIdAndAttachmentIds.keySet().iterator();
				while( itObjectIds2.hasNext() ) {
					Object id = itObjectIds2.next();
					if( sbId.length() > 0 ) {
						sbId.append("; ");
					}
					sbId.append(id);
					
					List lstSaIds = (List)mapObjectIdAndAttachmentIds.get(id);
					if( lstSaIds == null || lstSaIds.isEmpty() ) {
						sbId.append("[无附件信息ID]");
						continue;
					}
					
					sbId.append("[附件信息ID：");
					sbId.append(lstSaIds.get(0));
					int leng = lstSaIds.size();
					for( int i = 1; i < leng; i++ ) {
						sbId.append(", " + lstSaIds.get(i));
					}
					sbId.append("]");
				}
				LOGGER.warn("没有对应附件信息，但仍然认为是成功的执行了附件克隆操作。数据对象Id：" + sbId.toString());
				isOk = true;
				return true;
			}
			
			isOk = saveAttachmentInfo(lstClonedAttachments, lstNeedUpdateSaveTypeAttachments);
		} catch( Exception ex ) {
			ex.printStackTrace();
			isOk = false;
		} finally {
			if( !isOk ) {
				boolean isDeleted = deleteClonedFileAndAttachmentInfo(lstClonedFiles, mapClonedBlobInfo);
				if( !isDeleted ) {
					LOGGER.error("在克隆附件失败的情况下，删除已克隆附件信息时也失败了。");
				}
			}
		}
		
		return isOk;
	}
	
	/**
	 * 检查参数<code>mapObjectIdAndAttachmentIds</code>与<code>mapNewObjectIdAndAttachmentIds</code><br/>
	 * 是否合理。
	 * @param mapObjectIdAndAttachmentIds 以源数据对象ID为key，以对应附件ID的List为value的一个Map对象。
	 * @param mapNewObjectIdAndAttachmentIds 以新数据对象ID为key，以对应新附件ID的List为value的一个Map对象
	 * @return 两个Map参数中的有效数据数量是否相等
	 */
	private boolean checkDataObjectIds(Map mapObjectIdAndAttachmentIds, Map mapNewObjectIdAndAttachmentIds) {
		if( mapObjectIdAndAttachmentIds == null )
			throw new HorizonException("非法的参数：包含“源数据对象ID及附件ID列表对象”的Map对象为null (The map object is null, which is include the objectId and attachmentIds array)");
		if( mapNewObjectIdAndAttachmentIds == null )
			throw new HorizonException("非法的参数：包含“新数据对象ID及新附件ID列表对象”的Map对象为null (The map object is null, which is include the NEW objectId and attachmentIds array)");
		// Equal key counts are required because keys pair one to one in iteration order.
		if( mapObjectIdAndAttachmentIds.size() != mapNewObjectIdAndAttachmentIds.size() )
			throw new HorizonException("包含“源数据对象ID及附件ID列表对象”Map对象 与 包含“新数据对象ID及新附件ID列表对象”Map对象的元素数量不相等。(The mapObjectIdAndAttachmentIds's element number is NOT equal with mapNewObjectIdAndAttachmentIds's.)");
		
		Iterator itObjectIds = mapObjectIdAndAttachmentIds.keySet().iterator();
		Iterator itNewObjectIds = mapNewObjectIdAndAttachmentIds.keySet().iterator();
		
		while( itObjectIds.hasNext() && itNewObjectIds.hasNext() ) {
			Object kObjectId = itObjectIds.next();
			if( !(kObjectId instanceof String) )
				throw new HorizonException("非法的参数：包含“源数据对象ID及附件ID列表对象”的Map对象中的主键不是String类型");
			Object kNewObjectId = itNewObjectIds.next();
			if( !(kNewObjectId instanceof String) )
				throw new HorizonException("非法的参数：包含“新数据对象ID及附件ID列表对象”的Map对象中的主键不是String类型");
			
			Object vAttachmentIds = mapObjectIdAndAttachmentIds.get(kObjectId);
			// A null source list skips the pair without checking the new side at all.
			if( vAttachmentIds == null ) {
				LOGGER.warn("源数据对象ID(" + kObjectId + ")所对应的值(包含String值的List对象)为null，因此将被忽略。");
				continue;
			}
			if( !(vAttachmentIds instanceof List) )
				throw new HorizonException("非法的参数：包含“新数据对象ID及附件ID列表对象”的Map对象中的值不是List类型");
			Object vNewAttachmentIds = mapNewObjectIdAndAttachmentIds.get(kNewObjectId);
			if( vNewAttachmentIds == null )
				throw new HorizonException("新数据对象ID(" + kNewObjectId + ")所对应的值(包含String值的List对象)为null");
			if( !(vNewAttachmentIds instanceof List) )
				throw new HorizonException("非法的参数：包含“新数据对象ID及附件ID列表对象”的Map对象中的值不是List类型");
			
			List lstAttachmentIds = (List)vAttachmentIds;
			List lstNewAttachmentIds = (List)vNewAttachmentIds;
			if( lstAttachmentIds.size() != lstNewAttachmentIds.size() )
				throw new HorizonException("非法的参数：附件信息ID列表长度不相同。源数据对象ID：" + kObjectId + "，新数据对象ID：" + kNewObjectId);
			
			int len = lstAttachmentIds.size();
			for( int i = 0; i < len; i++ ) {
				Object vAttachmentId = lstAttachmentIds.get(i);
				if( vAttachmentId == null ) {
					LOGGER.warn("源数据对象ID(" + kObjectId + ")所对应的值List中的附件ID值为null，将被忽略。索引：" + i);
					continue;
				}
				if( !(vAttachmentId instanceof String) )
					throw new HorizonException("非法的参数：源数据对象ID(" + kObjectId + ")所对应的附件ID列表对象中的附件ID值不是String类型。索引：" + i);
				String sAttachmentId = (String)vAttachmentId;
				// A blank source ID only warns, and the new ID at the same index is still checked,
				// so a blank source paired with a blank new ID throws.
				if( sAttachmentId.trim().length() == 0 ) {
					LOGGER.warn("源数据对象ID(" + kObjectId + ")所对应的附件ID列表对象中的附件ID值为空，将被忽略。索引：" + i);
				}
				
				Object vNewAttachmentId = lstNewAttachmentIds.get(i);
				// Wherever the source ID is non-null, the new ID must be a non-blank String.
				if( vNewAttachmentId == null )
					throw new HorizonException("非法的参数：新数据对象ID(" + kNewObjectId + ")所对应的附件ID列表对象中的附件ID值为null。索引：" + i);
				if( !(vNewAttachmentId instanceof String) )
					throw new HorizonException("非法的参数：新数据对象ID(" + kNewObjectId + ")所对应的附件ID列表对象中的附件ID值不是String类型。索引：" + i);
				String sNewAttachmentId = (String)vNewAttachmentId;
				if( sNewAttachmentId.trim().length() == 0 )
					throw new HorizonException("非法的参数：新数据对象ID(" + kNewObjectId + ")所对应的附件ID列表对象中的附件ID值为空。索引：" + i);
			}
		}
		
		return true;
	}
}
