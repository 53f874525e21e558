/*
 * Writes uploaded multipart files to a configured directory and builds a StorageAttachment record
 * for each one, grouped by form field name. saveFiles groups the FileItems by field and walks the
 * configured AttachmentInfo list, saving each configured field according to its upload type and
 * content save type. It then passes any leftover fields to saveUnconfigedUploadFiles, which
 * applies a default rule built once in the constructor. Every file goes through saveUploadFile;
 * afterwards each field's lists are pruned of unsaved entries for some upload types and turned
 * into arrays. Results stay in instance fields that the getters read after saveFiles returns.
 */
package com.evtetec.core.multipart;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.action.AttachmentInfo;
import com.evtetec.config.action.impl.AttachmentInfoImpl;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.UploadFileInfo;
import com.evtetec.context.Context;
import com.evtetec.context.ContextFactory;
import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;
import com.evtetec.file.FileNameGenerator;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.StorageBlob;
import com.evtetec.util.LanguageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * 上传文件保存器
 **/
public class UploadFileSaver {
    /** 日志 */
    private static Logger logger = Logger.getLogger(UploadFileSaver.class);

    /** 上传类型，0：不保存，1：只保存为文件 */
    private static String FILEUPLOAD_TYPE_NOSAVE = "0";
    /**
     * Upload type 1 stores the file on disk only; update and renew saves skip the attachment ID
     * lookup for it, and it sets no saveType after the file is written.
     */
    private static String FILEUPLOAD_TYPE_FILE = "1";

    /**
     * 2，保存为文件，附件信息的保存类型为 0。
     */
    private static String FILEUPLOAD_TYPE_ATTACHMENT_ALL = "2";

    /**
     * 3，保存为文件，附件信息的保存类型为 0，未成功保存的文件从结果中删除。
     */
    private static String FILEUPLOAD_TYPE_ATTACHMENT = "3";

    /**
     * 4，文件内容保存到二进制附件内容表，附件信息的保存类型为 1。
     */
    private static String FILEUPLOAD_TYPE_ATTACH_BLOB_ALL = "4";

    /**
     * 5，文件内容保存到二进制附件内容表，附件信息的保存类型为 1，未成功保存的文件从结果中删除。
     */
    private static String FILEUPLOAD_TYPE_ATTACH_BLOB = "5";

    /**
     * Content save types read from AttachmentInfo.getSaveType(): insert gets a fresh UUID, while
     * update and renew take the attachment ID from a request parameter.
     */
    private static String SAVE_TYPE_INSERT = "insert";
    private static String SAVE_TYPE_UPDATE = "update";
    private static String SAVE_TYPE_RENEW = "renew";

    /**
     * Every attachment built here is marked active with this value.
     */
    private static String FILE_STATUS_ACTIVE = "1";

    private static String DOT = ".";

    /**
     * Used only for length comparisons on trimmed strings.
     */
    private static int ZERO = 0;

    /**
     * Millisecond precision, so every attachment saved in one saveFiles call shares one timestamp
     * string.
     */
    private static String SAVE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss SSS";
    /**
     * Shared by all instances and built lazily in the constructor; saveFiles formats under a lock
     * on it because SimpleDateFormat keeps mutable state.
     */
    private static DateFormat TIME_FORMAT;

    /**
     * Rule for fields with no AttachmentInfo entry. It is built from the upload configuration on
     * the first construction and then reused by all later instances.
     */
    private static AttachmentInfo defaultAttachmentInfo;

    /**
     * Fixed comment given to every attachment saved under the default rule.
     */
    private static String fileComments = "这是自动保存未进行上传配置的文件。";

    /**
     * 上传的表单域名称/保存的文件列表
     */
    private Map mapFiles;

    /**
     * 上传的表单域名称/存储附件对象列表
     */
    private Map mapStorageAttachments;

    /**
     * 返回存储附件列表
     */
    private List lstStorageAttachments;

    /**
     * Absolute paths collected during saveFiles: copies whose content was moved into a blob, and
     * old files of updated attachments that do not hold their content.
     */
    private List lstDeleteFilePath;

    /**
     * <b>function:</b> 初始化
     */
    public UploadFileSaver() {
        // TIME_FORMAT doubles as the "already initialised" flag, so the default attachment rule is
        // read from configuration only once.
        if (TIME_FORMAT == null) {
            TIME_FORMAT = new SimpleDateFormat(SAVE_TIME_FORMAT);

            AttachmentInfoImpl attachmentInfo = new AttachmentInfoImpl();
            ConfigurationInfo confiInfo = ConfigurationInfoFactory.getConfigurationInfo();
            UploadFileInfo uploadFileInfo = confiInfo.getUploadFileInfo();

            attachmentInfo.setSaveType(uploadFileInfo.getSaveType());

            // Configured save type "0" maps to upload type 2, which stores the file on disk. Any
            // other value maps to upload type 5, which puts the content into the BLOB_CONTENT
            // column of TA_HORIZON_BLOB and drops files that failed to save.
            if ("0".equals(uploadFileInfo.getSaveType())) {
                attachmentInfo.setUploadType(FILEUPLOAD_TYPE_ATTACHMENT_ALL);
            } else {
                attachmentInfo.setUploadType(FILEUPLOAD_TYPE_ATTACH_BLOB);
                attachmentInfo.setTableName("TA_HORIZON_BLOB");
                attachmentInfo.setColumnName("BLOB_CONTENT");
            }

            defaultAttachmentInfo = attachmentInfo;
        }
    }

    /**
     * <b>function:</b> 获取文件保存文件列表
     *
     * @return Map
     */
    public Map getFiles() {
        // Before the first saveFiles call this is null. Values start as List<File> and become
        // File[] once convertListToArray runs for the field. A null File marks an item with no
        // client file name that was not pruned.
        return mapFiles;
    }

    /**
     * Keyed like getFiles; values become StorageAttachment[] after conversion and line up index by
     * index with the files.
     */
    public Map getStorageAttachments() {
        return mapStorageAttachments;
    }

    /**
     * One entry per saved field, in processing order: configured fields first, in configuration
     * order, then unconfigured ones.
     */
    public List getStorageAttachmentList() {
        return lstStorageAttachments;
    }

    /**
     * Returns null rather than an empty array when nothing is queued, so callers must check for
     * null.
     */
    public String[] getDeleteFilePath() {
        if (lstDeleteFilePath != null && !lstDeleteFilePath.isEmpty()) {
            String[] paths = new String[lstDeleteFilePath.size()];
            lstDeleteFilePath.toArray(paths);

            return paths;
        } else {
            return null;
        }
    }

    /**
     * <b>function:</b> 保存上传的附件文件
     *
     * @param fileItems                     上传的附件文件
     * @param lstAttachmentInfos            附件信息配置对象
     * @param mapNameParameters             Map<表单域名称, 表单域值数组>
     * @param userId                        用户ID
     * @return boolean
     * @throws Exception 保存时发生异常
     */
    public boolean saveFiles(FileItem[] fileItems, List lstAttachmentInfos, Map mapNameParameters,
                             String userId) throws Exception {

        // The context is used only to look up localized error messages.
        Context context = ContextFactory.getContext();

        // Returning early for null or empty input leaves the result fields from any earlier call
        // untouched.
        if (fileItems == null) {
            if (logger.isDebugEnabled())
                logger.debug("所上传的附件对象数组为null。");
            return true;
        }else if (fileItems.length == 0) {
            if (logger.isDebugEnabled())
                logger.debug("所上传的附件对象数组为空。");
            return true;
        }else if (lstAttachmentInfos == null) {
            if (logger.isDebugEnabled())
                logger.debug("配置的附件信息对象列表对象为null。");
            // With no configuration every field falls through to the default rule in
            // saveUnconfigedUploadFiles.
            lstAttachmentInfos = new ArrayList(0);
        }

        Map mapNamedFileItems = parseSameFieldNameFileItems(fileItems);

        // Null arises only for empty input, which the checks above already handled.
        if (mapNamedFileItems == null || mapNamedFileItems.isEmpty()) return true;

        ConfigurationInfo confiInfo = ConfigurationInfoFactory.getConfigurationInfo();
        UploadFileInfo uploadFileInfo = confiInfo.getUploadFileInfo();

        String storePath = uploadFileInfo.getStorePath();

        // 按配置的全限定类名初始化文件名产生器
        String fileNameGeneratorName = uploadFileInfo.getFileNameGenerator();
        // The configured class needs a public no-argument constructor. A fresh generator is
        // created on each call.
        FileNameGenerator fileNameGen = (FileNameGenerator) Class.forName(
                fileNameGeneratorName).newInstance();

        // The result containers are rebuilt for every call, so the getters report only the latest
        // save.
        mapFiles = new LinkedHashMap(mapNamedFileItems.size());
        mapStorageAttachments = new LinkedHashMap(mapNamedFileItems.size());
        lstStorageAttachments = new ArrayList(mapNamedFileItems.size());
        lstDeleteFilePath = new ArrayList();

        String saveTime;
        // Formatted once, before the loop, so every attachment from this request gets the same
        // save time.
        synchronized (TIME_FORMAT) {
            saveTime = TIME_FORMAT.format(new Date());
        }

        int len = lstAttachmentInfos.size();
        for (int idx = 0; idx < len; idx++) {
            AttachmentInfo ai = (AttachmentInfo) lstAttachmentInfos.get(idx);

            String fieldName = ai.getFieldName();
            String uploadType = ai.getUploadType();

            // This skip happens before the remove below, so a no-save field's items stay in
            // mapNamedFileItems. They are later saved by saveUnconfigedUploadFiles under the
            // default rule.
            if (FILEUPLOAD_TYPE_NOSAVE.equals(uploadType)) {
                if (logger.isDebugEnabled()) {
                    String msg = "名称为 " + fieldName + " 的附件配置为未上传，因此被忽略。";
                    logger.debug(msg);
                }

                continue;
            }

            // Removing the field here is what leaves only unconfigured fields in the map for the
            // default-rule pass.
            FileItem[] fieldFileItems = (FileItem[]) mapNamedFileItems.remove(fieldName);

            if (fieldFileItems == null || fieldFileItems.length == 0) {
                if (logger.isDebugEnabled()) {
                    String msg = "未上传名称为 " + fieldName + " 的附件，因此被忽略。";
                    logger.debug(msg);
                }

                continue;
            }

            String tableName = ai.getTableName();
            String columnName = ai.getColumnName();

            String saveType = ai.getSaveType();
            int fileNum = fieldFileItems.length;

            List lstFiles = new ArrayList(fileNum);
            List lstSubStorageAttachments = new ArrayList(fileNum);

            // The sub-list is registered before any file is processed. If an exception is thrown
            // later, partially filled results remain in the fields.
            lstStorageAttachments.add(lstSubStorageAttachments);

            // 产生保存的文件名
            // generate the file saving name.
            String[] generatedFilename = fileNameGen.generateFileName(fileNum, "hz");

            mapFiles.put(fieldName, lstFiles);
            mapStorageAttachments.put(fieldName, lstSubStorageAttachments);

            for (int i = 0; i < fileNum; i++) {
                FileItem fileItem = fieldFileItems[i];

                // 保存附件配置属性值
                // Save the attachment file configuration information.
                StorageAttachment sa = new StorageAttachment();
                sa.setUploadType(uploadType);
                sa.setContentSaveType(saveType);
                sa.setActive(FILE_STATUS_ACTIVE);
                sa.setOrderNo(String.valueOf(i));
                sa.setSaveTime(saveTime);
                sa.setUserId(userId);
                sa.setFieldName(fieldName);
                sa.setIsHoldContent(ai.isHoldContent());
                // Added before the ID checks, so file i and attachment i always share an index in
                // lstFiles and this list.
                lstSubStorageAttachments.add(sa);

                // Update and renew with upload type 1 get no ID at all, and neither does any other
                // save type.
                if (SAVE_TYPE_INSERT.equals(saveType)) {
                    sa.setId(Access.getUUID());
                } else if ((SAVE_TYPE_UPDATE.equals(saveType) ||
                        SAVE_TYPE_RENEW.equals(saveType)) &&
                        !FILEUPLOAD_TYPE_FILE.equals(uploadType)) {
                    String attachmentIdField = ai.getAttachmentIdField();
                    // The i-th file pairs with the i-th value of the attachment-ID parameter. For
                    // example, with two files and IDs {"a1", " "}, the first file gets "a1" and
                    // the second throws.
                    String[] attachmentIds = (String[]) mapNameParameters.get(attachmentIdField);

                    if (attachmentIds == null) {
                        String msg = LanguageUtil.getInfo("horizon.fileupload.ex.NotGetAttachmentIdArray", context);

                        if (msg == null){
                            msg = "未获得 附件信息ID数组。附件信息ID表单域名称: " + attachmentIdField;
                        }else {
                            msg = LanguageUtil.replace(msg, "fieldName", attachmentIdField);
                        }

                        logger.error(msg);
                        throw new Exception(msg);
                    }

                    if (i >= attachmentIds.length || attachmentIds[i] == null || attachmentIds[i].trim().length() == 0) {
                        String msg = LanguageUtil.getInfo("horizon.fileupload.ex.NotGetAttachmentIdValue", context);

                        if (msg == null){
                            msg = "未获得附件信息ID值。附件信息ID表单域名称: " + attachmentIdField + "，索引：" + i;
                        }else {
                            msg = LanguageUtil.replace(msg, "fieldName", attachmentIdField);
                            msg = LanguageUtil.replace(msg, "index", i);
                        }

                        logger.error(msg);
                        throw new Exception(msg);
                    }

                    sa.setId(attachmentIds[i]);

                    // Blob upload types may also carry an existing content-row ID. A missing or
                    // blank value at index i becomes null rather than an error, but a missing
                    // array still throws.
                    if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType) ||
                            FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)
                    ){
                        String contentIdField = ai.getContentIdField();

                        String fileContentId = null;
                        String[] contentIds = (String[]) mapNameParameters.get(contentIdField);

                        if (contentIds == null) {
                            String msg = LanguageUtil.getInfo("horizon.fileupload.ex.NotGetAttachmentContentIdArray", context);

                            if (msg == null){
                                msg = "未获得 附件内容ID数组。附件内容ID表单域名称: " + contentIdField;
                            }else {
                                msg = LanguageUtil.replace(msg, "fieldName", contentIdField);
                            }

                            logger.error(msg);
                            throw new Exception(msg);
                        }

                        if (i < contentIds.length && contentIds[i] != null && contentIds[i].trim().length() > 0) {
                            fileContentId = contentIds[i].trim();
                        }

                        sa.setFileContentId(fileContentId);
                    }else if (ai.isHoldContent() == Boolean.FALSE.booleanValue()){
                        // 如果未保持原文件内容。If the file content was not holded.

                        String sql = "select save_path, save_name, extention from TA_HORIZON_Info where id=?";
                        List lstConditions = new ArrayList(1);
                        lstConditions.add(sa.getId());

                        List lstRs = Access.getSingleList(sql, lstConditions);

                        // Expects a three-column row. The path is built as save_path + save_name +
                        // "." + extension, for example "/data/up/" + "hz7" + "." + "pdf" gives
                        // "/data/up/hz7.pdf". This works because saveUploadFile stores save_path
                        // with its trailing separator.
                        if (lstRs != null && lstRs.size() == 3){
                            String savePath = (String) lstRs.get(0);
                            String saveName = (String) lstRs.get(1);
                            String extention = (String) lstRs.get(2);

                            StringBuffer sb = new StringBuffer();
                            sb.append(savePath);
                            sb.append(saveName);

                            if (extention != null && extention.trim().length() > 0){
                                sb.append(DOT);
                                sb.append(extention.trim());
                            }

                            String fileFullPath = sb.toString();

                            lstDeleteFilePath.add(fileFullPath);
                        }else{
                            logger.error("Failed to get the attachment file record, it'll not delete the saved file. [TA_HORIZON_Info]Id: " + sa.getId());
                        }
                    }
                }

                // Display names and comments are matched by index; a missing parameter or a short
                // array leaves the attachment's value unset.
                String viewFileNameField = ai.getViewFileNameField();

                if (viewFileNameField != null &&
                        viewFileNameField.trim().length() > ZERO) {
                    String[] viewFileNames = (String[]) mapNameParameters.get(viewFileNameField.trim());

                    if (viewFileNames != null && viewFileNames.length > i) {
                        sa.setViewFileName(viewFileNames[i]);
                    }
                }

                String fileCommentsField = ai.getFileCommentsField();

                if (fileCommentsField != null &&
                        fileCommentsField.trim().length() > ZERO) {
                    String[] fileComments = (String[]) mapNameParameters.get(fileCommentsField.trim());

                    if (fileComments != null && fileComments.length > i) {
                        sa.setComments(fileComments[i]);
                    }
                }

                // A null result means the item had no client file name. The null is still added so
                // positions stay aligned for deleteUnuploadAttachmentFile.
                File storeFile = saveUploadFile(fileItem, sa, storePath, generatedFilename[i]);
                lstFiles.add(storeFile);

                // The "0"/"1" saveType on the attachment records where the content lives; upload
                // type 1 and other values set neither.
                if (FILEUPLOAD_TYPE_ATTACHMENT_ALL.equals(uploadType) ||
                        FILEUPLOAD_TYPE_ATTACHMENT.equals(uploadType)) {
                    sa.setSaveType("0");
                } else if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType) ||
                        FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {
                    sa.setSaveType("1");
                    sa.setTableName(tableName);
                    sa.setColumnName(columnName);

                    if (storeFile != null) {
                        // Name and path are cleared because the content now lives in the blob
                        // table. The disk copy is still opened as the blob's input stream and its
                        // path is queued in lstDeleteFilePath.
                        sa.setSaveName(null);
                        sa.setSavePath(null);

                        StorageBlob storageBlob = new StorageBlob();
                        storageBlob.setObjectId(sa.getId());
                        storageBlob.setContent(new FileInputStream(storeFile));

                        storageBlob.setTableName(tableName);
                        storageBlob.setColumnName(columnName);

                        sa.setStorageBlob(storageBlob);

                        String fullFilePath = storeFile.getCanonicalPath();
                        lstDeleteFilePath.add(fullFilePath);
                    }
                }
            }
        }

        // The map is cleared afterwards even if the default rule rejected its upload type and
        // saved nothing.
        if (!mapNamedFileItems.isEmpty()) {
            saveUnconfigedUploadFiles(mapNamedFileItems, storePath,
                    userId, fileNameGen,
                    saveTime);
            mapNamedFileItems.clear();
        }

        int len1 = lstAttachmentInfos.size();
        for (int idx = 0; idx < len1; idx++) {
            AttachmentInfo ai = (AttachmentInfo) lstAttachmentInfos.get(idx);

            String fieldName = ai.getFieldName();
            String uploadType = ai.getUploadType();

            // Types 1, 3 and 5 drop files without a client name, plus their attachments, and drop
            // the whole field if none remain. Types 2 and 4 keep those null entries.
            if (FILEUPLOAD_TYPE_FILE.equals(uploadType) ||
                    FILEUPLOAD_TYPE_ATTACHMENT.equals(uploadType) ||
                    FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {
                // 删除未上传的文件附件的列表及队列中值。
                // delete the attachment value from the file list and attchment list.

                deleteUnuploadAttachmentFile(fieldName);
            }

            // 将列表转换为数组 convert the list to the array.
            convertListToArray(fieldName);
        }

        return true;
    }

    /**
     * <b>function:</b> 按默认的附件保存规则保存未进行上传配置的文件。
     *
     * @param mapNamedFileItems 同类型的表单域FileItem对象存储列表
     * @param storePath         保存路径
     * @param userId            用户ID
     * @param fileNameGen       文件名产生器
     * @param saveTime          文件保存时间
     * @throws Exception 保存时发生异常
     */
    private void saveUnconfigedUploadFiles(Map mapNamedFileItems,
                                           String storePath, String userId,
                                           FileNameGenerator fileNameGen,
                                           String saveTime) throws Exception {
        // Attachments here always use content save type insert with a fresh UUID, so no request
        // parameters are consulted.
        AttachmentInfo ai = defaultAttachmentInfo;
        boolean isSaveContentToDatabase = false;
        String saveType = null;

        String uploadType = ai.getUploadType();

        if (FILEUPLOAD_TYPE_ATTACHMENT_ALL.equals(uploadType) ||
                FILEUPLOAD_TYPE_ATTACHMENT.equals(uploadType)) {
            saveType = "0";
        } else if (FILEUPLOAD_TYPE_ATTACH_BLOB_ALL.equals(uploadType) ||
                FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {
            saveType = "1";
            isSaveContentToDatabase = true;
        } else {
            // Upload types 0 and 1 also end up here, so no leftover field is saved and no result
            // entry is added for it.
            logger.error("默认的附件保存规则中配置了未知的附件上传类型。UploadType");
            return;
        }

        Iterator it = mapNamedFileItems.keySet().iterator();

        while (it.hasNext()) {
            String fieldName = (String) it.next();

            FileItem[] fieldFileItems = (FileItem[]) mapNamedFileItems.get(fieldName);

            if (fieldFileItems == null || fieldFileItems.length == 0) {
                continue;
            }

            int fileNum = fieldFileItems.length;

            List lstFiles = new ArrayList(fileNum);
            List lstSubStorageAttachments = new ArrayList(fileNum);

            // Registered before its files are saved, in the iteration order of mapNamedFileItems,
            // which follows the first appearance of each field in the upload.
            lstStorageAttachments.add(lstSubStorageAttachments);

            // 产生保存的文件名
            // generate the file saving name.
            String[] generatedFilename = fileNameGen.generateFileName(fileNum, "hz");

            mapFiles.put(fieldName, lstFiles);
            mapStorageAttachments.put(fieldName, lstSubStorageAttachments);

            for (int i = 0; i < fileNum; i++) {
                FileItem fileItem = fieldFileItems[i];

                // 保存附件配置属性值
                // Save the attachment file configuration information.
                StorageAttachment sa = new StorageAttachment();
                sa.setId(Access.getUUID());
                sa.setUserId(userId);
                sa.setActive(FILE_STATUS_ACTIVE);
                sa.setTableName(ai.getTableName());
                sa.setColumnName(ai.getColumnName());
                sa.setSaveType(saveType);
                sa.setUploadType(uploadType);
                sa.setContentSaveType(SAVE_TYPE_INSERT);
                sa.setIsHoldContent(ai.isHoldContent());
                sa.setFieldName(fieldName);
                sa.setComments(fileComments);
                sa.setOrderNo(String.valueOf(i));
                sa.setSaveTime(saveTime);

                String saveName = generatedFilename[i];
                File storeFile = saveUploadFile(fileItem, sa, storePath, saveName);

                // Unlike the configured path, unsaved items are never added, so both lists stay
                // the same length without null placeholders.
                if (storeFile != null) {
                    lstFiles.add(storeFile);

                    if (isSaveContentToDatabase) {
                        sa.setSaveName(null);
                        sa.setSavePath(null);

                        StorageBlob storageBlob = new StorageBlob();
                        storageBlob.setTableName(ai.getTableName());
                        storageBlob.setColumnName(ai.getColumnName());
                        storageBlob.setId(sa.getId());
                        storageBlob.setContent(new FileInputStream(storeFile));

                        sa.setStorageBlob(storageBlob);

                        String fullFilePath = storeFile.getCanonicalPath();
                        lstDeleteFilePath.add(fullFilePath);
                    }

                    lstSubStorageAttachments.add(sa);
                }
            }

            // Pruning and conversion happen per field here because saveFiles' final loop covers
            // only configured fields.
            if (FILEUPLOAD_TYPE_FILE.equals(uploadType) ||
                    FILEUPLOAD_TYPE_ATTACHMENT.equals(uploadType) ||
                    FILEUPLOAD_TYPE_ATTACH_BLOB.equals(uploadType)) {
                // 删除未上传的文件附件的列表及队列中值。
                // delete the attachment value from the file list and attchment list.
                deleteUnuploadAttachmentFile(fieldName);
            }

            // 将列表转换为数组 convert the list to the array.
            convertListToArray(fieldName);
        }
    }

    /**
     * <b>function:</b> 保存上传的文件
     *
     * @param fileItem 上传的文件
     * @param sa       上传的文件的文件信息实体，在上传的文件保存前将已经由外部调用设置上传属性。
     * @param savePath 文件保存路径
     * @param saveName 保存的文件名称
     * @return File
     * @throws Exception 保存文件出现问题时，抛出异常
     */
    private File saveUploadFile(FileItem fileItem, StorageAttachment sa, String savePath, String saveName) throws
            Exception {
        // Stays null when the client sent no file name; the attachment then gets no file details.
        File storeFile = null;

        // 客户端的传递来的文件路径及名称
        // import filepath & name of client.
        String sourcePath = fileItem.getName();

        // 未取得客户端文件名时不保存，返回 null。
        // If it did not get any file name, nothing is saved and null is returned.
        if (sourcePath != null && sourcePath.trim().length() != ZERO) {
            String sourceFileName = getFileName(sourcePath);
            // getFileExtension never returns null, so lower-casing is always possible. The stored
            // file uses the lower-cased extension even when the client name was upper case.
            String extension = getFileExtension(sourceFileName).toLowerCase();

            StringBuffer sbFileName = new StringBuffer();
            sbFileName.append(saveName);

            if (extension != null && extension.length() > ZERO) {
                sbFileName.append(DOT);
                sbFileName.append(extension);
            }

            // Example: client name "C:\docs\Report.PDF" with saveName "hz123" gives the stored
            // name "hz123.pdf". A name ending in a dot, such as "notes.", has an empty extension
            // and is stored as "hz123".
            String storeFileName = sbFileName.toString();

            // save the file to the specific path.
            storeFile = new File(savePath, storeFileName);
            // FileItem.write puts the uploaded content into the target file; if it fails, the
            // exception propagates out of saveFiles.
            fileItem.write(storeFile);
            // Recomputed as the canonical directory with its trailing separator, for example
            // "/data/up/hz123.pdf" becomes "/data/up/". The delete-path lookup in saveFiles
            // appends the name directly to this value.
            savePath = storeFile.getCanonicalPath();
            savePath = savePath.substring(0,
                    savePath.lastIndexOf(storeFile.getName()));

            String fileName = null;

            // Strips the dot and extension by length. For "Report.PDF", extension "pdf" removes 4
            // of 10 characters, leaving "Report".
            if (extension.length() > 0) {
                // 去掉扩展名及其前面的点。
                // Removing the extension name and the point before it.
                fileName = sourceFileName.substring(0,
                        sourceFileName.length() - 1 - extension.length());
            } else {
                fileName = sourceFileName;
            }

            sa.setFileName(fileName);
            sa.setSaveName(saveName);
            sa.setExtention(extension);
            sa.setFileSize(String.valueOf(storeFile.length()));
            sa.setSavePath(savePath);
        }

        return storeFile;
    }

    /**
     * <b>function:</b> 删除未上传的文件附件的列表及队列中值。
     *
     * @param fieldName 表单域名称
     */
    private void deleteUnuploadAttachmentFile(String fieldName) {
        // Assumes both lists were filled in step, so index i refers to the same upload in each.
        List lstFiles = (List) mapFiles.get(fieldName);
        List lstSubStorageAttachment = (List)mapStorageAttachments.get(fieldName);

        if (lstFiles != null && lstSubStorageAttachment != null) {
            for (int i = 0; i < lstFiles.size(); i++) {
                File file = (File) lstFiles.get(i);

                if (file == null) {
                    // Removing shifts later elements left; the i-- makes the loop re-examine the
                    // element that moved into slot i.
                    lstFiles.remove(i);
                    lstSubStorageAttachment.remove(i);

                    i--;
                }
            }

            // A field whose uploads were all unsaved disappears from all three result containers.
            if (lstFiles.isEmpty()) {
                mapFiles.remove(fieldName);
                mapStorageAttachments.remove(fieldName);
                lstStorageAttachments.remove(lstSubStorageAttachment);
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("没有对应的文件信息。fieldName: " + fieldName);
            }
        }
    }

    /**
     * <b>function:</b> 将列表转换为数组
     *
     * @param fieldName 表单域名称
     */
    private void convertListToArray(String fieldName) {
        // A value that is not a List was already converted, which makes a repeated call for the
        // same field a no-op.
        Object obj = mapFiles.get(fieldName);

        if (obj == null) {
            return;
        } else if (!(obj instanceof List)) {
            return;
        }

        List lstFiles = (List) obj;
        List lstSubStorageAttachment = (List)mapStorageAttachments.get(fieldName);

        // The array must replace the sub-list in the same slot, so the list has to be present in
        // lstStorageAttachments; otherwise indexOf returns -1 and set throws.
        int idx = lstStorageAttachments.indexOf(lstSubStorageAttachment);

        File[] files = new File[lstFiles.size()];
        lstFiles.toArray(files);

        StorageAttachment[] sas = new StorageAttachment[lstSubStorageAttachment.size()];
        lstSubStorageAttachment.toArray(sas);

        mapFiles.put(fieldName, files);
        mapStorageAttachments.put(fieldName, sas);
        lstStorageAttachments.set(idx, sas);
    }

    /**
     * <b>function:</b> 将上传文件对象对文件表单域名称分组
     *
     * @param fileItems 上传的文件对象数组
     * @return Map 输出同类型的表单域FileItem对象存储列表
     */
    private Map parseSameFieldNameFileItems(FileItem[] fileItems) {
        // The null return lets saveFiles treat empty input as "nothing to save".
        if (fileItems == null || fileItems.length == ZERO) {
            return null;
        }

        // LinkedHashMap keeps fields in order of first appearance and items in upload order. For
        // example, items a1, b1, a2 give {a:[a1,a2], b:[b1]}.
        Map map = new LinkedHashMap(fileItems.length);

        int len = fileItems.length;
        for (int i = 0; i < len; i++) {
            FileItem fileItem = fileItems[i];
            String fieldName = fileItem.getFieldName();

            if (map.containsKey(fieldName)){
                List lst = (List)map.get(fieldName);
                lst.add(fileItem);
            }else{
                List lst = new ArrayList(5);
                lst.add(fileItem);
                map.put(fieldName, lst);
            }
        }

        Iterator it = map.keySet().iterator();

        while (it.hasNext()){
            String fieldName = (String)it.next();
            List lst = (List)map.get(fieldName);

            // Replacing the value of an existing key is not a structural change to an
            // insertion-ordered LinkedHashMap, so iterating its key set while doing this does not
            // fail.
            map.put(fieldName, lst.toArray(new FileItem[lst.size()]));
        }

        return map;
    }

    /**
     * <b>function:</b> 获得文件名称。由于不同的文件路径分割符所以需要获取最后一个路径分割符下标
     * acquire the file name. You need to get the last index of path slash symbol because of the difference of path slash symbol.
     *
     * @param filePathAndName 文件路径及名称
     * @return String 文件名称，包含扩展名
     */
    private String getFileName(String filePathAndName) throws HorizonException {
        // The backslash is checked first. "C:\dir\a.txt" gives "a.txt", "/tmp/a.txt" gives "a.txt"
        // through the slash fallback, and a mixed "C:\x/a.txt" gives "x/a.txt".
        int idx = filePathAndName.lastIndexOf('\\');

        if (idx == -1) {
            //Linux system
            idx = filePathAndName.lastIndexOf('/');
        }

        String fileName;

        if (idx > -1) {
            fileName = filePathAndName.substring(idx + 1);
        } else {
            String msg = "未获得最后的路径间隔符（Linux下为/, Windows下为\\）下标值。";

            logger.warn(msg);
            // A bare name such as "a.txt" is returned unchanged; only a warning is logged.
            fileName = filePathAndName;
        }

        return fileName;
    }

    /**
     * <b>function:</b> 获得文件扩展名
     *
     * @param fileName 文件名称
     * @return String 文件扩展名
     */
    private String getFileExtension(String fileName) {
        // Only the text after the last dot counts. "archive.tar.gz" gives "gz", and a name with no
        // dot gives an empty string rather than null.
        int idx = fileName.lastIndexOf(DOT);

        if (idx < 0) {
            return "";
        }

        return fileName.substring(idx + 1);
    }
}
