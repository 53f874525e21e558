/*
 * Receives a multipart upload as a raw request body and stores the file as a database attachment
 * with a blob. doPost first scans body lines for an 'otherparameter=' marker whose text holds the
 * upload settings as a query string, which getParaValue reads key by key, with defaults for
 * missing keys. It keeps reading the same body past the file part's Content-Type line, collects
 * the remaining bytes and cuts off the closing boundary. The bytes and settings fill a
 * StorageAttachment holding a StorageBlob, which is inserted or updated depending on whether
 * TA_HORIZON_Info already has a row for the document id. A data source naming another tenant is
 * replaced by the session tenant code.
 */
package com.evtetec.database.binary.servlet;

import com.evtetec.db.Access;
import com.evtetec.db.AttachmentUtil;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.module.StorageAttachment;
import com.evtetec.module.StorageBlob;
import com.evtetec.util.DateUtil;
import com.evtetec.util.SessionUtil;
import com.evtetec.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class  UploadServlet extends HttpServlet {


    private static Logger logger = Logger.getLogger(UploadServlet.class.getName());

    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

    public void init() throws ServletException {
        logger.info("UploadServlet loaded");
    }


    /**
     * GET requests follow the same path and read whatever body they carry.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        doPost(request, response);

    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        logger.debug("***UploadServlet Invoked!");

        response.setContentType(CONTENT_TYPE);

        ServletInputStream sis = request.getInputStream();
        byte[] buffer = new byte[1024];
        String tempString = "";
        ByteArrayInputStream bstream = null;
        int read = 0;
        int pos = 0;
        String otherparameter = "";

        // readLine fills at most 1024 bytes per call, so a longer line arrives in pieces and the
        // marker is found only if it sits whole within one piece.
        while ((read = sis.readLine(buffer, 0, buffer.length)) != -1) {
            tempString = new String(buffer, 0, read);
            //first, we get the parameter behind the form url 
            if ((pos = tempString.indexOf("otherparameter=")) != -1) {
                // The value starts one character past the 15-character marker 'otherparameter='
                // and runs up to the next double quote.
                int posnext = tempString.indexOf("\"", pos + 16);
                otherparameter = tempString.substring(pos + 16, posnext);
                break;
            }
        }
        // The leading '?' lets getParaValue match the first key; if no marker was seen this
        // becomes just '?', every lookup below returns null, and all defaults apply.
        otherparameter = "?" + otherparameter;
        logger.debug("otherparameter= " + otherparameter);

        logger.debug("start uploading");

        String TableName = getParaValue(otherparameter, "TableName");
        if (TableName != null && !"".equals(TableName)) {
          	TableName = TableName.toUpperCase();
        } else {
          	TableName = "TA_HORIZON_BLOB";
        }
        String ColumnName = getParaValue(otherparameter, "ColumnName");
        if (ColumnName != null && !"".equals(ColumnName)) {
            ColumnName = ColumnName.toUpperCase();
        } else {
            ColumnName = "BLOB_CONTENT";
        }
        String attachid = getParaValue(otherparameter, "attachid");

        String querystring = getParaValue(otherparameter, "querystring");

        String srctablename = getParaValue(otherparameter, "srctablename");
        if (!StringUtil.hasValue(srctablename)) {
            srctablename = "";
        }
        String filepath = getParaValue(otherparameter, "filepath");
        if (!StringUtil.hasValue(filepath)) {
            filepath = "";
        }
        String documentid = getParaValue(otherparameter, "documentid");

        String dbIdentifier = getParaValue(otherparameter, "dbIdentifier");
        String tenantCode = SessionUtil.getTenantCode(request.getSession());
        //不可指定其他租户的数据源（租户编码即数据源标识）
        if (!StringUtil.hasValue(dbIdentifier) || dbIdentifier.equals("null") || isOtherTenant(dbIdentifier, tenantCode)) {
            dbIdentifier = tenantCode;
        }
        // A null tenant code leaves no identifier, so the default database is used.
        if (dbIdentifier == null) {
            dbIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
        }

        if (!StringUtil.hasValue(documentid)) {
            documentid = "0";
        }
        logger.debug("documentid==" + documentid);

        String workid = getParaValue(otherparameter, "workid");
        logger.debug("workid===" + workid);

        String filename = getParaValue(otherparameter, "filename");
        if (filename == null || "".equals(filename)) {
            filename = "NULL";
        }
        String attachname = getParaValue(otherparameter, "attachname");

        String filetype = getParaValue(otherparameter, "filetype");
        if (!StringUtil.hasValue(filetype)) {
            filetype = "0";
        }
        String username = getParaValue(otherparameter, "username");
        if (!StringUtil.hasValue(username)) {
            username = "NULL";
        }

        String uploadtype = getParaValue(otherparameter, "uploadtype");
        if (uploadtype == null) {
            uploadtype = "";
        }
        String isRedWord = getParaValue(otherparameter, "isRedWord");

        try {

            ServletInputStream servletinputstream = null;

            // Reading continues in the same request body after the otherparameter line, so the
            // file part is expected to follow it.
            servletinputstream = request.getInputStream();

            try {
                while ((read = servletinputstream.readLine(buffer, 0, buffer.length)) != -1) {
                    tempString = new String(buffer, 0, read);
                    //skip forward to the Content-Type line of the file part
                    if ((pos = tempString.indexOf("Content-Type:")) != -1) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(" **pos=" + pos);
                        }
                        break;
                    }
                }

                //skip the line following the Content-Type header, the rest is the file content
                ByteArrayOutputStream bostream = new ByteArrayOutputStream();
                byte[] fileBuffer = new byte[1024 * 4];
                // Drops the blank line that ends the part headers, so collection starts at the
                // first content byte.
                servletinputstream.readLine(buffer, 0, fileBuffer.length);
                // Every remaining line, including the trailing boundary, is appended byte for
                // byte; readLine keeps line endings, so binary content is copied intact.
                while ((read = servletinputstream.readLine(fileBuffer, 0, fileBuffer.length)) != -1) {
                    bostream.write(fileBuffer, 0, read);
                }
                byte[] fileBytes = bostream.toByteArray();
                //去掉文件内容之后的multipart结束分隔行（\r\n--boundary--）
                String closing = "\r\n--" + request.getContentType().replaceFirst(".*boundary=\"?([^\";]*).*", "$1");
                // ISO-8859-1 maps each byte to one char, so the string index is also the byte
                // offset; the last match is used so that boundary-like text inside the file is
                // kept, and if none is found the bytes stay whole.
                int end = new String(fileBytes, "ISO-8859-1").lastIndexOf(closing);
                if (end >= 0) {
                    fileBytes = java.util.Arrays.copyOf(fileBytes, end);
                }
                // If anything above threw, bstream stays null; the available() call below then
                // throws, and the outer catch answers with status 500.
                bstream = new ByteArrayInputStream(fileBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
				//用于保存文件
            String saId = documentid;
            String sbId = Access.getUUID();
            // The extension is the text after the last dot of filepath, e.g. 'x/report.doc' gives
            // 'doc'; with no dot the whole path is used, and an empty path gives ''.
            String ftype = filepath.substring(filepath.lastIndexOf(".") + 1);
            StorageAttachment sa = new StorageAttachment();
            sa.setId(saId);
            // This name comes from the ordinary request parameters, not from otherparameter, and
            // when present it replaces the filename setting.
            String file_name=request.getParameter("file_name");
            if(!StringUtil.hasValue(file_name))
            {
                sa.setFileName(filename);
                sa.setSaveTime(com.evtetec.util.DateUtil.getNow());
            }else{
            	 sa.setFileName(file_name);
            	 sa.setSaveTime(com.evtetec.util.DateUtil.getNow()+" 1234");
            }
            sa.setSaveName("");
            sa.setExtention(ftype);
            // Nothing has been read from the ByteArrayInputStream yet, so available() equals the
            // full content length after the boundary cut.
            sa.setFileSize(String.valueOf(bstream.available()));
            sa.setOrderNo("1");

            sa.setObjectId(workid);

            sa.setActive("1");
            sa.setSaveType("1");
            sa.setSavePath("");
            // With no isRedWord, the view_file_name parameter or else 'myword' is used; 'no' and
            // 'red' give 'myword', 'yes' gives 'myredword', and any other value gives an empty
            // name.
            if (!StringUtil.hasValue(isRedWord)) {
            	if (!StringUtil.hasValue(request.getParameter("view_file_name")))
            	     sa.setViewFileName("myword");
            	else
            		sa.setViewFileName(request.getParameter("view_file_name"));
            }
            else if (isRedWord.trim().equals("no") || isRedWord.trim().equals( "red") ) {
                sa.setViewFileName("myword");
            } else if (isRedWord.trim().equals("yes") ) {
                sa.setViewFileName("myredword");
            } else {
                sa.setViewFileName("");
            }
            sa.setComments("");
            sa.setUserId(request.getParameter("userid"));
            //获取表名
            sa.setTableName(TableName);
            sa.setColumnName(ColumnName);
            // Any non-empty fieldName maps to the fixed field name FUJIAN; the parameter's own
            // value is not stored.
            String fieldName = request.getParameter("fieldName");
            if (fieldName != null && !"".equals(fieldName)) {
              sa.setFieldName("FUJIAN");
            } else {
              sa.setFieldName("");
            }
            sa.setUploadType("4");
            sa.setContentSaveType("1");
            //判断是否存在文档
            String sql = "select file_content_id from TA_HORIZON_Info where id =?";
            List params = new ArrayList();
            params.add(saId);
            // Looks up the document by id in the chosen data source to decide between updating
            // existing content and inserting new content.
            List list = Access.getMultiList(sql, params, dbIdentifier);
            if (list.size() > 0) {
              	//判断保存类型
                if(StringUtil.hasValue(isRedWord)&&isRedWord.trim().equals( "red")){
                	sa.setContentSaveType("insert");
                }
                //存在文档 需要更新文档
                List document = (List) list.get(0);
                // The first row's first column is the existing content id, which the update
                // targets.
                String contentid = (String) document.get(0);
                sa.setContentSaveType("update");
                sa.setFileContentId(contentid);
            } else {
              sa.setContentSaveType("insert");
            }

            StorageBlob storageBlob = new StorageBlob();
            storageBlob.setContent(bstream);
            storageBlob.setId(sbId);
            storageBlob.setObjectId(saId);
            // The blob always goes to TA_HORIZON_BLOB.blob_content, whatever TableName and
            // ColumnName say; those two are stored only on the attachment.
            storageBlob.setTableName("TA_HORIZON_BLOB");
            storageBlob.setColumnName("blob_content");
            sa.setStorageBlob(storageBlob);
            StorageAttachment[] sas = {sa};
            List lstStorageAttachments = new ArrayList();
            // saveAttachment receives a list of attachment arrays; here it is one array holding a
            // single attachment.
            lstStorageAttachments.add(sas);
            // On success nothing is written to the body, so the client gets an empty text/html
            // response.
            if (!AttachmentUtil.saveAttachment(lstStorageAttachments, dbIdentifier)) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or saving, including a null bstream, is printed and
            // reported as status 500 with no message text.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * 是否为当前会话租户以外的租户的数据源
     */
    private static boolean isOtherTenant(String dbIdentifier, String tenantCode) {
        // The session's own tenant is never 'other'; a different identifier counts as other only
        // if it exists as a tenant code in the default database, so with a null tenantCode every
        // registered tenant code counts as other.
        if (dbIdentifier.equals(tenantCode)) {
            return false;
        }
        List params = new ArrayList();
        params.add(dbIdentifier);
        String sql = "select TENANT_CODE from TS_HORIZON_TENANT where TENANT_CODE=?";
        List list = Access.getMultiList(sql, params, DBConfigInfoHelper.getDefaultDatabaseIdentifier());
        return list != null && !list.isEmpty();
    }


    public static String getParaValue(String querystring, String title) {

        String tmpstr;

        // Requiring '?' or '&' before the key keeps 'name' from matching inside 'filename='; the
        // '?' form is tried first, then the first '&' occurrence.
        int pos = querystring.indexOf("?" + title + "=");

        if (pos == -1) {
            pos = querystring.indexOf("&" + title + "=");
        }
        if (pos == -1) {
            return null;
        }

        // The extra 1 skips the '?' or '&' before the key. Example: '?a=1&TableName=X&b=2' with
        // title 'TableName' finds pos 4, starts at 4+10+1=15 and returns 'X'.
        tmpstr = querystring.substring(pos + (title + "=").length() + 1, querystring.length());
        pos = tmpstr.indexOf("&");
        // The value runs to the next '&' or to the end; it is not URL-decoded, and an empty value
        // gives ''.
        if (pos == -1) {
            return tmpstr;
        } else {
            return tmpstr.substring(0, pos);
        }
    }


    public void destroy() {
        logger.info("***UploadServlet Destroy!");

    }

}
