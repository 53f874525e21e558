/*
 * Declares a serializable upload handler that takes the servlet request, exposes its form
 * parameters and attachments, and performs an upload that may throw.
 */
package com.evtetec.file.fileupload;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件上传接口: 保存请求中上传的文件, 并提供普通表单参数。
 */
public interface FileUpload extends Serializable {

    void setRequest(HttpServletRequest request);

    Map getParameterMap();

    List getAttachments();

    List upload() throws Exception;
}
