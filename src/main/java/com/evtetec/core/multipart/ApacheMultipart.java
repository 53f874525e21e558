/*
 * Parses a multipart HTTP request with Commons FileUpload once, in the constructor, and keeps the
 * parsed items and decoded form fields for later reads. The size limit and temporary directory
 * come from the upload section of the configuration. Any parse failure is logged and rethrown as
 * HorizonException, using a localized message or a default one. Form fields are decoded with the
 * request encoding, or GBK when none is set, and grouped per field name into String arrays.
 * getFileItems filters the same item list for file parts, and nothing is parsed again after
 * construction.
 */
package com.evtetec.core.multipart;

import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.config.info.UploadFileInfo;
import com.evtetec.exception.HorizonException;
import com.evtetec.util.LanguageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * 对Apache Fileupload上传组件进行包装
 * 
 */
public class ApacheMultipart implements MultiPartRequest {
    private static Logger logger = Logger.getLogger(ApacheMultipart.class);

    private static final int ZERO = 0;

    /**
     * Starts empty and collects a list of values per field name during parsing; after
     * parameterProcessor completes, each value is a String[].
     */
    private Map params = new HashMap();

    /**
     * Every parsed item in request order, form fields and files alike; replaced by an empty list
     * when the parse yields nothing.
     */
    private List items;

    public ApacheMultipart(HttpServletRequest request) {
        // The request body is read here, so constructing this object can throw HorizonException.
        init(request);
    }

    /**
     * 初始化组件，完成后对组件属性进行了赋值。
     * 
     * @param request
     */
    private void init(HttpServletRequest request) {
        ConfigurationInfo confiInfo = ConfigurationInfoFactory
                .getConfigurationInfo();
        UploadFileInfo uploadFileInfo = confiInfo.getUploadFileInfo();
        // 上传文件允许的总大小
        long allowableMaxSize = uploadFileInfo.getAllowableMaxSize();
        // 上传文件的缓存大小
        long bufferSize = uploadFileInfo.getBufferSize();

        DiskFileItemFactory factory = new DiskFileItemFactory();
        // 设置内存缓冲区大小，超过该大小则放在临时文件中。
        factory.setSizeThreshold((int) (bufferSize % 65536));
        // 设置临时文件存放目录
        String cachePath = uploadFileInfo.getCachePath();
        File cacheFile = new File(cachePath);
        // If the configured directory does not exist, the error is only logged and parsing goes
        // ahead without a repository set on the factory.
        if (cacheFile.exists()) {
            factory.setRepository(cacheFile);
        } else {
            logger.error("不存在的文件缓存目录：" + cachePath);
        }
        try {
            ServletFileUpload upload = new ServletFileUpload(factory);
            // 设置所允许的文件上传大小的最大值
            upload.setSizeMax(allowableMaxSize);
            // 取得解析结果（FileItem）
            items = upload.parseRequest(request);

            // An empty parse resets both fields to empty collections, so getFileItems sees size 0
            // and getParameterValues returns an empty map.
            if (items == null || items.isEmpty()) {
                items = new ArrayList(ZERO);
                params = new HashMap(ZERO);
            } else {
                // The encoding must be known before any form field is decoded.
                String requestCharacterEncoding = getRequestEncoding(request);
                parameterProcessor(requestCharacterEncoding);
           }
        } catch (FileUploadBase.SizeLimitExceededException slEx) {
            // SizeLimitExceededException is a subclass of FileUploadException, so this catch must
            // stay ahead of the general one. The reported size is pulled from the exception text.
            // realSize and allowableMaxSize are substituted into the localized template, or else a
            // default sentence is built.
            String realSize = getRealSize(slEx.getMessage());
            String msg = LanguageUtil.getInfo("horizon.fileupload.ex.OverAllowableMaxSize",request);
            if(msg == null){
                msg = "所选文件大小总和（" + realSize + "字节）超过系统允许的最大值：" + allowableMaxSize + "字节。";
            }else{
                msg = LanguageUtil.replace(msg, "realSize", realSize);
                msg = LanguageUtil.replace(msg, "allowableMaxSize", allowableMaxSize);
            }
            logger.error(msg);

            // Every failure path ends in a HorizonException, so the constructor never completes
            // after a failed parse.
            throw new HorizonException(msg);
        } catch (FileUploadException ex) {
            String msg = LanguageUtil.getInfo("horizon.fileupload.ex.FileUploadException",request);
            if(msg == null){
                msg = "解析上传文件HTTP请求时发生异常：" + ex.getMessage();
            }else{
                msg = LanguageUtil.replace(msg, "errorMsg", ex.getMessage());
            }
            logger.error(msg);
            ex.printStackTrace();

            throw new HorizonException(msg);
        } catch (Exception ex) {
            // Catches anything else raised while parsing or grouping parameters, such as an item
            // in the list that is not a FileItem.
            String msg = LanguageUtil.getInfo("horizon.fileupload.ex.Exception",request);
            if(msg == null){
                msg = "上传文件时发生未知异常：" + ex.getMessage();
            }else{
                msg = LanguageUtil.replace(msg, "errorMsg", ex.getMessage());
            }
            logger.error(msg);
            ex.printStackTrace();

            throw new HorizonException(msg);
        }
    }

    /**
     * 返回所有文件类型（非表单字段）的 FileItem 对象，没有任何上传项时返回null
     */
    public FileItem[] getFileItems() {
        // Returns null when there are no items at all, but an empty array when items exist and
        // none of them is a file part.
        FileItem[] fileItems = null;
        int itemNum = items.size();
        if (itemNum > 0) {
            List fileItemsList = new ArrayList(itemNum);
            for (int i = 0; i < itemNum; i++) {
                FileItem fileItem = (FileItem) items.get(i);
                if (!fileItem.isFormField()) {
                    fileItemsList.add(fileItem);
                }
            }

            fileItems = (FileItem[]) fileItemsList
                    .toArray(new FileItem[fileItemsList.size()]);
        }
        return fileItems;
    }

    /*
     * 返回所有字符串表单字段(non-File)（作为 key）及其对应的值（作为 value）组成的映射表。
     */
    public Map getParameterValues() {
        return params;
    }

    /**
     * 将请求中的参数进行处理
     */
    private void parameterProcessor(String requestCharacterEncoding) {

        int itemNum = items.size();
        if (itemNum <= 0) {
            return;
        }

        try {
            // This is only the starting capacity of each per-name list; a field with more than
            // five values still grows its list.
            int maxParameterNumber = 5;

            for (int i = ZERO; i < itemNum; i++) {
                FileItem fileItem = (FileItem) items.get(i);
                if (fileItem.isFormField()) {
                    String name = fileItem.getFieldName();
                    // 使用请求的字符编码解码
                    String value = fileItem.getString(requestCharacterEncoding);

                    // A repeated field name adds to the existing list in arrival order, so a field
                    // sent twice yields a list of two values.
                    if (params.containsKey(name)) {
                        List lst = (List) params.get(name);

                        lst.add(value);
                    } else {
                        List lst = new ArrayList(maxParameterNumber);

                        lst.add(value);
                        params.put(name, lst);
                    }
                }
            }

            // A fresh map is built and swapped in at the end, so callers see name to String[];
            // fields a=1, a=2 and b=3 become {a:[1,2], b:[3]}.
            Map mapParameters = new HashMap(params.size());
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {// 统一转换List为String[]数组
                String name = (String) it.next();
                List lst = (List) params.get(name);

                String[] values = (String[]) lst.toArray(new String[lst.size()]);
                mapParameters.put(name, values);
            }

            params = mapParameters;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 取得请求的编码，未设置时使用GBK
     * 
     * @param servletRequest
     * @return 请求参数的编码
     */
    private String getRequestEncoding(HttpServletRequest servletRequest) {
        String requestCharacterEncoding = servletRequest.getCharacterEncoding();
        if (requestCharacterEncoding == null) {
            // GBK is used when the request declares no character encoding.
            requestCharacterEncoding = "GBK";
            if (logger.isDebugEnabled()) {

                logger
                        .debug("restore default request CharacterEncoding: "
                                + requestCharacterEncoding);
            }

        }
        return requestCharacterEncoding;
    }

    /**
     * 取得实际文件大小
     * 
     * @param errorMsg
     * @return 实际文件大小
     */
    private String getRealSize(String errorMsg) {

        // Takes the text between the first '(' and the first ')', so 'size (2048) exceeds' gives
        // '2048'. If '(' is missing or at index 0, or ')' does not come after it, the whole
        // message is returned.
        int idxStart = errorMsg.indexOf('(');
        int idxEnd = errorMsg.indexOf(')');

        if (idxStart > 0 && idxEnd > idxStart) {
            return errorMsg.substring(idxStart + 1, idxEnd);
        }

        return errorMsg;
    }
}
